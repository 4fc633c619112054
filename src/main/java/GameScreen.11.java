import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drives a board of 11 rows (row 0 at the top) by 7 columns. Cell (r,c) owns slot 10+(10-r)*7+c in
 * bank 0 of sprites2 and slot 100+(10-r)*7+c in bank 1. Cell slots in bank 0 reach only 86, so
 * slot 90 never collides with a cell.
 */
public class GameScreen extends BaseCanvas implements PackConstants {

	public GameScreen2 game;
	public FontRenderer rightPanel;
	public int baseFrame = -1;

	public byte phase = 0;
	public int row = 1;

	public int scrollOffset = 0;
	public byte mode = 0;
	/**
	 * Values 0 to 3 select the branches of paintCells; any other value only updates and paints the
	 * cell.
	 */
	public int[][] blockKinds;
	public byte action = -1;

	public byte lastMusic = -1;

	public int moveCount = 0;
	public int[] cellCooldowns;
	public int[][] cellCounters;
	public int[][] cellRef;
	public byte fadeState = 0;
	/**
	 * In mode 2, fadeState is set to 5 on every maxHealth-th removal, e.g. the 100th and 200th. It
	 * must not be 0, or the modulo throws ArithmeticException.
	 */
	public static int maxHealth = 100;
	/**
	 * Running base for cell sprite indices inside paintCells. It must be 0 when paintCells starts,
	 * and paintCells leaves it at 0 after the last cell.
	 */
	public int column = 0;
	public byte cellType = 0;
	public int hue2 = 8135688;

	public Item[] items;
	public Image[] images = new Image[2];
	/**
	 * -1 marks an empty cell; every branch either guards on it or writes it.
	 */
	public int[][] cellTypes;
	public int[][] cellFlags;
	/**
	 * Packs the target row in the low 16 bits and the target column in the high 16 bits; -1 means
	 * no link.
	 */
	public int[][] cellLinkA;
	public AnimSprite[][] sprites2;
	public static AnimSprite[] commonSprites;
	public static AnimSprite[] extraSprites;
	private Item[] extraItems;
	private Random random;
	public int[] cellTimers;

	public int[][] cellState;

	public int[] cellFlags2;
	public boolean finished2;
	public int[] cellState2;


	public int[][] cellLinkB;

	public int[][] boardCopy;



