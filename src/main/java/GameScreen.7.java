public class GameScreen extends BaseCanvas implements PackConstants {

   public GameScreen2 game;
   /**
    * Indexed [row][column] with 7 columns per row. flagCells reads rows 0 to 10, and nextAction
    * reads only row 0.
    */
   public int[][] cellTypes;
   public int[][] cellCounters;
   public byte mode = 0;
   public byte dropState = 0;
   /**
    * nextAction indexes the grids with this before any range check, so it must be 0 to 6 when
    * called. The initial -1 would throw ArrayIndexOutOfBoundsException.
    */
   public byte column3 = -1;
   public int row = 1;
   public byte cellType = 0;
   /**
    * Flat per-cell arrays filled by flagCells. They need at least 77 entries, since indexes run
    * from 0 to 76.
    */
   public int[] cellCooldowns;
   public int[] cellState2;

   // Picks an action code from the parity of cellType/dropState and the cells around column3 in the top row.
   public byte nextAction()
   {
      // Stays 0 when no branch matches, so 0 means "no action" to the caller.
      int i = 0;

      // Java's % keeps the sign, so a negative cellType such as -1 gives -1 and takes the odd
      // path. When the parities of cellType and dropState differ, the code tests gridJ/gridL
      // overlaps. When they match, it tests cellTypes and gridK.
      if (cellType % 2 == 0)
      {
         if (dropState % 2 != 0)
         {
            // Every chain below returns the first match, so reordering branches changes the result
            // for boards that satisfy several conditions. Checks on column3 + 1 sit behind column3
            // < 6 so that index stays at 6 or below. column3 - 1 is mostly guarded by column3 > 0.
            if (game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3 + 1])
                  && cellTypes[0][column3] != 10)
            {
               i = 1;
            }
            // This is a separate if, not part of the chain above. Some later branches can still
            // replace the 1 set above. For example, a type-10 cell at column3 + 1 turns it into
            // 30.
            if (game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3 + 1])
                  && cellTypes[0][column3] == 10)
            {
               i = 28;
            } else if (!game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
                  && !game.gridL[0][0].intersects(game.gridA[0][column3 + 1])
                  || dropState == 13 && cellTypes[0][column3] == -1)
            {
               i = 2;
            } else if (column3 > 0 && !game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
                  && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]) && cellTypes[0][column3 + 1] != 10
                  && cellTypes[0][column3 + 1] != 13 && cellTypes[0][column3 + 1] != 14)
            {
               i = 3;
            } else if (!game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
                  && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]) && cellTypes[0][column3 + 1] != 10
                  && (cellTypes[0][column3 + 1] == 13 || cellTypes[0][column3 + 1] == 14))
            {
               i = 46;
            } else if (!game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
                  && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]) && cellTypes[0][column3 + 1] == 10)
            {
               i = 29;
            } else if (!game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 == 0
                  && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]) && cellTypes[0][column3 + 1] != -1
                  && cellTypes[0][column3 + 1] != 10 && cellTypes[0][column3 + 1] != 13
                  && cellTypes[0][column3 + 1] != 14)
            {
               i = 125;
            } else if (game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
                  && !game.gridL[0][0].intersects(game.gridA[0][column3 + 1]))
            {
               i = 4;
               System.out.println("4444444444444444121313 " + column3);
            } else if (game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
                  && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]) && cellTypes[0][column3 + 1] == 10
                  && cellTypes[0][column3] != 10)
            {
               i = 30;
            } else if (dropState == 13 && cellTypes[0][column3] != -1 && cellTypes[0][column3] != 10)
            {
               i = 23;
            } else if (dropState == 13 && cellTypes[0][column3] != -1 && cellTypes[0][column3] == 10)
            {
               i = 39;
            }
         } else if (cellTypes[0][column3] == -1 && column3 < 6 && cellTypes[0][column3 + 1] == -1)
         {
            i = 8;
         } else if (column3 > 0 && cellTypes[0][column3 - 1] != -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
               && cellTypes[0][column3] != 10 && cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14
               && game.gridK[0][0].intersects(game.gridA[0][column3]))
         {
            i = 5;
         } else if (column3 > 0 && cellTypes[0][column3 - 1] != -1 && column3 < 6 && cellTypes[0][column3] == 10
               && game.gridK[0][0].intersects(game.gridA[0][column3]))
         {
            i = 27;
         } else if (column3 > 0 && cellTypes[0][column3 - 1] == -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
               && cellTypes[0][column3 + 1] != 10 && cellTypes[0][column3 + 1] != 13
               && cellTypes[0][column3 + 1] != 14 && game.gridK[0][0].intersects(game.gridA[0][column3])
               && cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14)
         {
            i = 6;
         } else if (column3 > 0 && cellTypes[0][column3 - 1] == -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
               && cellTypes[0][column3 + 1] != 10 && game.gridK[0][0].intersects(game.gridA[0][column3]))
         {
            i = 42;
         } else if (column3 > 0 && cellTypes[0][column3 - 1] == -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
               && cellTypes[0][column3 + 1] == 10 && game.gridK[0][0].intersects(game.gridA[0][column3]))
         {
            i = 31;
         } else if (column3 > 0 && cellTypes[0][column3 - 1] != -1 && column3 < 6 && cellTypes[0][column3 + 1] == -1)
         {
            i = 7;
         } else if (column3 > 0 && cellTypes[0][column3 - 1] != -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
               && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14))
         {
            i = 25;
         } else if (column3 == 6 && cellTypes[0][column3 - 1] != -1 && cellTypes[0][column3] != 10
               && cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14 && game.gridK[0][0].intersects(game.gridA[0][column3]))
         {
            i = 25;
         } else if (cellTypes[0][column3] != -1 && column3 < 6 && cellTypes[0][column3 + 1] == -1 && column3 > 0
               && cellTypes[0][column3 - 1] == -1)
         {
            i = 18;
         } else if (column3 == 0 && cellTypes[0][column3] != -1 && column3 < 6 && cellTypes[0][column3 + 1] == -1)
         {
            i = 21;
         } else if (column3 == 0 && cellTypes[0][column3] != -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
               && cellTypes[0][column3] != 10)
         {
            i = 22;
         } else if (column3 == 0 && cellTypes[0][column3] != -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
               && cellTypes[0][column3] == 10)
         {
            i = 35;
         } else if (column3 == 6 && (game.gridK[0][0].intersects(game.gridA[0][column3])) && (cellTypes[0][column3 - 1] == -1))
         {
            i = 24;
         } else if (column3 == 6 && game.gridK[0][0].intersects(game.gridA[0][column3]) && cellTypes[0][column3] == 10)
         {
            i = 37;
         } else if (column3 == 6 && game.gridK[0][0].intersects(game.gridA[0][column3]) && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14))
         {
            i = 45;
         } else if (column3 == 6 && game.gridK[0][0].intersects(game.gridA[0][column3]) && cellTypes[0][column3 - 1] != -1 && cellTypes[0][column3 - 1] != 13 &&
               cellTypes[0][column3 - 1] != 14 && cellTypes[0][column3 - 1] != 10)
         {
            i = 5;
         } else if (column3 == 6 && game.gridK[0][0].intersects(game.gridA[0][column3]) && cellTypes[0][column3 - 1] != -1 && cellTypes[0][column3 - 1] != 13 &&
               cellTypes[0][column3 - 1] != 14 && cellTypes[0][column3 - 1] == 10)
         {
            i = 25;
         }
      } else if (dropState % 2 == 0)
      {
         // Unlike the other paths, this one mostly pairs gridJ at column3 - 1 with gridL at
         // column3. Only branch 9 and the last few branches use column3 and column3 + 1.
         if (game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]))
         {
            i = 9;
         } else if (column3 > 0 && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && !game.gridL[0][0].intersects(game.gridA[0][column3]))
         {
            i = 20;
         } else if (column3 > 0 && column3 < 6 && !game.gridJ[0][0].intersects(game.gridA[0][column3 - 1])
               && game.gridL[0][0].intersects(game.gridA[0][column3]))
         {
            int spare = 26;
            i = 63;
         } else if (column3 > 0 && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && column3 < 6
               && game.gridL[0][0].intersects(game.gridA[0][column3]) && cellTypes[0][column3] != 10
               && cellTypes[0][column3 - 1] != 10)
         {
            i = 25;
         } else if (column3 > 0 && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && column3 < 6
               && game.gridL[0][0].intersects(game.gridA[0][column3]) && cellTypes[0][column3] != 10 && cellTypes[0][column3] != 13 &&
               cellTypes[0][column3] != 14 && cellTypes[0][column3 - 1] == 10)
         {
            i = 62;
         } else if (column3 > 0 && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && column3 < 6
               && game.gridL[0][0].intersects(game.gridA[0][column3]) && cellTypes[0][column3] == 10)
         {
            i = 60;
         } else if (column3 == 0 && column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3])
               && cellTypes[0][column3] != 10 && cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14)
         {
            i = 22;
         } else if (column3 == 0 && column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3])
               && cellTypes[0][column3] == 10)
         {
            i = 66;
         } else if (column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && column3 > 0
               && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && cellTypes[0][column3 - 1] == 10
               && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14))
         {
            i = 91;
         } else if (column3 == 0 && column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3])
               && (cellTypes[0][column3] == 14 || cellTypes[0][column3] == 13))
         {
            i = 25;
         } else if (!game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
               && !game.gridL[0][0].intersects(game.gridA[0][column3 + 1]) || column3 == 6
               && !game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && !game.gridL[0][0].intersects(game.gridA[0][column3]))
         {
            i = 10;
         } else if (!game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
               && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]) && cellTypes[0][column3 + 1] == 10)
         {
            i = 29;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1])
               && cellTypes[0][column3] == 10 && cellTypes[0][column3 - 1] != 10 && cellTypes[0][column3 - 1] != 13 && cellTypes[0][column3 - 1] != 14)
         {
            i = 68;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1])
               && cellTypes[0][column3] != 10 && cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14 && cellTypes[0][column3 - 1] == 10)
         {
            i = 80;
            // Besides choosing the code, this resets row to 0, so the call changes state. Only
            // column-6 branches on this path do so.
            row = 0;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && (
               cellTypes[0][column3 - 1] == 14 || cellTypes[0][column3 - 1] == 13 || cellTypes[0][column3 - 1] == 11) && cellTypes[0][column3] != -1 &&
               cellTypes[0][column3] != 10)
         {
            i = 25;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]) && (
               cellTypes[0][column3 - 1] == 13 || cellTypes[0][column3 - 1] == 14) && cellTypes[0][column3] == 10)
         {
            i = 99;
            row = 0;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1])
               && cellTypes[0][column3] == 10 && cellTypes[0][column3 - 1] == 10)
         {
            i = 91;
            row = 0;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1])
               && cellTypes[0][column3] != 10 && cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14 && cellTypes[0][column3 - 1] != 10 &&
               cellTypes[0][column3 - 1] != 13 && cellTypes[0][column3 - 1] != 14)
         {
            i = 25;
            row = 0;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && !game.gridJ[0][0].intersects(game.gridA[0][column3 - 1]))
         {
            i = 87;
            row = 0;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1])
               && cellTypes[0][column3] != 10 && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14 || cellTypes[0][column3] == 11)
               && cellTypes[0][column3 - 1] != 10)
         {
            i = 25;
            row = 0;
         } else if (column3 == 6 && game.gridL[0][0].intersects(game.gridA[0][column3]) && game.gridJ[0][0].intersects(game.gridA[0][column3 - 1])
               && cellTypes[0][column3] != 10 && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14 || cellTypes[0][column3] == 11)
               && cellTypes[0][column3 - 1] == 10)
         {
            i = 97;
            row = 0;
         } else if (!game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6 && game.gridL[0][0].intersects(game.gridA[0][column3 + 1]))
         {
            i = 11;
         } else if (game.gridJ[0][0].intersects(game.gridA[0][column3]) && column3 < 6
               && !game.gridL[0][0].intersects(game.gridA[0][column3 + 1]))
         {
            i = 12;
         }
      } else if (cellTypes[0][column3] == -1 && column3 < 6 && cellTypes[0][column3 + 1] == -1
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 16;
      } else if (column3 > 0 && cellTypes[0][column3 - 1] != -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
            && cellTypes[0][column3] == 10 && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 56;
      } else if (column3 > 0 && cellTypes[0][column3 - 1] != -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
            && cellTypes[0][column3] != 10 && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 13;
      } else if (column3 > 0 && cellTypes[0][column3 - 1] == -1 && game.gridK[0][0].intersects(game.gridA[0][column3])
            && column3 < 6 && cellTypes[0][column3 + 1] != -1 && cellTypes[0][column3 + 1] != 10
            && cellTypes[0][column3] != 10)
      {
         i = 14;
      } else if (column3 > 0 && cellTypes[0][column3 - 1] == -1 && column3 < 6 && cellTypes[0][column3 + 1] != -1
            && game.gridK[0][0].intersects(game.gridA[0][column3]) && cellTypes[0][column3] == 10)
      {
         i = 52;
      } else if (column3 > 0 && cellTypes[0][column3 - 1] != -1 && column3 < 6 && cellTypes[0][column3 + 1] == -1
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 15;
      } else if (cellTypes[0][column3] != -1 && column3 < 6 && cellTypes[0][column3 + 1] == -1 && column3 > 0
            && cellTypes[0][column3 - 1] == -1 && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 17;
      } else if (cellTypes[0][column3] != -1 && column3 < 6 && column3 > 0
            && game.gridK[0][0].intersects(game.gridA[0][column3]) && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14)
            && cellTypes[0][column3 + 1] == 10 && cellTypes[0][column3 - 1] == -1)
      {
         i = 105;
      } else if (column3 == 0 && column3 < 6 && cellTypes[0][column3 + 1] == -1 && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         // Gives the same code as branch 17 above, but for column 0, which has no left neighbour
         // to check.
         i = 17;
      } else if (column3 == 0 && column3 < 6 && cellTypes[0][column3 + 1] != -1 && cellTypes[0][column3] != 10
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 25;
      } else if (column3 > 0 && cellTypes[0][column3 - 1] == -1 && game.gridK[0][0].intersects(game.gridA[0][column3]) &&
            column3 < 6 && cellTypes[0][column3 + 1] == 10 && (cellTypes[0][column3] != -1 && cellTypes[0][column3] != 10 || cellTypes[0][column3] == 11))
      {
         i = 120;
      } else if (column3 == 0 && column3 < 6 && cellTypes[0][column3 + 1] != -1 && cellTypes[0][column3] == 10
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 110;
      } else if (dropState == 13 && cellTypes[0][column3] != -1 && cellTypes[0][column3] != 10 &&
            cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14 && cellTypes[0][column3 - 1] != -1
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 23;
      } else if (dropState == 13 && cellTypes[0][column3] != -1 && cellTypes[0][column3] != 10 &&
            cellTypes[0][column3] != 13 && cellTypes[0][column3] != 14 && cellTypes[0][column3 - 1] == -1
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 85;
      } else if (dropState == 13 && cellTypes[0][column3] == 10 && cellTypes[0][column3 - 1] != -1
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 71;
      } else if (dropState == 13 && cellTypes[0][column3] == 10 && cellTypes[0][column3 - 1] == -1
            && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 73;
      } else if (dropState == 13 && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14)
            && cellTypes[0][column3 - 1] != -1 && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 25;
      } else if (dropState == 13 && (cellTypes[0][column3] == 13 || cellTypes[0][column3] == 14)
            && cellTypes[0][column3 - 1] == -1 && game.gridK[0][0].intersects(game.gridA[0][column3]))
      {
         i = 95;
      }
      // All codes here lie between 0 and 125, so the byte cast never wraps.
      return (byte) i;
   }

   /**
    * Marks every type-13 cell in rows 0 to 10 through the flat arrays. Cells of other types are
    * left as they are, not cleared.
    */
   public void flagCells()
   {
      // Each (row, column) maps to its own index. Iterating from row 10 down therefore gives the
      // same result as any other order.
      for (int i = 10; i >= 0; i--)
      {
         for (int column = 0; column < 7; column++)
         {
            if (cellTypes[i][column] == 13)
            {
               // Row 10 maps to indexes 0 to 6, and row 0 maps to 70 to 76. For example, i = 8 and
               // column = 3 give (10 - 8) * 7 + 3 = 17.
               int index = (10 - i) * 7 + column;
               cellState2[index] = 1;
               // Only mode 2 also sets a cooldown of 100 and a counter of 2. In other modes the
               // cooldown and counter keep their values.
               if (mode == 2)
               {
                  cellCooldowns[index] = 100;
                  cellCounters[i][column] = 2;
               }
            }
         }
      }
   }
}
