import java.util.Random;

public class GameScreen extends BaseCanvas implements PackConstants {
 public GameScreen2 game;
 public int level;
 public int selectedRow = 0;

 public int[][] cellTypes;
 public int[][] boardStart; 
 public int[][] mapLayer2;
 public int[][] cellAnchor;
 public int[][] cellFlags;
 public int[][] cellState;
 public int[][] cellLinkA;
 public int[][] cellLinkB;
 public int[][] blockKinds;
 public int[][] cellCounters; 
 public int[][] boardCopy;

 public Sprite[][] sprites;
 public byte mode = 0; 
 public int[][] cellRef;

 public byte hintState, blankCount;

 public int[] activeTypes ;
 public int[] itemY;
 public int count;

 public int[] freeSlots; // 0..63
 public int[][] eventQueue;
 public int queueHead,queueTail;

    public void loadTileInfo(){
     if (game.subTypeA == 0) {
         reader = ResourceDecoder.open(54272+game.subTypeB);
     } else {
         reader = ResourceDecoder.open(55296+game.subTypeB);
     }

     readPos = 0;

     byte mapCount = readByte();
     mapLayer2 = new int[mapCount][];

     // Each map row holds 11 ints but only 7 are read, so the last four stay 0.
     for (int mapId=0;mapId<mapCount;mapId++){
         mapLayer2[mapId] = new int[11];
         for (int tileId=0;tileId<7;tileId++){
             mapLayer2[mapId][tileId] = readInt();
         }
     }
    }

    public void loadCells() {
    reader = ResourceDecoder.open(57344);
    readPos = 0;

    byte levelCount = readByte();

    cellTypes  = new int[levelCount][];
    boardStart = new int[levelCount][];
    cellAnchor = new int[levelCount][];
    cellFlags  = new int[levelCount][];
    cellState  = new int[levelCount][];
    cellLinkA  = new int[levelCount][];
    cellLinkB  = new int[levelCount][];
    blockKinds = new int[levelCount][];
    cellCounters = new int[levelCount][];  
    boardCopy   = new int[levelCount][];

    game.cellX = new int[levelCount][];
    game.cellY = new int[levelCount][];

    game.gridA = new Box[levelCount][]; 
    game.gridB = new Box[levelCount][];
    game.gridC = new Box[levelCount][];
    game.gridD = new Box[levelCount][];

    for (int lvl = 0; lvl < levelCount; lvl++) {
     cellTypes[lvl]  = new int[11];
     cellAnchor[lvl] = new int[11];
     cellFlags[lvl]  = new int[11];
     cellState[lvl]  = new int[11];
     cellLinkA[lvl]  = new int[11];
     cellLinkB[lvl]  = new int[11];
     blockKinds[lvl] = new int[11];
     cellCounters[lvl] = new int[11]; 
     boardCopy[lvl]  = new int[11];

     game.cellX[lvl] = new int[11];
     game.cellY[lvl] = new int[11];

     game.gridA[lvl] = new Box[11];
     game.gridB[lvl] = new Box[11];
     game.gridC[lvl] = new Box[11];
     game.gridD[lvl] = new Box[11];

     
     for (int i = 0; i < 7; i++) {
      cellTypes[lvl][i] = readInt();

      if (cellTypes[lvl][i] != -1
          && cellTypes[lvl][i] != 9
          && cellTypes[lvl][i] != 13
          && cellTypes[lvl][i] != 10
          && cellTypes[lvl][i] != 11
          && cellTypes[lvl][i] != 14
          && cellTypes[lvl][i] != 4) {
       hintState++;
      }

      cellState[lvl][i] = -1;
      cellRef[lvl][i]   = -1;
      cellLinkA[lvl][i] = -1;
      cellLinkB[lvl][i] = -1;

      cellFlags[lvl][i]  = 0;
      boardCopy[lvl][i] = cellTypes[lvl][i];
      
      cellAnchor[lvl][i] = -1;

      // A type of -1 marks an empty cell, which gets state -1 instead of 0.
      if (cellTypes[lvl][i] != -1) {
       setState(lvl, i, 0);
      } else {
       setState(lvl, i, -1);
      }

      if (blockKinds[lvl][i] == 0) {
       cellCounters[lvl][i] = 1; 
      } else {
       cellCounters[lvl][i] = -1;
      }
      for (int k=0;k<activeTypes.length;k++){
          activeTypes[k]=-1;
          itemY[k]=-1;
      }
     }
    }
    }