	/**
	 * Advances and paints every cell, then runs the neighbour and match passes. Rows go from 10
	 * down to 0, so row 0 is painted last.
	 */
	public void paintCells(Graphics g) {
		for(int tempRow6=10;tempRow6>=0;tempRow6--) {
			for(int tempCol7=0;tempCol7<7;tempCol7++) {
				int col5 = tempCol7+column;

				// True only at column 6. With column starting at 0, row 10 covers indices 0..6,
				// row 9 covers 7..13 and row 0 covers 70..76. Reaching 76 resets column for the
				// next frame. col5 is taken before this update, so it always equals
				// (10-row)*7+col, the formula the later passes use directly.
				if(tempCol7%7==6 && tempCol7!=0) {
					if(col5>=76)
						column = 0;
					else
						column += tempCol7+1;
				}

				// Cells whose branch does not reassign these keep empty boxes for this frame.
				game.gridA[tempRow6][tempCol7]  = new Box();
				game.gridB[tempRow6][tempCol7]  = new Box();
				game.gridC[tempRow6][tempCol7]  = new Box();
				game.gridD[tempRow6][tempCol7]  = new Box();

				switch(blockKinds[tempRow6][tempCol7]) {
					case 0:
						if(cellTypes[tempRow6][tempCol7]!=-1){
							sprites2[0][10+col5].setX(game.cellX[tempRow6][tempCol7]);
							sprites2[0][10+col5].setY(game.cellY[tempRow6][tempCol7]);
							sprites2[0][10+col5].setTime(0);

							sprites2[0][10+col5].fillBox(game.gridE[col5],12);
							sprites2[0][10+col5].fillBox(game.gridF[col5],13);
							sprites2[0][10+col5].fillBox(game.gridG[col5],14);
							sprites2[0][10+col5].fillBox(game.gridH[col5],15);

							// After this assignment gridA and gridE share one Box, so adding the
							// cell position also shifts gridE's box. That is why the branches that
							// free a cell zero x and y before dropping both references.
							game.gridA[tempRow6][tempCol7] = game.gridE[col5][0];
							game.gridA[tempRow6][tempCol7].x += game.cellX[tempRow6][tempCol7];
							game.gridA[tempRow6][tempCol7].y += game.cellY[tempRow6][tempCol7];

							game.gridB[tempRow6][tempCol7] = game.gridF[col5][0];
							game.gridB[tempRow6][tempCol7].x += game.cellX[tempRow6][tempCol7];
							game.gridB[tempRow6][tempCol7].y += game.cellY[tempRow6][tempCol7];

							game.gridC[tempRow6][tempCol7] = game.gridG[col5][0];
							game.gridC[tempRow6][tempCol7].x += game.cellX[tempRow6][tempCol7];
							game.gridC[tempRow6][tempCol7].y += game.cellY[tempRow6][tempCol7];

							game.gridD[tempRow6][tempCol7] = game.gridH[col5][0];
							game.gridD[tempRow6][tempCol7].x += game.cellX[tempRow6][tempCol7];
							game.gridD[tempRow6][tempCol7].y += game.cellY[tempRow6][tempCol7];

							moveTile(tempRow6,tempCol7,col5);

							if(cellTypes[tempRow6][tempCol7]==4)
								floodFill(tempRow6,tempCol7,col5);

							// Frame 156 is held until its timer reaches 180; then the cell shows
							// its own type and boardCopy catches up.
							if(sprites2[0][10+col5].getFrame()==156) {
								if(sprites2[0][10+col5].getTime()>=180) {
									sprites2[0][10+col5].setFrame(cellTypes[tempRow6][tempCol7]);
									boardCopy[tempRow6][tempCol7]=cellTypes[tempRow6][tempCol7];
								}
							}
						}
					break;
					case 1:
						if(sprites2[0][10+col5].getTime()>=160) {
							// Example: a value of (3<<16)|9 gives row 9, column 3 and destination
							// slot col6 = (10-9)*7+3 = 10.
							int nextRow = (cellLinkA[tempRow6][tempCol7]&0xFFFF);
							int nextCol = (cellLinkA[tempRow6][tempCol7]>>16) & 0xFFFF;
							int col6 = (11-nextRow-1)*7 + nextCol;

							game.gridA[tempRow6][tempCol7].x = 0;
							game.gridA[tempRow6][tempCol7].y = 0;
							game.gridB[tempRow6][tempCol7].x = 0;
							game.gridB[tempRow6][tempCol7].y = 0;
							game.gridC[tempRow6][tempCol7].x = 0;
							game.gridC[tempRow6][tempCol7].y = 0;
							game.gridD[tempRow6][tempCol7].x = 0;
							game.gridD[tempRow6][tempCol7].y = 0;

							game.gridA[tempRow6][tempCol7] = null;
							game.gridB[tempRow6][tempCol7] = null;
							game.gridC[tempRow6][tempCol7] = null;
							game.gridD[tempRow6][tempCol7] = null;


							game.gridE[col5][0] = null;
							game.gridF[col5][0] = null;
							game.gridG[col5][0] = null;
							game.gridH[col5][0] = null;

							game.gridE[col5][0] = new Box();
							game.gridF[col5][0] = new Box();
							game.gridG[col5][0] = new Box();
							game.gridH[col5][0] = new Box();

							cellLinkB[nextRow][nextCol] = -1;
							cellTypes[nextRow][nextCol] = cellState[tempRow6][tempCol7];

							if(mode==2)
								cellRef[nextRow][nextCol] = cellTypes[nextRow][nextCol];

							cellFlags[nextRow][nextCol] = 0;

							sprites2[0][10+col5].setFrame(8);//empty
							sprites2[0][10+col6].fillBox(game.gridE[col6],12);
							sprites2[0][10+col6].fillBox(game.gridF[col6],13);
							sprites2[0][10+col6].fillBox(game.gridG[col6],14);
							sprites2[0][10+col6].fillBox(game.gridH[col6],15);

							game.gridA[nextRow][nextCol] = game.gridE[col6][0];
							// The moved boxes and sprite start at the source cell's current
							// position, so these reads must come before cellX/cellY are reset
							// below.
							game.gridA[nextRow][nextCol].x+=game.cellX[tempRow6][tempCol7];
							game.gridA[nextRow][nextCol].y+=game.cellY[tempRow6][tempCol7];
							game.gridA[nextRow][nextCol].width = 9;
							game.gridA[nextRow][nextCol].height = 9;

							game.gridB[nextRow][nextCol] = game.gridF[col6][0];
							game.gridB[nextRow][nextCol].x+=game.cellX[tempRow6][tempCol7];
							game.gridB[nextRow][nextCol].y+=game.cellY[tempRow6][tempCol7];
							game.gridB[nextRow][nextCol].width = 3;
							game.gridB[nextRow][nextCol].height = 3;

							game.gridC[nextRow][nextCol] = game.gridG[col6][0];
							game.gridC[nextRow][nextCol].x+=game.cellX[tempRow6][tempCol7];
							game.gridC[nextRow][nextCol].y+=game.cellY[tempRow6][tempCol7];
							game.gridC[nextRow][nextCol].width = 3;
							game.gridC[nextRow][nextCol].height = 3;

							game.gridD[nextRow][nextCol] = game.gridH[col6][0];
							game.gridD[nextRow][nextCol].x+=game.cellX[tempRow6][tempCol7];
							game.gridD[nextRow][nextCol].y+=game.cellY[tempRow6][tempCol7];
							game.gridD[nextRow][nextCol].width = 3;
							game.gridD[nextRow][nextCol].height = 3;

							sprites2[0][10+col6].setFrame(0+cellState[tempRow6][tempCol7]);
							sprites2[0][10+col6].setX(game.cellX[tempRow6][tempCol7]);
							sprites2[0][10+col6].setY(game.cellY[tempRow6][tempCol7]);
							sprites2[0][10+col6].setTime(0);

							// rows are shifted horizontally, alternating with cellType
							int rowOffset = 23;
							if(cellType%2!=0) {
								rowOffset = 28;
								if(tempRow6%2!=0) {
									rowOffset = 23;
								}
							} else {
								if(tempRow6%2!=0) {
									rowOffset = 28;
								}
							}

							// Resting grid spot: x = col*10 + rowOffset, y = row*9 + 16. Example:
							// row 1, column 3, even cellType gives x = 30+28 = 58 and y = 25.
							game.cellX[tempRow6][tempCol7] = tempCol7 * 9 + rowOffset + tempCol7 * 1;
							game.cellY[tempRow6][tempCol7] = tempRow6 * 9 + 16 + tempRow6 * 0;

							cellState2[col5] = 0;

							// From here col5 names the destination slot. The update and paint at
							// the end of this iteration therefore drive the moved sprite, while
							// its deltas still add into the source cell's cellX/cellY.
							col5 = col6;

							cellFlags2[col5] = 0;
							cellTimers[col5] = 0;
							setState(nextRow,nextCol,0);

							// The destination gets counter 2, which the mode 2 match pass below
							// treats like a cooldown of 100.
							if(mode==2){
								if(cellTypes[nextRow][nextCol]==-1)
									cellCounters[nextRow][nextCol] = -1;
								else if(cellTypes[nextRow][nextCol]<=7)
									cellCounters[nextRow][nextCol] = 2;
								else
									cellCounters[nextRow][nextCol] = 0;
								cellRef[nextRow][nextCol] = cellTypes[nextRow][nextCol];
							}
							boardCopy[nextRow][nextCol] = cellTypes[nextRow][nextCol];

							setState(tempRow6,tempCol7,-1);
							cellState[tempRow6][tempCol7] = -1;
							cellLinkA[tempRow6][tempCol7] = -1;
							cellTypes[tempRow6][tempCol7] = -1;
							cellFlags[tempRow6][tempCol7] = 0;

							// cellTypes was just set to -1, so the source always ends with cellRef
							// -1 and, in mode 2, counter -1.
							cellRef[tempRow6][tempCol7] = cellTypes[tempRow6][tempCol7];
							if(mode==2){
								if(cellTypes[tempRow6][tempCol7]==-1)
									cellCounters[tempRow6][tempCol7] = -1;
								else if(cellTypes[tempRow6][tempCol7]<=7)
									cellCounters[tempRow6][tempCol7] = 1;
								else
									cellCounters[tempRow6][tempCol7] = 0;
							}
						}
					break;
					case 2:
						// Each type has its own timer threshold: 14 at 240, 16-19 and 21-23 at
						// 260, 4 at 400, 15 at 420, 13 at 460, type 11 at 120 on its bank 1
						// sprite, and other types at 340.
						if(!(cellTypes[tempRow6][tempCol7]==13 || cellTypes[tempRow6][tempCol7]==15 || cellTypes[tempRow6][tempCol7]==14 || cellTypes[tempRow6][tempCol7]==16 || cellTypes[tempRow6][tempCol7]==18 || cellTypes[tempRow6][tempCol7]==17 || cellTypes[tempRow6][tempCol7]==19 || cellTypes[tempRow6][tempCol7]==17 || cellTypes[tempRow6][tempCol7]==22 || cellTypes[tempRow6][tempCol7]==23|| cellTypes[tempRow6][tempCol7]==11) && sprites2[0][10+col5].getTime()>=340
							||(cellTypes[tempRow6][tempCol7]==14 && sprites2[0][10+col5].getTime()>=240)
							||(cellTypes[tempRow6][tempCol7]==13 && sprites2[0][10+col5].getTime()>=460)
							||cellTypes[tempRow6][tempCol7]==15 && sprites2[0][10+col5].getTime()>=420
							||((cellTypes[tempRow6][tempCol7]==16 || cellTypes[tempRow6][tempCol7]==18 || cellTypes[tempRow6][tempCol7]==17 || cellTypes[tempRow6][tempCol7]==19 || cellTypes[tempRow6][tempCol7]==21 || cellTypes[tempRow6][tempCol7]==22 || cellTypes[tempRow6][tempCol7]==23) && sprites2[0][10+col5].getTime()>=260)
							|| cellTypes[tempRow6][tempCol7]==4 && sprites2[0][10+col5].getTime()>=400
							|| cellTypes[tempRow6][tempCol7]==11 && sprites2[1][10+col5].getTime()>=120) {

							if(cellTypes[tempRow6][tempCol7]!=14 && cellTypes[tempRow6][tempCol7]!=13)
								linkTiles(tempRow6,tempCol7);

							// Types outside 13-19 and 21-23 are consumed: 11 becomes empty and any
							// other type becomes type 4.
							if(!(cellTypes[tempRow6][tempCol7]==13 || cellTypes[tempRow6][tempCol7]==15 || cellTypes[tempRow6][tempCol7]==14 || cellTypes[tempRow6][tempCol7]==16 || cellTypes[tempRow6][tempCol7]==18 || cellTypes[tempRow6][tempCol7]==17 || cellTypes[tempRow6][tempCol7]==19 || cellTypes[tempRow6][tempCol7]==21 || cellTypes[tempRow6][tempCol7]==22 || cellTypes[tempRow6][tempCol7]==23)) {
								setState(tempRow6,tempCol7,0);
								if(game.SCREEN==9)
									game.killCount++;

								if(game.SCREEN==9)
									game.targetScore+=100;

								if(cellTypes[tempRow6][tempCol7]==11){
									cellTypes[tempRow6][tempCol7] = -1;
									setState(tempRow6,tempCol7,-1);
									sprites2[0][10+col5].setFrame(8);
								}else{
									cellTypes[tempRow6][tempCol7] = 4;
									sprites2[0][10+col5].setFrame(4);
								}
								cellState[tempRow6][tempCol7] = -1;
								cellFlags[tempRow6][tempCol7] = 1;
								cellLinkB[tempRow6][tempCol7] = -1;

								game.gridA[tempRow6][tempCol7].x = 0;
								game.gridA[tempRow6][tempCol7].y = 0;
								game.gridB[tempRow6][tempCol7].x = 0;
								game.gridB[tempRow6][tempCol7].y = 0;
								game.gridC[tempRow6][tempCol7].x = 0;
								game.gridC[tempRow6][tempCol7].y = 0;
								game.gridD[tempRow6][tempCol7].x = 0;
								game.gridD[tempRow6][tempCol7].y = 0;

								game.gridA[tempRow6][tempCol7] = null;
								game.gridB[tempRow6][tempCol7] = null;
								game.gridC[tempRow6][tempCol7] = null;
								game.gridD[tempRow6][tempCol7] = null;

								game.gridE[col5][0] = null;
								game.gridF[col5][0] = null;
								game.gridG[col5][0] = null;
								game.gridH[col5][0] = null;

								game.gridE[col5][0] = new Box();
								game.gridF[col5][0] = new Box();
								game.gridG[col5][0] = new Box();
								game.gridH[col5][0] = new Box();

								cellState2[col5] = 0;
								cellFlags2[col5] = 0;

								int rowOffset = 23;
								if(cellType%2!=0) {
									rowOffset = 28;
									if(tempRow6%2!=0) {
										rowOffset = 23;
									}
								} else {
									if(tempRow6%2!=0) {
										rowOffset = 28;
									}
								}
								game.cellX[tempRow6][tempCol7] = tempCol7 * 9 + rowOffset + tempCol7 * 1;
								game.cellY[tempRow6][tempCol7] = tempRow6 * 9 + 16 + tempRow6 * 0;

								sprites2[0][10+col5].setX(game.cellX[tempRow6][tempCol7]);
								sprites2[0][10+col5].setY(game.cellY[tempRow6][tempCol7]);
								sprites2[0][10+col5].setTime(0);

								if(mode==2){
									cellCooldowns[col5] = 0;

									if(cellTypes[tempRow6][tempCol7]==-1)
										cellCounters[tempRow6][tempCol7] = -1;
									else if(cellTypes[tempRow6][tempCol7]<=7 && cellTypes[tempRow6][tempCol7]!=4)
										cellCounters[tempRow6][tempCol7] = 1;
									else
										cellCounters[tempRow6][tempCol7] = 0;
								}
							}
							else {
								cellFlags[tempRow6][tempCol7] = 0;
								setState(tempRow6,tempCol7,0);
								// Reached only by types 13-19 and 21-23. Types 13, 14 and 15
								// revert to baseFrame; 16-19 and 21-23 drop by 16 (e.g. 18 becomes
								// 2). A cooldown of 100 set here makes the cell a candidate for
								// resolveMatches in the mode 2 pass below.
								if(!(cellTypes[tempRow6][tempCol7]==16 || cellTypes[tempRow6][tempCol7]==18|| cellTypes[tempRow6][tempCol7]==17 || cellTypes[tempRow6][tempCol7]==19 || cellTypes[tempRow6][tempCol7]==21 || cellTypes[tempRow6][tempCol7]==23 || cellTypes[tempRow6][tempCol7]==22 || cellTypes[tempRow6][tempCol7]==4)) {
									if(cellTypes[tempRow6][tempCol7]==14)
										cellCooldowns[col5] = 100;

									cellTypes[tempRow6][tempCol7] = baseFrame;
									sprites2[0][10+col5].setFrame(baseFrame);
								} else {
									cellTypes[tempRow6][tempCol7] = cellTypes[tempRow6][tempCol7]-16;
									cellRef[tempRow6][tempCol7] = cellTypes[tempRow6][tempCol7];
									sprites2[0][10+col5].setFrame(cellTypes[tempRow6][tempCol7]);

									cellCooldowns[col5] = 100;
								}

								if(mode==2){
									if(cellTypes[tempRow6][tempCol7]==-1)
										cellCounters[tempRow6][tempCol7] = -1;
									else if(cellTypes[tempRow6][tempCol7]<=7)
										cellCounters[tempRow6][tempCol7] = 1;
									else
										cellCounters[tempRow6][tempCol7] = 0;
								}

								cellState2[col5] = 0;
								cellFlags2[col5] = 0;

								int rowOffset = 23;
								if(cellType%2!=0) {
									rowOffset = 28;
									if(tempRow6%2!=0) {
										rowOffset = 23;
									}
								} else {
									if(tempRow6%2!=0) {
										rowOffset = 28;
									}
								}
								game.cellX[tempRow6][tempCol7] = tempCol7 * 9 + rowOffset + tempCol7 * 1;
								game.cellY[tempRow6][tempCol7] = tempRow6 * 9 + 16 + tempRow6 * 0;

								sprites2[0][10+col5].setX(game.cellX[tempRow6][tempCol7]);
								sprites2[0][10+col5].setY(game.cellY[tempRow6][tempCol7]);
								sprites2[0][10+col5].setTime(0);

								placeTile(tempRow6,tempCol7,col5);
							}
							boardCopy[tempRow6][tempCol7]=cellTypes[tempRow6][tempCol7];
						}
					break;
					case 3:
						if(cellTypes[tempRow6][tempCol7]==10 && sprites2[0][10+col5].getTime()>=200
						|| cellTypes[tempRow6][tempCol7]!=10 && sprites2[0][10+col5].getTime()>=400) {
							// Phase changes only when a type 10 cell is removed. No target phase
							// is tested by a later check in this chain, so one removal advances
							// phase at most one step. Adding a check on a target value would let
							// phase cascade within a single call.
							if(cellTypes[tempRow6][tempCol7]==10) {
								if(phase==22) {
									if(lastMusic==28) {
										sprites2[0][90].setFrame(2+57+baseFrame);
										phase = 21;
									} else if(lastMusic==50) {
										if(cellType%2==0) {
											sprites2[0][90].setFrame(2+57+baseFrame);
											phase = 21;
										} else if(cellType%2!=0){
											sprites2[0][90].setFrame(2+81+baseFrame);
											phase = 54;
										}
									}
								}

								if(phase==30) {
									if(cellType%2==0) {
										sprites2[0][90].setFrame(2+81+baseFrame);
										phase = 31;
									}
								}

								if(phase==40) {
									if(cellType%2==0) {
										sprites2[0][90].setFrame(2+57+baseFrame);
										phase = 41;
									}
								}

								if(phase==60) {
									sprites2[0][90].setFrame(2+81+baseFrame);
									phase = 61;
								}

								if(phase==66) {
									sprites2[0][90].setFrame(2+81+baseFrame);
									phase = 67;
								}

								if(phase==68) {
									sprites2[0][90].setFrame(2+81+baseFrame);
									phase = 69;
								}

								if(phase==81) {
									sprites2[0][90].setFrame(2+57+baseFrame);
									phase = 82;
								}

								if(phase==91) {
									sprites2[0][90].setFrame(2+57+baseFrame);
									phase = 92;
								}

								if(phase==38) {
									// Phases 20, 36, 38, 56, 72 and 110 also wait for sprite 90's
									// own timer to reach 80 before advancing.
									if(sprites2[0][90].getTime()>=80) {
										row = 0;
										sprites2[0][90].setFrame(2+81+baseFrame);
										phase = 39;
									}
								}

								if(phase==97) {
									row = 0;
									sprites2[0][90].setFrame(2+57+baseFrame);
									phase = 98;
								}

								if(phase==99) {
									row = 0;
									sprites2[0][90].setFrame(2+81+baseFrame);
									phase = 100;
								}

								if(phase==72) {
									if(sprites2[0][90].getTime()>=80) {
										row = 0;
										sprites2[0][90].setFrame(2+81+baseFrame);
										phase = 73;
									}
								}

								if(phase==62)
								{
									sprites2[0][90].setFrame(2+57+baseFrame);
									phase = 64;
								}

								if(phase==56) {
									if(sprites2[0][90].getTime()>=80) {
										row = 0;
										sprites2[0][90].setFrame(2+81+baseFrame);
										phase = 57;
									}
								}

								if(phase==110) {
									if(sprites2[0][90].getTime()>=80) {
										sprites2[0][90].setFrame(2+81+baseFrame);
										phase = 111;
										row = 0;
									}
								}

								if(phase==20) {
									if(sprites2[0][90].getTime()>=80) {
										sprites2[0][90].setFrame(2+81+baseFrame);
										phase = 28;
									}
								}

								if(phase==36) {
									if(sprites2[0][90].getTime()>=80) {
										row = 0;
										sprites2[0][90].setFrame(2+57+baseFrame);
										phase = 37;
									}
								}
							}

							if(cellTypes[tempRow6][tempCol7]!=10 && cellTypes[tempRow6][tempCol7]!=11 && cellTypes[tempRow6][tempCol7]!=13 && cellTypes[tempRow6][tempCol7]!=14) {
								if(game.SCREEN==9)
									game.idleTicks++;
							}

							if(mode==2){
								moveCount++;
								if(moveCount % maxHealth==0)
									fadeState = 5;
								cellRef[tempRow6][tempCol7] = -1;
							}

							cellTypes[tempRow6][tempCol7] = -1;
							sprites2[0][10+col5].setFrame(8);//empty
							cellState[tempRow6][tempCol7] = -1;
							cellFlags[tempRow6][tempCol7] = 1;
							cellLinkB[tempRow6][tempCol7] = -1;
							setState(tempRow6,tempCol7,0);
							// Bank 1 slot 100+col5 is the one handed to enqueueEvent below.
							sprites2[1][100+col5].setFrame(1);



							enqueueEvent(2,0,game.cellX[tempRow6][tempCol7],game.cellY[tempRow6][tempCol7],tempRow6,tempCol7,100+col5);

							game.gridA[tempRow6][tempCol7].x = 0;
							game.gridA[tempRow6][tempCol7].y = 0;
							game.gridB[tempRow6][tempCol7].x = 0;
							game.gridB[tempRow6][tempCol7].y = 0;
							game.gridC[tempRow6][tempCol7].x = 0;
							game.gridC[tempRow6][tempCol7].y = 0;
							game.gridD[tempRow6][tempCol7].x = 0;
							game.gridD[tempRow6][tempCol7].y = 0;

							game.gridA[tempRow6][tempCol7] = null;
							game.gridB[tempRow6][tempCol7] = null;
							game.gridC[tempRow6][tempCol7] = null;
							game.gridD[tempRow6][tempCol7] = null;

							game.gridE[col5][0] = null;
							game.gridF[col5][0] = null;
							game.gridG[col5][0] = null;
							game.gridH[col5][0] = null;

							game.gridE[col5][0] = new Box();
							game.gridF[col5][0] = new Box();
							game.gridG[col5][0] = new Box();
							game.gridH[col5][0] = new Box();

							cellState2[col5] = 0;
							cellFlags2[col5] = 0;
							cellTimers[col5] = 0;
							setState(tempRow6,tempCol7,-1);

							int rowOffset = 23;
							if(cellType%2!=0) {
								rowOffset = 28;
								if(tempRow6%2!=0) {
									rowOffset = 23;
								}
							} else {
								if(tempRow6%2!=0) {
									rowOffset = 28;
								}
							}
							game.cellX[tempRow6][tempCol7] = tempCol7 * 9 + rowOffset + tempCol7 * 1;
							game.cellY[tempRow6][tempCol7] = tempRow6 * 9 + 16 + tempRow6 * 0;

							cellFlags[tempRow6][tempCol7] = 0;
							sprites2[0][10+col5].setX(game.cellX[tempRow6][tempCol7]);
							sprites2[0][10+col5].setY(game.cellY[tempRow6][tempCol7]);
							sprites2[0][10+col5].setTime(0);

							boardCopy[tempRow6][tempCol7]=cellTypes[tempRow6][tempCol7];
						}
					break;
				}

				// Types 8-15, other than 13 and 14, animate and move through bank 1 while in state
				// 2; every other cell uses bank 0. Cells in state 3 are painted, but the sprite
				// deltas do not move their position.
				if(blockKinds[tempRow6][tempCol7]==2 && cellTypes[tempRow6][tempCol7]>7 && cellTypes[tempRow6][tempCol7]<16 && cellTypes[tempRow6][tempCol7]!=13 && cellTypes[tempRow6][tempCol7]!=14){
					sprites2[1][10+col5].update(scrollOffset);

					game.cellX[tempRow6][tempCol7] += sprites2[1][10+col5].getDeltaX();
					game.cellY[tempRow6][tempCol7] += sprites2[1][10+col5].getDeltaY();
					sprites2[1][10+col5].paint(g);
				} else {
					sprites2[0][10+col5].update(scrollOffset);
					if(blockKinds[tempRow6][tempCol7]!=3) {
						game.cellX[tempRow6][tempCol7] += sprites2[0][10+col5].getDeltaX();
						game.cellY[tempRow6][tempCol7] += sprites2[0][10+col5].getDeltaY();
					}
					sprites2[0][10+col5].paint(g);
				}
			}
		}

		// Runs as a separate pass, so markNeighbors sees every cell's final type and state for
		// this frame.
		for(int tempRow6=10;tempRow6>=0;tempRow6--) {
			for(int tempCol7=0;tempCol7<7;tempCol7++) {
				int col5 = (10-tempRow6)*7+tempCol7;

				if(cellTypes[tempRow6][tempCol7]!=-1) {
					if(cellTypes[tempRow6][tempCol7]==4 && cellState2[col5]==2) {
						markNeighbors(tempRow6,tempCol7,col5);
					}
				}
			}
		}
		// advanceShiftTimer is evaluated first, so it is called every frame even after finished2
		// is set. Match checks run only when it returns false.
		if(!advanceShiftTimer() && !finished2) {
			for(int tempRow6=10;tempRow6>=0;tempRow6--) {
				for(int tempCol7=0;tempCol7<7;tempCol7++) {
					int col5 = (10-tempRow6)*7+tempCol7;

					if(cellTypes[tempRow6][tempCol7]!=-1) {
						if(mode!=2) {
							checkNeighborMatches(tempRow6,tempCol7,col5);
						}

						// Mode 2 resolves only cells flagged by cooldown 100 or counter 2, as set
						// by the conversion and move branches above.
						if(mode==2 && (cellCooldowns[col5]==100 || cellCounters[tempRow6][tempCol7]==2)) {
							resolveMatches(tempRow6,tempCol7,col5);
						}
					}
				}
			}
		}

		if(mode==2) {
			for(int tempRow6=10;tempRow6>=0;tempRow6--) {
				for(int tempCol7=0;tempCol7<7;tempCol7++) {
					int col5 = (10-tempRow6)*7+tempCol7;

					if(cellRef[tempRow6][tempCol7]==50) {
						markCluster(tempRow6,tempCol7,col5);
					}

					// markCluster has already run on this cell above, so cells with counter 1 lose
					// their 50 marker only after being clustered.
					if(cellCounters[tempRow6][tempCol7]==1 && cellRef[tempRow6][tempCol7] == 50) {
						if(cellRef[tempRow6][tempCol7]==50) {
							cellCounters[tempRow6][tempCol7] = 0;
							cellRef[tempRow6][tempCol7] = -1;
						}
					}
				}
			}

			for(int tempRow6=10;tempRow6>=0;tempRow6--) {
				for(int tempCol7=0;tempCol7<7;tempCol7++) {
					int col5 = (10-tempRow6)*7+tempCol7;

					if(cellTypes[tempRow6][tempCol7]!=-1) {
						if(cellCounters[tempRow6][tempCol7] != 1 && cellRef[tempRow6][tempCol7]==50) {
							if(cellRef[tempRow6][tempCol7] == 50) {
								cellCounters[tempRow6][tempCol7] = 0;
								markCluster(tempRow6,tempCol7,col5);
							}
							
							// Checked after markCluster, so any counter still at 0 marks the cell
							// with cellState2 1. Type 4 cells are never marked here.
							if(cellCounters[tempRow6][tempCol7] == 0 && cellTypes[tempRow6][tempCol7]!=4) {
								cellState2[col5] = 1;
							}
						}
					}
				}
			}
		}

		if(game.SCREEN==18 && game.subTypeA==0) {
			for(int tempRow6=10;tempRow6>=0;tempRow6--) {
				for(int tempCol7=0;tempCol7<7;tempCol7++) {
					int col5 = (10-tempRow6)*7+tempCol7;

					if(cellState2[col5]==3 && cellState2[col5]==3) {
						scanMatches(tempRow6,tempCol7,col5);
					}
				}
			}

			// A separate pass, so every cell in state 3 is scanned before any is set back to 1.
			for(int tempRow6=10;tempRow6>=0;tempRow6--) {
				for(int tempCol7=0;tempCol7<7;tempCol7++) {
					int col5 = (10-tempRow6)*7+tempCol7;

					if(cellState2[col5]==3 && cellState2[col5]==3) {
						cellState2[col5] = 1;
					}
				}
			}
		}

		updateCells();
	}

}
