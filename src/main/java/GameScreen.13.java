import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * Board logic for a grid of 11 rows (0 to 10) by 7 columns. Per-cell arrays use the flat index (10
 * - row) * 7 + col, so the bottom row holds indices 0 to 6 and row 0 holds 70 to 76, 77 cells in
 * all.
 */
public class GameScreen extends BaseCanvas
        implements PackConstants {

   public GameScreen2 game;
   public int[][] cellTypes;
   public int[][] cellState;
   public int[][] cellLinkA;
   public int[][] cellLinkB;
   public int[][] blockKinds;
   public int[][] cellCounters;
   public int[][] boardCopy;
   public Sprite[][] sprites2;
   private Random random;
   public byte mode = 0;
   public byte cursorPos;
   public int colorRange = 4;
   public byte gameOverFlag;
   public int baseFrame = -1;
   public int cursorY = -1;
   public byte phase = 0;
   public int idleCount = 0;
   public byte cellType = 0;
   public boolean bonusGiven;
   public byte bubbleState;
   public int[][] cellRef;
   public int[] cellFlags2;
   public byte animFrame;
   public boolean waiting;
   public boolean hasRemoved;
   public boolean finished2;
   public boolean cooldown;
   public int[] cellState2;
   public byte bossPhase;

   /**
    * index must be the flat index of (row, col). Nothing is marked unless that cell is solid.
    * Marks are 3 on screen 18 sub-type 0 and 1 elsewhere.
    */
   public void markMatches(int row, int col, int index) {
      if (isSolid(row, col)) {
         // A cell already at 1 is left as is, so it is not lowered to 3 here. Neighbour marks
         // below are written without this check.
         if (cellState2[index] != 1) {
            if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
               this.cellState2[index] = 3;
            } else {
               this.cellState2[index] = 1;
            }
         }

         int target;
         // Neighbour marks rely only on equal type and do not test the neighbour for solidity.
         // Example: row 4, col 3 matching its left neighbour marks index (10 - 4) * 7 + 2 = 44.
         if (col > 0 && this.cellTypes[row][col] == this.cellTypes[row][col - 1]) {
            target = (10 - row) * 7 + (col - 1);
            if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
               this.cellState2[target] = 3;
            } else {
               this.cellState2[target] = 1;
            }
         }

         if (col < 6 && this.cellTypes[row][col] == this.cellTypes[row][col + 1]) {
            target = (10 - row) * 7 + (col + 1);
            if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
               this.cellState2[target] = 3;
            } else {
               this.cellState2[target] = 1;
            }
         }

         // The parity of cellType decides which rows are shifted. With cellType even, odd rows
         // reach col and col + 1 above and below, and even rows reach col - 1 and col. With
         // cellType odd the two row patterns swap, so adding one to cellType flips the stagger of
         // the whole board.
         if (this.cellType % 2 == 0) {
            if (row % 2 != 0) {
               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row > 0 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row - 1][col + 1]) {
                  target = (10 - (row - 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row + 1][col + 1]) {
                  target = (10 - (row + 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }
            }

            if (row % 2 == 0) {
               if (row > 0 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col - 1]) {
                  target = (10 - (row - 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row + 1][col - 1]) {
                  target = (10 - (row + 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row == 10) {
                  target = index;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }
            }
         } else {
            if (row % 2 == 0) {
               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row > 0 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row - 1][col + 1]) {
                  target = (10 - (row - 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && col < 6 && this.cellTypes[row][col] == this.cellTypes[row + 1][col + 1]) {
                  target = (10 - (row + 1)) * 7 + (col + 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }
            }

            if (row % 2 != 0) {
               if (row > 0 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col - 1]) {
                  target = (10 - (row - 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row > 0 && this.cellTypes[row][col] == this.cellTypes[row - 1][col]) {
                  target = (10 - (row - 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && col > 0 && this.cellTypes[row][col] == this.cellTypes[row + 1][col - 1]) {
                  target = (10 - (row + 1)) * 7 + (col - 1);
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row < 10 && this.cellTypes[row][col] == this.cellTypes[row + 1][col]) {
                  target = (10 - (row + 1)) * 7 + col;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }

               if (row == 10) {
                  target = index;
                  if (this.game.SCREEN == 18 && this.game.subTypeA == 0) {
                     this.cellState2[target] = 3;
                  } else {
                     this.cellState2[target] = 1;
                  }
               }
            }
         }
      }

   }

   /**
    * Scans all of row 0 with no early exit. The result is the same as stopping at the first tile.
    */
   public boolean hasTopRowTile() {
      boolean found = false;

      for(int x = 0; x < 7; ++x) {
         if (this.cellTypes[0][x] != -1) {
            found = true;
         }
      }

      return found;
   }

   /**
    * Checks row index 2.
    */
   public boolean hasSecondRowTile() {
      boolean found = false;

      for(int x = 0; x < 7; ++x) {
         if (this.cellTypes[2][x] != -1) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Cell sprites sit at index 10 + flat index in sprite row 0, so slot is expected to be the flat
    * index of (row, col).
    */
   public void showSprite(int row, int col, int slot) {
      this.sprites2[0][10 + slot].setX(this.game.cellX[row][col]);
      this.sprites2[0][10 + slot].setY(this.game.cellY[row][col]);
      this.sprites2[0][10 + slot].setFrame(0);
      this.sprites2[0][10 + slot].setImage(191);
      this.handleKey(0);
      this.handleKey(0);
      this.setState(row, col, 3);
   }

   public void updateCells() {
      for(int idx = 0; idx < 77; ++idx) {
         // animFrame counts state-0 cells across calls while this wait is active and is not
         // cleared at the start of a pass. It is tested after every increment and reset at 77, so
         // the byte never passes 77.
         if (this.game.SCREEN == 9 && this.gameOverFlag == 1 && this.waiting && !this.cooldown) {
            if (this.cellState2[idx] == 0) {
               ++this.animFrame;
            }

            if (this.animFrame == 77) {
               ++this.cursorPos;
               this.animFrame = 0;
               this.waiting = false;
               // Mode 0 refills only on screen 9 while cellType is below 10. Mode 2 refills
               // without that limit.
               if (this.cursorPos >= 1 && (this.mode == 0 && this.game.SCREEN == 9 && this.cellType < 10 || this.mode == 2)) {
                  // A tile still in row 0 when the count completes ends the round instead of
                  // refilling. finished2 keeps this from firing twice.
                  if (this.hasTopRowTile() && !this.finished2) {
                     this.releaseKeys();
                     this.finished2 = true;
                     this.sprites2[1][0].setImage(2);
                     this.enqueueEvent(7, 30, 0, 0, 0, 0, 0);
                     this.bossPhase = 0;
                     this.game.setupScreen();
                     this.game.flushKeys(25);
                  } else {
                     if (this.mode == 2) {
                        this.fillGrid();
                     } else {
                        this.fillGrid();
                     }

                     // Mode 0 adds 1, flipping the stagger used by markMatches and moveTile. Mode
                     // 2 adds 2, which keeps the stagger, and does so only when row index 2 is
                     // empty.
                     if (this.mode == 0 && this.game.SCREEN == 9) {
                        ++this.cellType;
                     } else if (this.mode == 2 && !this.hasSecondRowTile()) {
                        this.cellType += 2;
                     }

                     // Integer division: cellType 5 gives colorRange 2, and cellType 10 gives 5.
                     this.colorRange = this.cellType / 2;
                     this.cursorPos = 0;
                     if (this.mode == 2) {
                        this.gameOverFlag = 0;
                        this.idleCount = 0;
                     }
                  }
               }
            }
         }

         // Cells in state 0 are skipped on screen 9 and on screen 18 sub-type 1. On screen 18
         // sub-type 0, state 3 (the mark markMatches uses there) is skipped as well. On any other
         // screen every cell is processed.
         if (this.game.SCREEN == 18 && this.game.subTypeA == 0 && (this.cellState2[idx] == 3 || this.cellState2[idx] == 0) || (this.game.SCREEN == 9 || this.game.SCREEN == 18 && this.game.subTypeA == 1) && this.cellState2[idx] == 0) {
            continue;
         }

         int state = this.cellState2[idx];
         // Inverse of the flat index. For example, idx 44 gives row 4, col 2.
         int row = 10 - idx / 7;
         int col = idx % 7;
         // each cell is handled once, until its flag is cleared elsewhere
         if (this.mode != 2 && this.cellFlags2[idx] == 0 || this.mode == 2 && this.cellFlags2[idx] == 0 && this.cellCounters[row][col] != 1) {
            if (this.game.SCREEN == 18 && this.game.subTypeA == 1) {
               this.hasRemoved = true;
            }

            if (this.cellState2[idx] == 2 && this.game.SCREEN == 18 && this.game.subTypeA != 0) {
               // The penalty is clamped so bonus never goes below zero. For example, 60 minus 100
               // gives 0.
               this.game.bonus -= 100;
               if (this.game.bonus < 0) {
                  this.game.bonus = 0;
               }
            }

            if (this.cellState2[idx] == 1 && this.game.SCREEN == 18 && this.game.subTypeA == 0) {
               this.game.bonus += 500;
            }

            // Only state-1 cells outside the types 13, 14, 16 to 19 and 21 to 23 advance
            // auxCounter. On screens other than 9, such a cell resets it to 0.
            if (this.cellState2[idx] == 1 && this.cellTypes[row][col] != 16 && this.cellTypes[row][col] != 17 && this.cellTypes[row][col] != 18 && this.cellTypes[row][col] != 19 && this.cellTypes[row][col] != 22 && this.cellTypes[row][col] != 23 && this.cellTypes[row][col] != 21 && this.cellTypes[row][col] != 13 && this.cellTypes[row][col] != 14) {
               if (this.game.SCREEN == 9) {
                  ++this.game.auxCounter;
               } else {
                  this.game.auxCounter = 0;
               }
            }

            // Type 10 cells get neither a state change nor sprite placement. finished2 suppresses
            // only the state-3 path.
            if (this.cellState2[idx] == 1 && this.cellTypes[row][col] != 10) {
               this.sprites2[0][10 + idx].setX(this.game.cellX[row][col]);
               this.sprites2[0][10 + idx].setY(this.game.cellY[row][col]);
               this.sprites2[0][10 + idx].setFrame(0);
               this.setState(row, col, 2);
               this.handleKey(0);
            } else if (!this.finished2 && this.cellTypes[row][col] != 10) {
               this.sprites2[0][10 + idx].setX(this.game.cellX[row][col]);
               this.sprites2[0][10 + idx].setY(this.game.cellY[row][col]);
               this.sprites2[0][10 + idx].setFrame(0);
               this.setState(row, col, 3);
            }

            if (this.cellTypes[row][col] == 11) {
               if (this.cellTypes[row][col] != -1) {
                  this.sprites2[1][10 + idx].setX(this.game.cellX[row][col]);
                  this.sprites2[1][10 + idx].setY(this.game.cellY[row][col]);
                  this.sprites2[1][10 + idx].setFrame(0);
                  this.sprites2[1][10 + idx].setImage(0);
               }
            } else if (this.cellTypes[row][col] == 13) {
               // With cursorY at its initial -1 this is image 191, and type 14 below likewise gets
               // 199.
               this.sprites2[0][10 + idx].setImage(192 + this.cursorY);
            } else if (this.cellTypes[row][col] == 15) {
               this.sprites2[0][10 + idx].setImage(157);
            } else if (this.cellTypes[row][col] == 14) {
               this.sprites2[0][10 + idx].setImage(200 + this.cursorY);
            } else if (this.cellTypes[row][col] != 16 && this.cellTypes[row][col] != 17 && this.cellTypes[row][col] != 18 && this.cellTypes[row][col] != 19 && this.cellTypes[row][col] != 23 && this.cellTypes[row][col] != 21 && this.cellTypes[row][col] != 22) {
               if (this.cellTypes[row][col] == 4) {
                  this.sprites2[0][10 + idx].setImage(25);
               } else if (this.cellTypes[row][col] != -1 && this.cellTypes[row][col] != 10) {
                  this.sprites2[0][10 + idx].setImage(168);
               }
            } else {
               // Types 16 to 19 and 21 to 23 map to images by offset from 183, e.g. type 21 gives
               // 188. Type 20 is not in this set and takes image 168 above.
               this.sprites2[0][10 + idx].setImage(183 + (this.cellTypes[row][col] - 16));
               if (this.mode == 2) {
                  this.cellRef[row][col] = 50;
                  this.cellCounters[row][col] = 0;
               }
            }

            // Set before the checks below so this cell is not handled again on the next call.
            this.cellFlags2[idx] = 1;
            // Setting cooldown and clearing waiting stops the refill counting at the top of the
            // loop for the rest of this pass and for later calls, until those flags change.
            if (this.gameOverFlag == 1 && this.cellTypes[row][col] != 13) {
               this.cooldown = true;
               this.waiting = false;
               this.cursorPos = 0;
               this.animFrame = 0;
            }

            // bonusGiven limits this to once.
            if (this.phase == 7 && !this.bonusGiven && this.baseFrame != 15 && this.baseFrame != 12) {
               if (this.game.SCREEN == 9) {
                  --this.game.idleTicks;
               }

               this.bonusGiven = true;
            }

            // bubbleState set to 1 allows at most one checkpoint while it stays 1. multiplier
            // keeps the highest checkpoint reached.
            if (this.game.SCREEN == 9 && this.mode != 1 && this.bubbleState == 0 && this.cellTypes[row][col] != 10 && this.cellTypes[row][col] != 4) {
               ++this.game.checkpoint;
               this.game.multiplier = this.maxOf(this.game.multiplier, this.game.checkpoint);
               this.bubbleState = 1;
            }
         }
      }
   }

   // The link target is packed as column in the high 16 bits and row in the low bits.
   public void moveTile(int row, int col, int slot) {
      // Row 10 is excluded because every move reads row + 1. Types -1, 9, 4 and 15 never move.
      if (this.cellTypes[row][col] != -1 && this.cellTypes[row][col] != 9 && this.cellTypes[row][col] != 4 && this.cellTypes[row][col] != 15 && row != 10) {
         if (this.cellType % 2 == 0) {
            if (row % 2 == 0) {
               // The first candidate below is tried before the second, so a tile falls back to the
               // other cell only when the first is claimed, missing, of kind 2 or 3, or linkable.
               // Setting cellLinkB of the target to 1 claims it, so no later tile in the same pass
               // moves there.
               if (col != 0 && this.cellLinkB[row + 1][col - 1] == -1 && this.game.gridA[row + 1][col - 1] != null && this.blockKinds[row + 1][col - 1] != 2 && this.blockKinds[row + 1][col - 1] != 3 && !this.game.gridB[row][col].canLink(this.game.gridA[row + 1][col - 1])) {
                  this.setState(row, col, 1);
                  this.boardCopy[row][col] = -1;
                  this.sprites2[0][10 + slot].setImage(59 + this.cellTypes[row][col]);
                  // The type is read for the image and copied to cellState before cellTypes is
                  // cleared to -1. Putting the clear first would store -1 in both.
                  this.cellState[row][col] = this.cellTypes[row][col];
                  // Shift binds looser than minus, so this is (col - 1) << 16. Example: row 4, col
                  // 3 moving down-left stores (2 << 16) + 5 = 131077.
                  this.cellLinkA[row][col] = (col - 1 << 16) + (row + 1);
                  this.cellLinkB[row + 1][col - 1] = 1;
                  this.cellTypes[row][col] = -1;
               } else if (this.cellLinkB[row + 1][col] == -1 && this.game.gridA[row + 1][col] != null && this.blockKinds[row + 1][col] != 2 && this.blockKinds[row + 1][col] != 3 && !this.game.gridD[row][col].canLink(this.game.gridA[row + 1][col])) {
                  this.boardCopy[row][col] = -1;
                  this.setState(row, col, 1);
                  this.sprites2[0][10 + slot].setImage(83 + this.cellTypes[row][col]);
                  this.cellState[row][col] = this.cellTypes[row][col];
                  this.cellLinkA[row][col] = (col << 16) + (row + 1);
                  this.cellLinkB[row + 1][col] = 1;
                  this.cellTypes[row][col] = -1;
               }
            } else if (row % 2 != 0) {
               if (this.cellLinkB[row + 1][col] == -1 && this.game.gridA[row + 1][col] != null && this.blockKinds[row + 1][col] != 2 && this.blockKinds[row + 1][col] != 3 && !this.game.gridB[row][col].canLink(this.game.gridA[row + 1][col])) {
                  this.boardCopy[row][col] = -1;
                  this.setState(row, col, 1);
                  this.sprites2[0][10 + slot].setImage(59 + this.cellTypes[row][col]);
                  this.cellState[row][col] = this.cellTypes[row][col];
                  this.cellLinkA[row][col] = (col << 16) + (row + 1);
                  this.cellLinkB[row + 1][col] = 1;
                  this.cellTypes[row][col] = -1;
               } else if (this.cellLinkB[row + 1][col + 1] == -1 && this.game.gridA[row + 1][col + 1] != null && col != 6 && this.blockKinds[row + 1][col + 1] != 2 && this.blockKinds[row + 1][col + 1] != 3 && !this.game.gridD[row][col].canLink(this.game.gridA[row + 1][col + 1])) {
                  this.boardCopy[row][col] = -1;
                  this.setState(row, col, 1);
                  this.sprites2[0][10 + slot].setImage(83 + this.cellTypes[row][col]);
                  this.cellState[row][col] = this.cellTypes[row][col];
                  this.cellLinkA[row][col] = (col + 1 << 16) + (row + 1);
                  this.cellLinkB[row + 1][col + 1] = 1;
                  this.cellTypes[row][col] = -1;
               }
            }
         } else if (row % 2 != 0) {
            if (col != 0 && this.cellLinkB[row + 1][col - 1] == -1 && this.game.gridA[row + 1][col - 1] != null && this.blockKinds[row + 1][col - 1] != 2 && this.blockKinds[row + 1][col - 1] != 3 && !this.game.gridB[row][col].canLink(this.game.gridA[row + 1][col - 1])) {
               this.setState(row, col, 1);
               this.sprites2[0][10 + slot].setImage(59 + this.cellTypes[row][col]);
               this.cellState[row][col] = this.cellTypes[row][col];
               this.cellLinkA[row][col] = (col - 1 << 16) + (row + 1);
               this.cellLinkB[row + 1][col - 1] = 1;
               this.cellTypes[row][col] = -1;
            } else if (this.cellLinkB[row + 1][col] == -1 && this.game.gridA[row + 1][col] != null && this.blockKinds[row + 1][col] != 2 && this.blockKinds[row + 1][col] != 3 && !this.game.gridD[row][col].canLink(this.game.gridA[row + 1][col])) {
               this.setState(row, col, 1);
               this.sprites2[0][10 + slot].setImage(83 + this.cellTypes[row][col]);
               this.cellState[row][col] = this.cellTypes[row][col];
               this.cellLinkA[row][col] = (col << 16) + (row + 1);
               this.cellLinkB[row + 1][col] = 1;
               this.cellTypes[row][col] = -1;
            }
         } else if (row % 2 == 0) {
            if (this.cellLinkB[row + 1][col] == -1 && this.game.gridA[row + 1][col] != null && this.blockKinds[row + 1][col] != 2 && this.blockKinds[row + 1][col] != 3 && !this.game.gridB[row][col].canLink(this.game.gridA[row + 1][col])) {
               this.setState(row, col, 1);
               this.sprites2[0][10 + slot].setImage(59 + this.cellTypes[row][col]);
               this.cellState[row][col] = this.cellTypes[row][col];
               this.cellLinkA[row][col] = (col << 16) + (row + 1);
               this.cellLinkB[row + 1][col] = 1;
               this.cellTypes[row][col] = -1;
            } else if (this.cellLinkB[row + 1][col + 1] == -1 && this.game.gridA[row + 1][col + 1] != null && col != 6 && this.blockKinds[row + 1][col + 1] != 2 && this.blockKinds[row + 1][col + 1] != 3 && !this.game.gridD[row][col].canLink(this.game.gridA[row + 1][col + 1])) {
               this.setState(row, col, 1);
               this.sprites2[0][10 + slot].setImage(83 + this.cellTypes[row][col]);
               this.cellState[row][col] = this.cellTypes[row][col];
               this.cellLinkA[row][col] = (col + 1 << 16) + (row + 1);
               this.cellLinkB[row + 1][col + 1] = 1;
               this.cellTypes[row][col] = -1;
            }
         }
      }

   }

   public void paintBackdrop(Graphics graphics) {
   }

   public int randomRange(int min, int max) {
      // nextInt % n lies in -(n - 1) to n - 1, so abs gives 0 to n - 1 and the result runs from
      // min to max inclusive. For example, min 2 and max 5 give n = 4 and results 2 to 5. max must
      // be at least min, because n of 0 divides by zero and throws ArithmeticException.
      return Math.abs(this.random.nextInt() % (max + 1 - min)) + min;
   }

   public int maxOf(int a, int b) {
      return Math.max(a, b);
   }
}
