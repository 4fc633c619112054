// This file is an excerpt of a larger class. It holds the board-matching, cell-linking and
// level-state logic of the game screen. The other parts of the class declare the members
// listed below, which this part calls:
//   public boolean isSolid(int row, int col)
//   public void setState(int row, int col, int state)
//   public void markMatches(int row, int col, int id)
public class GameScreen extends BaseCanvas implements PackConstants {

    public byte mode = 0;
    public byte cellType = 0;

    /**
     * Column indexes into each row of grid.
     */
    public int COL_STATUS = 0;
    public int COL_VALUE = 1;
    public int COL_COMPLETE = 2;
    public int COL_LEVEL = 3;
    public int COL_NEXT_LEVEL = 4;

    public int[][] grid;

    public int level;
    public boolean claimed;
    public int count;


    public int[][] cellTypes;
    public int[][] cellFlags;
    public int[][] blockKinds;

    /**
     * Indexed by the flat index (10 - row) * 7 + col, which runs 0 to 76, so it needs at least 77
     * entries.
     */
    public int[] cellState2;

    public int[][] cellCounters;

    public int[][] cellRef;
    public int[][] boardCopy;
    public Sprite[][] sprites2;

    public GameScreen2 game;
    public int hintCount;


    /**
     * Claims the entry at index count only when its value equals level, its status is still 0 and
     * mode is 0. The status then becomes 1, so a second call for the same entry returns false.
     */
    public boolean tryClaim() {
        if ((grid[count][COL_VALUE] != level) || (grid[count][COL_STATUS] != 0) || (mode != 0)) {
            return false;
        }

        grid[count][COL_STATUS] = 1;
        claimed = true;
        return true;
    }