    public void loadCellsByBank() {
    // Mode 0 picks the resource by level; any other mode picks it by selectedRow.
    if (mode == 0) {
     reader = ResourceDecoder.open(2048 + level);
    } else {
     reader = ResourceDecoder.open(56320 + selectedRow);
    }
    readPos = 0;

    byte tempLevelCount = readByte();

    cellTypes  = new int[tempLevelCount][];
    boardStart = new int[tempLevelCount][];
    cellAnchor = new int[tempLevelCount][];
    cellFlags  = new int[tempLevelCount][];
    cellState  = new int[tempLevelCount][];
    cellLinkA  = new int[tempLevelCount][];
    cellLinkB  = new int[tempLevelCount][];
    blockKinds = new int[tempLevelCount][];
    boardCopy   = new int[tempLevelCount][];

    game.cellX = new int[tempLevelCount][];
    game.cellY = new int[tempLevelCount][];

    game.gridA = new Box[tempLevelCount][];
    game.gridB = new Box[tempLevelCount][];
    game.gridC = new Box[tempLevelCount][];
    game.gridD = new Box[tempLevelCount][];

    for (int lvl = 0; lvl < tempLevelCount; lvl++) {
     cellTypes[lvl]  = new int[11];
     boardStart[lvl]  = new int[11];
     cellAnchor[lvl] = new int[11];
     cellFlags[lvl]  = new int[11];
     cellState[lvl]  = new int[11];
     cellLinkA[lvl]  = new int[11];
     cellLinkB[lvl]  = new int[11];
     blockKinds[lvl] = new int[11];
     boardCopy[lvl]  = new int[11];
     game.cellX[lvl] = new int[11];
     game.cellY[lvl] = new int[11];
     game.gridA[lvl] = new Box[11];
     game.gridB[lvl] = new Box[11];
     game.gridC[lvl] = new Box[11];
     game.gridD[lvl] = new Box[11];
     // Only columns 0..6 are read, so entries 7..10 of each 11-wide row stay 0.
     for (int i = 0; i < 7; i++) {
      cellTypes[lvl][i] = readInt();
      if (cellTypes[lvl][i] != -1
          && cellTypes[lvl][i] != 9
          && cellTypes[lvl][i] != 13
          && cellTypes[lvl][i] != 10
          && cellTypes[lvl][i] != 11
          && cellTypes[lvl][i] != 14) {
       hintState++;
      }

      cellState[lvl][i] = -1;
      cellLinkA[lvl][i] = -1;
      cellLinkB[lvl][i] = -1;
      cellFlags[lvl][i]  = 0;
      boardCopy[lvl][i] = cellTypes[lvl][i];
      
      cellAnchor[lvl][i] = -1;
      if (cellTypes[lvl][i] != -1) {
       setState(lvl, i, 0);
      } else {
       setState(lvl, i, -1);
      }
     }
    }
    // 77 is the 11x7 board. If 50 cells are counted, 27 are left. hintState is not reset here, so
    // it keeps totals from earlier loads.
    blankCount = (byte) (77 - hintState);
    game.idleTicks = blankCount * 1;
    for (int k=0;k<activeTypes.length;k++){
        activeTypes[k]=-1;
        itemY[k]=-1;
    }
   }
    
    /**
     * Each distinct ordinary type is swapped for another type from the same set. For example, with
     * types {2,5,7}, itemY stays [2,5,7]; if the shuffle gives [7,2,5], every 2 becomes 7 and
     * every 5 becomes 2. Expects count to be 0 on entry, and activeTypes to be longer than the
     * largest type and filled with -1.
     */
    public void remapCellTypes() {
    for (int l = 0; l < 11; l++) {
     for (int m = 0; m < 7; m++) {
      if (cellTypes[l][m] != -1 &&
          (cellTypes[l][m] != 9 &&
           cellTypes[l][m] != 10 &&
           cellTypes[l][m] != 11 &&
           cellTypes[l][m] != 13 &&
           cellTypes[l][m] != 16 &&
           cellTypes[l][m] != 17 &&
           cellTypes[l][m] != 18 &&
           cellTypes[l][m] != 19 &&
           cellTypes[l][m] != 22 &&
           cellTypes[l][m] != 21 &&
           cellTypes[l][m] != 23 &&
           cellTypes[l][m] != 13 &&
           cellTypes[l][m] != 14 &&    
           cellTypes[l][m] != 4)) {
       if (activeTypes[cellTypes[l][m]] == -1) {
        activeTypes[cellTypes[l][m]] = 1;
        
       }
      }
     }
    }
    // Packs the marked types to the front. count never exceeds l, so each write lands on an entry
    // the scan has already passed.
    for (int l = 0; l < activeTypes.length; l++) {
     if (activeTypes[l] != -1) {
      itemY[count] = l;
      activeTypes[count] = l;
      count++;
     }
    }
    // With count 0 the shuffle does nothing.
    shuffleTypeOrder(count);
    for (int k = 0; k < 11; k++) {
     for (int m = 0; m < 7; m++) {
      if (cellTypes[k][m] != -1 &&
          (cellTypes[k][m] != 9 &&
           cellTypes[k][m] != 10 &&
           cellTypes[k][m] != 11 &&
           cellTypes[k][m] != 13 &&
           cellTypes[k][m] != 16 &&
           cellTypes[k][m] != 17 &&
           cellTypes[k][m] != 18 &&
           cellTypes[k][m] != 19 &&
           cellTypes[k][m] != 22 &&
           cellTypes[k][m] != 21 &&
           cellTypes[k][m] != 23 &&
           cellTypes[k][m] != 13 &&
           cellTypes[k][m] != 14 &&    
           cellTypes[k][m] != 4)) {
       for (int l = 0; l < count; l++) {
        if (cellTypes[k][m] == itemY[l]) {
         cellTypes[k][m] = activeTypes[l];
         // Without the break, a cell rewritten to a type found later in itemY would be matched and
         // rewritten again.
         break;
        }
       }
       // Rows are stored bottom-up after a 10-sprite offset, so k=10,m=0 maps to sprite 10 and
       // k=0,m=6 maps to sprite 86.
       sprites[0][10+((10-k)*7+m)].setFrame(156);

      }
     }
    }
   }
   public void shuffleTypeOrder(int count) {
    Random random1 = new Random();
    for (int i = 0; i < count; i++) {
     int r = random1.nextInt(count);
     int temp = activeTypes[i];
     activeTypes[i] = activeTypes[r];
     activeTypes[r] = temp;
    }
   }

   public void initEventQueue() {
    eventQueue=new int[64][8];
    freeSlots=new int[64];
    queueHead=0;
    queueTail=0;
    for (int i = 0; i < 64; i++) freeSlots[i] = i;
     
   }
   public void enqueueEvent(int a, int b, int c, int d, int z, int t, int x) {
    // queueHead counts slots taken and queueTail counts slots returned, so their difference is the
    // number in use; once all 64 are taken, further events are dropped without notice.
    if (queueHead < queueTail + 64) {
     int idx = freeSlots[queueHead++ % 63];
     int[] item = eventQueue[idx];
     item[0]  = a;
     item[1]  = b;
     item[2]  = c;
     item[3]  = d;
     item[4]  = z;
     item[5]  = t;
     item[6] = x;
     // Slot 7 is cleared so a reused slot never carries the last event's value there.
     item[7] = 0;
    }
   }
   /**
    * id must be a slot that is in use; releasing the same id twice would list it as free twice.
    */
   public void releaseEvent(int id) {
    // A zero in field 0 marks the slot as unused.
    eventQueue[id][0] = 0;
    freeSlots[queueTail++ % 63] = id;
   }
   /**
    * Needs initEventQueue to have run first, because it only refills arrays that already exist.
    */
   public void resetEventQueue(){
       queueHead=0;
       queueTail=0;
       for (int i=0;i<64;i++){
           freeSlots[i]=i;
           eventQueue[i][0]=0;
       }
   }
}