    /**
     * Only rows 0 to grid.length-2 are checked, and the last row is never read. The method returns
     * true once all of those rows have COL_COMPLETE 1, and false for an empty or one-row grid.
     */
    public boolean allComplete() {
        int j = 0;

        for (int i = 0; i < grid.length; i++) {
            if (grid[i][COL_COMPLETE] != 1) {
                return false;
            }
            j += 1;
            if (j == (grid.length - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds 1, 2 or 3 per row for COL_LEVEL 0, 1 or 2 over every row but the last; other values add
     * nothing. A sum below 24 gives 0, 24 to 44 gives 1, and 45 or more gives 2. For example, 10
     * rows at level 2 and 5 at level 0 sum to 35, so the rating is 1.
     */
    public int computeRating() {
        int score = 0;
        for (int i = 0; i < grid.length - 1; i++) {
            if (grid[i][COL_LEVEL] == 0) {
                score += 1;
            } else if (grid[i][COL_LEVEL] == 1) {
                score += 2;
            } else if (grid[i][COL_LEVEL] == 2) {
                score += 3;
            }
        }

        if (score >= 24 && score < 45) {
            return 1;
        } else if (score >= 45) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Compares k = hintCount - 1 with rangeTable[i]. k up to the first bound gives 2, up to the
     * second bound gives 1, and above it gives 0. For example, bounds {3, 6} and hintCount 5 give
     * k = 4, so the level is 1.
     */
    public int updateLevel(int i) {

        int computedLevel = 0;
        int k = hintCount - 1;

        if (k <= rangeTable[i][0]) {
            computedLevel = 2;
        } else if ((k > rangeTable[i][0]) && (k <= rangeTable[i][1])) {
            computedLevel = 1;
        } else if (k > rangeTable[i][1]) {
            computedLevel = 0;
        }

        // Only a level above COL_LEVEL is stored in COL_NEXT_LEVEL and persisted. Otherwise
        // COL_NEXT_LEVEL repeats the current level, and COL_LEVEL itself is not changed here.
        if (computedLevel > grid[i][COL_LEVEL]) {
            grid[i][COL_NEXT_LEVEL] = computedLevel;
            game.persistState((byte) 0, versions[game.selectedSlot]);
        } else {
            grid[i][COL_NEXT_LEVEL] = grid[i][COL_LEVEL];
        }

        return computedLevel;
    }

    public void scanMatches(int row,int col,int z){
        for (int r = row - 1; r <= row+1; r++) {
            for (int colIndex = col - 1; colIndex <= col+1; colIndex++) {

                // This test reads only the centre cell, so when the centre is row 11 or one of the
                // listed types, every pass of the loop does nothing.
                if (row!=11 &&
                        cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        cellTypes[row][col] != 10 && cellTypes[row][col] != 11 &&
                        cellTypes[row][col] != 15 && cellTypes[row][col] != 14 && cellTypes[row][col] != 4
                        && cellTypes[row][col] != 16 && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                        && cellTypes[row][col] != 18 && cellTypes[row][col] != 21 &&cellTypes[row][col] != 22
                && cellTypes[row][col] != 23) {
                    if (row == r && col == colIndex) {
                    } else {
                        // Of the eight surrounding cells, the two on the col+1 side are dropped
                        // for even rows and the two on the col-1 side for odd rows, which leaves
                        // six offset-row neighbours. For (4,3), the cells (3,4) and (5,4) are
                        // ignored.
                        if (row % 2 == 0 && (r == row - 1 && colIndex == col + 1)
                                || (row % 2 == 0 && (r == row + 1 && colIndex == col + 1))) {
                            continue;
                        } else {
                            if (row % 2 != 0 && (r == row - 1 && colIndex == col - 1)
                                    || (row % 2 != 0 && (r == row + 1 && colIndex == col - 1))) {
                                continue;
                            } else {
                                // The bounds come first so that && stops before cellTypes is read
                                // outside rows 0..10 or columns 0..6. This neighbour list rejects
                                // 13, unlike the centre list, and does not reject 16 to 23.
                                if (r <= 10 && r >= 0 && colIndex >= 0 && colIndex <= 6 &&
                                        cellTypes[r][colIndex] != -1
                                        && cellTypes[r][colIndex] != 9 && cellTypes[r][colIndex] != 10 &&
                                        cellTypes[r][colIndex] != 11 && cellTypes[r][colIndex] != 4 &&
                                        cellTypes[r][colIndex] != 13 && cellTypes[r][colIndex] != 15
                                        && cellTypes[r][colIndex] != 14) {
                                    if (cellTypes[row][col] == cellTypes[r][colIndex] &&
                                            hasConnection(row, col) && hasConnection(r, colIndex)) {
                                        // cellFlags is not reset in this method, so counts from
                                        // earlier calls carry over.
                                        this.cellFlags[row][col]++;
                                    }
                                    // This test sits inside the loop, so once the count reaches 1,
                                    // markMatches runs again for each later neighbour that passes
                                    // the bounds and type test.
                                    if (cellFlags[row][col] >= 1) {
                                       markMatches(row,col,z);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void resolveMatches(int row,int col,int z){
        // The count restarts from zero so it reflects only this pass.
        this.cellFlags[row][col] = 0;

        for (int m = row - 1; m <= row + 1; m++) {
            for (int n = col - 1; n <= col + 1; n++) {

                if (row != 11 &&
                        cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        cellTypes[row][col] != 10 && cellTypes[row][col] != 11 &&
                        cellTypes[row][col] != 15 && cellTypes[row][col] != 14 &&
                        cellTypes[row][col] != 4 && cellTypes[row][col] != 16
                        && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                        && cellTypes[row][col] != 18 && cellTypes[row][col] != 21
                        && cellTypes[row][col] != 22 && cellTypes[row][col] != 23
                && cellTypes[row][col] != 4) {
                    if (row == m && col == n) {
                    }
                    else {
                        if (row % 2 == 0 && (m == row - 1 && n == col + 1)
                                || (row % 2 == 0 && (m == row + 1 && n == col + 1))) {
                            continue;
                        } else {
                            if (row % 2 != 0 && (m == row - 1 && n == col - 1)
                                    || (row % 2 != 0 && (m == row + 1 && n == col - 1))) {
                                continue;
                            }else{
                                if (m <= 10 && m >= 0 && n >= 0 && n <= 6 &&
                                        cellTypes[m][n] != -1
                                        && cellTypes[m][n] != 9 && cellTypes[m][n] != 10 &&
                                        cellTypes[m][n] != 11 && cellTypes[m][n] != 4 &&
                                        cellTypes[m][n] != 13 && cellTypes[m][n] != 15
                                        && cellTypes[m][n] != 14
                                        && cellTypes[m][n] != 4&&
                        cellTypes[m][n] != 4 && cellTypes[m][n] != 16
                        && cellTypes[m][n] != 17 && cellTypes[m][n] != 19
                        && cellTypes[m][n] != 18 && cellTypes[m][n] != 21
                        && cellTypes[m][n] != 22 && cellTypes[m][n] != 23) {
                                    if (cellTypes[row][col] == cellTypes[m][n] &&
                                            hasConnection(row, col) && hasConnection(m, n)) {
                                        // flat index of the neighbouring cell, counted from the bottom row
                                        int counter = (10 - m)*7 + n;

                                        this.cellFlags[row][col]++;
                                        // countMatches resets and recounts the neighbour's own
                                        // count, so it has to run before the >= 2 test on
                                        // cellFlags[m][n] below.
                                        this.countMatches(m,n,counter);

                                        // When the neighbour itself has two or more matches, the
                                        // neighbour and the centre both get cellRef 50 and
                                        // cellCounters 1, and the cluster is spread from the
                                        // neighbour.
                                        if(cellFlags[m][n] >= 2) {
                                            cellRef[row][col] = 50;
                                            cellCounters[row][col] = 1;
                                            cellRef[m][n] = 50;
                                            // markCluster does not read its third argument, so the
                                            // flat index passed here has no effect there.
                                            this.markCluster(m, n, counter);
                                            cellCounters[m][n] = 1;
                                        }
                                    }

                                    // This runs after every neighbour, so the centre's cluster is
                                    // marked as soon as its count reaches 2 and marked again on
                                    // later neighbours.
                                    if(cellFlags[row][col] >= 2 ) {
                                        cellRef[row][col] =50;
                                        this.markCluster(row,col,z);
                                        cellCounters[row][col] = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the same centre, neighbour and connection rules as resolveMatches but only counts;
     * counter is not read.
     */
    public void countMatches(int row,int col,int counter){
        this.cellFlags[row][col] = 0;

        for (int m = row - 1; m <= row + 1; m++) {
            for (int n = col - 1; n <= col + 1; n++) {

                if (row != 11 &&
                        cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        cellTypes[row][col] != 10 && cellTypes[row][col] != 11 &&
                        cellTypes[row][col] != 15 && cellTypes[row][col] != 14 &&
                        cellTypes[row][col] != 4 && cellTypes[row][col] != 16
                        && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                        && cellTypes[row][col] != 18 && cellTypes[row][col] != 21
                        && cellTypes[row][col] != 22 && cellTypes[row][col] != 23
                        && cellTypes[row][col] != 4) {
                    if (row == m && col == n) {
                    }
                    else {
                        if (row % 2 == 0 && (m == row - 1 && n == col + 1)
                                || (row % 2 == 0 && (m == row + 1 && n == col + 1))) {
                            continue;
                        } else {
                            if (row % 2 != 0 && (m == row - 1 && n == col - 1)
                                    || (row % 2 != 0 && (m == row + 1 && n == col - 1))) {
                                continue;
                            }else{
                                if (m <= 10 && m >= 0 && n >= 0 && n <= 6 &&
                                        cellTypes[m][n] != -1
                                        && cellTypes[m][n] != 9 && cellTypes[m][n] != 10 &&
                                        cellTypes[m][n] != 11 && cellTypes[m][n] != 4 &&
                                        cellTypes[m][n] != 13 && cellTypes[m][n] != 15
                                        && cellTypes[m][n] != 14
                                        && cellTypes[m][n] != 4&&
                                        cellTypes[m][n] != 4 && cellTypes[m][n] != 16
                                        && cellTypes[m][n] != 17 && cellTypes[m][n] != 19
                                        && cellTypes[m][n] != 18 && cellTypes[m][n] != 21
                                        && cellTypes[m][n] != 22 && cellTypes[m][n] != 23) {
                                    if (cellTypes[row][col] == cellTypes[m][n] &&
                                            hasConnection(row, col) && hasConnection(m, n)) {

                                        this.cellFlags[row][col]++;
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a solid cell does anything. It marks itself and its direct same-type neighbours with
     * cellRef 50, one step only, and types above 7 are never marked. z is not read.
     */
    public void markCluster(int row,int col,int z){
        if(isSolid(row,col)){

            if(cellRef[row][col] != 50
                    && cellTypes[row][col] <= 7){
                cellRef[row][col] = 50;
            }
            if (col > 0 &&
                    (cellTypes[row][col] == cellTypes[row][col - 1])
                    && (cellTypes[row][col - 1] <= 7)
                    && cellRef[row][col - 1] != 50) {
                cellRef[row][col - 1] = 50;
            }

            if (col < 6 &&
                    (cellTypes[row][col] == cellTypes[row][col + 1])
                    && (cellTypes[row][col + 1] <= 7)
                    && cellRef[row][col + 1] != 50) {
                cellRef[row][col + 1] = 50;
            }

            // Odd rows reach columns col and col+1 in the rows above and below, and even rows
            // reach col-1 and col. This matches the neighbours kept by scanMatches; for example,
            // (3,2) reaches (2,2), (2,3), (4,2) and (4,3).
            if (row % 2 != 0) {
                if (row > 0 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col])
                        && (cellTypes[row - 1][col] <= 7)
                        && cellRef[row - 1][col] != 50) {
                    cellRef[row - 1][col] = 50;
                }
                if (row > 0 && col < 6 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col + 1])
                        && (cellTypes[row - 1][col + 1] <= 7)
                        && cellRef[row - 1][col + 1] != 50) {

                    cellRef[row - 1][col + 1] = 50;
                }
                // row < 10 keeps row + 1 inside rows 0..10.
                if (row < 10 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col])
                        && (cellTypes[row + 1][col] <= 7)
                        && cellRef[row + 1][col] != 50) {

                    cellRef[row + 1][col] = 50;
                }
                if (row < 10 && col < 6 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col + 1])
                        && (cellTypes[row + 1][col + 1] <= 7)
                        && cellRef[row + 1][col + 1] != 50) {

                    cellRef[row + 1][col + 1] = 50;
                }
            }

            if (row % 2 == 0) {
                if (row > 0 && col > 0 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col - 1])
                        && (cellTypes[row - 1][col - 1] <= 7)
                        && cellRef[row - 1][col - 1] != 50) {

                    cellRef[row - 1][col - 1] = 50;
                }
                if (row > 0 &&
                        (cellTypes[row][col] == cellTypes[row - 1][col])
                        && (cellTypes[row - 1][col] <= 7)
                        && cellRef[row - 1][col] != 50) {

                    cellRef[row - 1][col] = 50;
                }
                if (row < 10 && col > 0 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col - 1])
                        && (cellTypes[row + 1][col - 1] <= 7)
                        && cellRef[row + 1][col - 1] != 50) {

                    cellRef[row + 1][col - 1] = 50;
                }
                if (row < 10 &&
                        (cellTypes[row][col] == cellTypes[row + 1][col])
                        && (cellTypes[row + 1][col] <= 7)
                        && cellRef[row + 1][col] != 50) {

                    cellRef[row + 1][col] = 50;
                }
                if (row == 10 && cellRef[row][col] != 50
                        && cellTypes[row][col] <= 7){
                    cellRef[row][col] = 50;
                }
            }
        }


    }

    /**
     * A cell keeps the board non-empty unless its type is 4, 9, 10, 11, 13 or 14, or its
     * blockKinds entry is -1. All 77 cells are scanned with no early exit.
     */
    public boolean isBoardEmpty() {
        boolean b = true;

        for (int i = 10; i >= 0; --i) {
            for (int j = 0; j < 7; ++j) {
                if (cellTypes[i][j] != 9 && cellTypes[i][j] != 13 &&
                        cellTypes[i][j] != 10 && cellTypes[i][j] != 11 &&
                        cellTypes[i][j] != 14 && cellTypes[i][j] != 4 &&
                        blockKinds[i][j] != -1) {
                    b = false;
                }
            }
        }

        return b;
    }

        /**
         * Unlike scanMatches, the dropped corners here depend on cellType parity as well as row
         * parity. This method needs two matches before calling markMatches, and it has no row 11
         * guard.
         */
        public void checkNeighborMatches(int row,int col,int z){
            cellFlags[row][col] = 0;

            for (int r = row - 1; r <= row + 1; r++) {
                for (int colIndex = col - 1; colIndex <= col + 1; colIndex++) {



                    if (cellTypes[row][col] != -1 && cellTypes[row][col] != 9
                            && cellTypes[row][col] != 10  && cellTypes[row][col] != 11
                            && cellTypes[row][col] != 15 && cellTypes[row][col] != 14 && cellTypes[row][col] != 4
                            && cellTypes[row][col] != 16 && cellTypes[row][col] != 17 && cellTypes[row][col] != 19
                            && cellTypes[row][col] != 18 && cellTypes[row][col] != 21
                            && cellTypes[row][col] != 22 && cellTypes[row][col] != 23) {
                        if(row == r && col == colIndex){
                        }else {

                                // With an even cellType the dropped corners are those of
                                // scanMatches; an odd cellType mirrors them.
                                if (cellType % 2 == 0) {

                                    if (row % 2 == 0) {
                                        if (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1) {
                                            continue;
                                        }
                                    }

                                    if (row % 2 != 0) {
                                        if (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1) {
                                            continue;
                                        }
                                    }

                                } else {

                                    if (row % 2 != 0) {
                                        if (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1) {
                                            continue;
                                        }
                                    }

                                    if (row % 2 == 0) {
                                        if (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1) {
                                            continue;
                                        }
                                    }
                                }

                            if (r <= 10 && r >= 0 && colIndex >= 0 && colIndex <= 6
                                    && cellTypes[r][colIndex] != -1 &&
                                    cellTypes[r][colIndex] != 9 && cellTypes[r][colIndex] != 10
                                    && cellTypes[r][colIndex] != 11 && cellTypes[r][colIndex] != 4
                                    && cellTypes[r][colIndex] != 13
                                    && cellTypes[r][colIndex] != 15
                                    && cellTypes[r][colIndex] != 14) {
                                if (cellTypes[r][colIndex] == cellTypes[row][col]) {
                                    if (hasConnection(row, col) && hasConnection(r, colIndex)) {
                                        this.cellFlags[row][col]++;
                                    }
                                }

                                // This test is inside the loop, so markMatches repeats for each
                                // later in-range neighbour once the count reaches 2.
                                if (cellFlags[row][col] >= 2) {
                                    this.markMatches(row, col, z);
                                }

                            }
                            }
                    }
                }
            }


        }

            /**
             * Each neighbour of type 16 to 19 or 21 to 23 is consumed at most once. Its cellState2
             * entry becomes 1 and the centre's state becomes 2. A centre whose boardCopy type is
             * in that set is never linked.
             */
            public void linkTiles(int row,int col){
        int counter = -1;

        for (int r = row - 1; r <= row + 1; r++) {
            for (int colIndex = col - 1; colIndex <= col + 1; colIndex++) {
                if (cellTypes[row][col] != -1 && cellTypes[row][col] != 9 &&
                        (row != r || col != colIndex)) {
                    if (cellType % 2 == 0) {
                        if (row % 2 == 0 && (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1)) {
                            continue;
                        }
                        if (row % 2 != 0 && (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1)) {
                            continue;
                        }
                    } else {
                        if (row % 2 != 0 && (r == row - 1 && colIndex == col + 1 || r == row + 1 && colIndex == col + 1)) {
                            continue;
                        }

                        if (row % 2 == 0 && (r == row - 1 && colIndex == col - 1 || r == row + 1 && colIndex == col - 1)) {
                            continue;
                        }
                    }

                    if (r <= 10 && r >= 0 && colIndex >= 0 && colIndex <= 6 &&
                        (cellTypes[r][colIndex] == 16 || cellTypes[r][colIndex] == 18
                                || cellTypes[r][colIndex] == 17 || cellTypes[r][colIndex] == 19
                                || cellTypes[r][colIndex] == 21
                                || cellTypes[r][colIndex] == 23 || cellTypes[r][colIndex] == 22) &&
                        (cellTypes[r][colIndex] == 16 || cellTypes[r][colIndex] == 18
                                || cellTypes[r][colIndex] == 17 || cellTypes[r][colIndex] == 19 ||
                                cellTypes[r][colIndex] == 21 || cellTypes[r][colIndex] == 22
                                || cellTypes[r][colIndex] == 23)) {

                        // flat index of the neighbouring cell, counted from the bottom row
                        counter = (10 - r)*7 + colIndex;
                        // An entry already at 1 means that neighbour was consumed earlier, so
                        // another centre cannot link it.
                        if (counter != -1 && cellState2[counter] != 1 && (boardCopy[row][col] != 16
                        && boardCopy[row][col] != 18 && boardCopy[row][col] != 17
                        && boardCopy[row][col] != 19 && boardCopy[row][col] != 21
                        && boardCopy[row][col] != 22 && boardCopy[row][col] != 23)) {
                            this.setState(row,col,2);
                            cellState2[counter] = 1;
                            // In mode 2 the linked neighbour gets cellRef 50 with cellCounters 0,
                            // unlike the value 1 used by the match code.
                            if (mode == 2) {
                                cellRef[r][colIndex] = 50;
                                cellCounters[r][colIndex] = 0;
                            }
                            if ((cellTypes[row][col] == 16 || cellTypes[row][col] == 18
                                    || cellTypes[row][col] == 17 || cellTypes[row][col] == 19
                                    || cellTypes[row][col] == 22 ||
                                    cellTypes[row][col] == 21
                                    || cellTypes[row][col] == 23)
                                    && cellState2[counter] == 1) {
                                // The frame offset follows the centre type from 16; for example,
                                // type 18 gives frame 185. The sprite index is 10 + counter, so
                                // indexes 0 to 76 use sprites 10 to 86 of sprites2[0].
                                sprites2[0][10 + counter].setFrame(183 + (cellTypes[row][col] - 16));
                                if (mode == 2) {
                                    cellRef[r][colIndex] = 50;
                                    cellCounters[r][colIndex] = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
            }

    /**
     * A non-solid cell is never connected, and a solid cell in row 10 always is. Above row 10, a
     * cell is connected when its gridB and gridD pieces collide with the gridA cells of row + 1
     * that sit next to it.
     */
    public boolean hasConnection(int row, int col) {
        boolean b = false;

        if (isSolid(row, col) && row != 10) {
            // An even cellType makes even rows check columns col-1 and col of row + 1, and odd
            // rows check col and col+1. An odd cellType swaps the two.
            if (cellType % 2 == 0) {
                if (row % 2 == 0) {
                    // col != 0 is tested before col - 1 is used, so column 0 never reads index -1.
                    if ((col != 0 && this.game.gridA[row + 1][col - 1] != null &&
                            this.game.gridB[row][col].collidesWith(this.game.gridA[row + 1][col - 1])) &&
                                (this.game.gridA[row+1][col] != null &&
                                        this.game.gridD[row][col].collidesWith(this.game.gridA[row+1][col]))) {
                        b = true;
                    } else {
                        // In column 0 there is no left partner, so the gridD collision with
                        // gridA[row+1][col] is enough.
                        if (col == 0 && (this.game.gridA[row+1][col] != null &&
                                this.game.gridD[row][col].collidesWith(this.game.gridA[row+1][col]))) {
                            b = true;
                        }
                    }
                } else {
                    if (row % 2 != 0) {
                        // col != 6 is tested before col + 1 is used, so column 6 never reads past
                        // the last column.
                        if ((this.game.gridA[row+1][col] != null &&
                                this.game.gridB[row][col].collidesWith(this.game.gridA[row+1][col])) &&
                                col != 6 &&
                                (this.game.gridA[row+1][col+1] != null &&
                                this.game.gridD[row][col].collidesWith(this.game.gridA[row+1][col+1]))) {
                            b = true;
                        } else {
                            // In column 6 there is no right partner, so the gridB collision with
                            // gridA[row+1][col] is enough.
                            if (col == 6 && (this.game.gridA[row+1][col] != null &&
                                    this.game.gridB[row][col].collidesWith(this.game.gridA[row+1][col]))) {
                                b = true;
                            }
                        }
                    }
                }
            } else {
                if (row % 2 != 0) {
                    if ((col != 0 && this.game.gridA[row+1][col-1] != null &&
                            this.game.gridB[row][col].collidesWith(this.game.gridA[row+1][col-1])) &&
                                (this.game.gridA[row+1][col] != null &&
                                        this.game.gridD[row][col].collidesWith(this.game.gridA[row+1][col]))) {
                        b = true;
                    } else {
                        if (col == 0 && (this.game.gridA[row+1][col] != null &&
                                this.game.gridD[row][col].collidesWith(this.game.gridA[row+1][col]))) {
                            b = true;
                        }
                    }
                } else {
                    if (row % 2 == 0) {
                        if ((this.game.gridA[row+1][col] != null &&
                                this.game.gridB[row][col].collidesWith(this.game.gridA[row+1][col]))
                                && col != 6 && (this.game.gridA[row+1][col+1] != null
                                && this.game.gridD[row][col].collidesWith(this.game.gridA[row+1][col+1]))) {
                            b = true;
                        } else {
                            if (col == 6 && (this.game.gridA[row+1][col] != null &&
                                    this.game.gridB[row][col].collidesWith(this.game.gridA[row+1][col]))) {
                                b = true;
                            }
                        }
                    }
                }
            }
        } else if (isSolid(row, col) && row == 10) {
            b = true;
        }

        return b;
    }
}
