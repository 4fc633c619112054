/**
 * Holds fixed lookup tables as interface constants: glyph cell sizes and per-glyph widths;
 * per-level item, interval, step, symbol and target tables; save record ids; and tile-id sets,
 * piece lists and rating limits. Every field is implicitly public static final. The larger tables
 * are filled by static builder methods that the field initialisers call when the interface is
 * initialised. Tables read with the same index share a length: the level tables have 25 entries
 * each, and puzzlePieces and puzzleRatingLimits have 15, so one index is valid across each group.
 * The arrays themselves are still mutable, so any code that writes into one changes it for every
 * reader.
 */
public interface PackConstants {
   /**
    * There are 18 entries, all 7 by 7. glyphCellHeights has the same count, with every entry 10 by
    * 10.
    */
   int[][] glyphCellWidths = {
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         },
         {
               7, 7
         }
   };
   /**
    * This has the same length as glyphCellWidths, so an index valid in one is valid in the other.
    */
   int[][] glyphCellHeights = {
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         },
         {
               10, 10
         }
   };
   /**
    * Two rows of 95 byte widths, filled by code rather than by an array initializer. It is indexed
    * separately from the glyph cell tables, which have 18 rows.
    */
   byte[][] glyphWidths = buildGlyphWidths();
   /**
    * There are 25 rows of three, and -1 marks an empty slot. Column 0 holds only 12 or -1, column
    * 1 only 15 or -1, column 2 only 14 or -1. The 25 rows match the lengths of specialPieceIntervals,
    * stepCounts and symbols.
    */
   int[][] levelItemTypes = {
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               12, -1, -1
         },
         {
               12, -1, -1
         },
         {
               12, -1, -1
         },
         {
               12, -1, -1
         },
         {
               12, -1, -1
         },
         {
               12, -1, -1
         },
         {
               -1, 15, -1
         },
         {
               12, -1, -1
         },
         {
               12, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, 14
         },
         {
               12, -1, -1
         },
         {
               12, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               -1, -1, -1
         },
         {
               12, 15, 14
         },
         {
               12, 15, 14
         }
   };
   /**
    * There are 25 values, one per levelItemTypes row.
    */
   int[] specialPieceIntervals = {
         5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 10, 8, 10, 5, 8, 10, 5, 10, 10, 8
   };
   /**
    * Holds 1, 2 and 3 in order, so saveRecordIds[i] is i + 1 for each of its three slots.
    */
   int[] saveRecordIds = {
         1, 2, 3
   };
   /**
    * Built once at interface initialisation. rowTileSets has 14 rows, and puzzlePieces has 15, the
    * same count as puzzleRatingLimits.
    */
   int[][] rowTileSets = buildRowTileSets();
   /**
    * Row lengths differ, from 3 to 12 entries, so a reader must use each row's own length rather
    * than a fixed one.
    */
   int[][] puzzlePieces = buildPuzzlePieces();
   /**
    * Each row has three values, and the first is always below the second, for example 7 and 12 in
    * row 0. The third value is 4 in every row except row 0, where it is 15.
    */
   int[][] puzzleRatingLimits = {
         {
               7, 12, 15
         },
         {
               6, 8, 4
         },
         {
               3, 6, 4
         },
         {
               4, 7, 4
         },
         {
               6, 10, 4
         },
         {
               5, 9, 4
         },
         {
               4, 7, 4
         },
         {
               12, 18, 4
         },
         {
               11, 17, 4
         },
         {
               8, 12, 4
         },
         {
               7, 10, 4
         },
         {
               4, 6, 4
         },
         {
               9, 12, 4
         },
         {
               11, 15, 4
         },
         {
               5, 7, 4
         }
   };
   /**
    * Holds only 3, 4 or 5. Each entry pairs with the string at the same index in symbols: 3 with
    * "=", 4 with ">" and 5 with "`". For example, index 12 has 5 and "`", and index 9 has 4 and
    * ">".
    */
   int[] stepCounts = {
         3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 3, 3, 5, 4, 3, 3, 4, 4, 5, 3, 4, 3, 5, 3, 4
   };
   /**
    * Both this array and stepCounts are plain literals with nothing linking them, so changing one
    * level's step count also needs the matching symbol changed here.
    */
   String[] symbols = {
         "=", "=", "=", "=", "=", "=", "=", "=", "=", ">", "=", "=", "`", ">", "=", "=", ">", ">", "`", "=", ">", "=", "`", "=", ">"
   };

   /**
    * Returns a new two-row table on each call. The rows hold the same values except at index 0,
    * which is 1 in row 0 and 2 in row 1. Widths run from 1 to 7.
    */
   static byte[][] buildGlyphWidths() {
      // The outer array has two slots, and each row gets its own 95-byte array.
      byte[][] table = new byte[2][];
      byte[] row = new byte[95];

      row[0] = 1;
      row[1] = 1;
      row[2] = 4;
      row[3] = 5;
      row[4] = 4;
      row[5] = 5;
      row[6] = 4;
      row[7] = 1;
      row[8] = 4;
      row[9] = 4;
      row[10] = 3;
      row[11] = 4;
      row[12] = 1;
      row[13] = 3;
      row[14] = 1;
      row[15] = 3;
      row[16] = 4;
      row[17] = 2;
      row[18] = 4;
      row[19] = 4;
      row[20] = 5;
      row[21] = 4;
      row[22] = 5;
      row[23] = 4;
      row[24] = 4;
      row[25] = 5;
      row[26] = 1;
      row[27] = 5;
      row[28] = 4;
      row[29] = 4;
      row[30] = 5;
      row[31] = 4;
      row[32] = 5;
      row[33] = 4;
      row[34] = 4;
      row[35] = 4;
      row[36] = 4;
      row[37] = 4;
      row[38] = 4;
      row[39] = 5;
      row[40] = 4;
      row[41] = 1;
      row[42] = 3;
      row[43] = 4;
      row[44] = 4;
      row[45] = 5;
      row[46] = 5;
      row[47] = 4;
      row[48] = 4;
      row[49] = 4;
      row[50] = 4;
      row[51] = 4;
      row[52] = 5;
      row[53] = 4;
      row[54] = 5;
      row[55] = 5;
      row[56] = 5;
      row[57] = 5;
      row[58] = 4;
      row[59] = 5;
      row[60] = 5;
      row[61] = 3;
      // Index 62 is skipped here and in the second row, so it keeps the default 0 in both.
      row[63] = 4;
      row[64] = 4;
      row[65] = 4;
      row[66] = 4;
      row[67] = 4;
      row[68] = 4;
      row[69] = 4;
      row[70] = 4;
      row[71] = 4;
      row[72] = 4;
      row[73] = 4;
      row[74] = 3;
      row[75] = 3;
      row[76] = 4;
      row[77] = 4;
      row[78] = 4;
      row[79] = 1;
      row[80] = 4;
      row[81] = 4;
      row[82] = 4;
      row[83] = 4;
      row[84] = 5;
      row[85] = 4;
      // At 7, this is the largest width in either row.
      row[86] = 7;
      row[87] = 5;
      row[88] = 5;
      row[89] = 3;
      row[90] = 4;
      row[91] = 4;
      row[92] = 1;
      row[93] = 5;
      row[94] = 4;
      table[0] = row;
      // A new array is allocated for row 1 instead of editing row 0 in place; editing row 0 would
      // change table[0] as well.
      row = new byte[95];
      // The only slot whose value differs from row 0.
      row[0] = 2;
      row[1] = 1;
      row[2] = 4;
      row[3] = 5;
      row[4] = 4;
      row[5] = 5;
      row[6] = 4;
      row[7] = 1;
      row[8] = 4;
      row[9] = 4;
      row[10] = 3;
      row[11] = 4;
      row[12] = 1;
      row[13] = 3;
      row[14] = 1;
      row[15] = 3;
      row[16] = 4;
      row[17] = 2;
      row[18] = 4;
      row[19] = 4;
      row[20] = 5;
      row[21] = 4;
      row[22] = 5;
      row[23] = 4;
      row[24] = 4;
      row[25] = 5;
      row[26] = 1;
      row[27] = 5;
      row[28] = 4;
      row[29] = 4;
      row[30] = 5;
      row[31] = 4;
      row[32] = 5;
      row[33] = 4;
      row[34] = 4;
      row[35] = 4;
      row[36] = 4;
      row[37] = 4;
      row[38] = 4;
      row[39] = 5;
      row[40] = 4;
      row[41] = 1;
      row[42] = 3;
      row[43] = 4;
      row[44] = 4;
      row[45] = 5;
      row[46] = 5;
      row[47] = 4;
      row[48] = 4;
      row[49] = 4;
      row[50] = 4;
      row[51] = 4;
      row[52] = 5;
      row[53] = 4;
      row[54] = 5;
      row[55] = 5;
      row[56] = 5;
      row[57] = 5;
      row[58] = 4;
      row[59] = 5;
      row[60] = 5;
      row[61] = 3;
      row[63] = 4;
      row[64] = 4;
      row[65] = 4;
      row[66] = 4;
      row[67] = 4;
      row[68] = 4;
      row[69] = 4;
      row[70] = 4;
      row[71] = 4;
      row[72] = 4;
      row[73] = 4;
      row[74] = 3;
      row[75] = 3;
      row[76] = 4;
      row[77] = 4;
      row[78] = 4;
      row[79] = 1;
      row[80] = 4;
      row[81] = 4;
      row[82] = 4;
      row[83] = 4;
      row[84] = 5;
      row[85] = 4;
      row[86] = 7;
      row[87] = 5;
      row[88] = 5;
      row[89] = 3;
      row[90] = 4;
      row[91] = 4;
      row[92] = 1;
      row[93] = 5;
      row[94] = 4;
      table[1] = row;
      // The glyphWidths field keeps the single table built during interface initialisation.
      return table;
   }

   /**
    * Returns 14 rows of ids. Each later group extends an earlier one: row 7 is row 6 plus 6 and
    * 22, row 9 is row 7 plus 7, 23 and 13, and row 11 is row 9 plus 5 and 21.
    */
   static int[][] buildRowTileSets() {
      int[][] tileSets = new int[14][];
      // Slot 0 is left at its default, so row 0 is {0, 2}. Every row built with new int[n] from
      // row 4 on also starts with 0 in the same way.
      int[] row = new int[2];
      row[1] = 2;
      tileSets[0] = row;
      tileSets[1] = new int[] {
            1, 3
      };
      tileSets[2] = new int[] {
            6, 7
      };
      tileSets[3] = new int[] {
            2, 5
      };
      // Rows 4 and 5 hold the same values {0, 1, 2, 3, 10} but are separate arrays. The same holds
      // for rows 7 and 8, rows 9 and 10, and rows 11 to 13.
      row = new int[5];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 10;
      tileSets[4] = row;
      row = new int[5];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 10;
      tileSets[5] = row;
      row = new int[9];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 10;
      row[5] = 16;
      row[6] = 17;
      row[7] = 18;
      row[8] = 19;
      tileSets[6] = row;
      row = new int[11];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 6;
      row[5] = 10;
      row[6] = 16;
      row[7] = 17;
      row[8] = 18;
      row[9] = 19;
      row[10] = 22;
      tileSets[7] = row;
      row = new int[11];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 6;
      row[5] = 10;
      row[6] = 16;
      row[7] = 17;
      row[8] = 18;
      row[9] = 19;
      row[10] = 22;
      tileSets[8] = row;
      row = new int[14];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 6;
      row[5] = 7;
      row[6] = 10;
      row[7] = 16;
      row[8] = 17;
      row[9] = 18;
      row[10] = 19;
      row[11] = 22;
      row[12] = 23;
      // 13 is stored last, after 23, so rows 9 to 13 are not in ascending order.
      row[13] = 13;
      tileSets[9] = row;
      row = new int[14];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 6;
      row[5] = 7;
      row[6] = 10;
      row[7] = 16;
      row[8] = 17;
      row[9] = 18;
      row[10] = 19;
      row[11] = 22;
      row[12] = 23;
      row[13] = 13;
      tileSets[10] = row;
      row = new int[16];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 5;
      row[5] = 6;
      row[6] = 7;
      row[7] = 10;
      row[8] = 16;
      row[9] = 17;
      row[10] = 18;
      row[11] = 19;
      row[12] = 21;
      row[13] = 22;
      row[14] = 23;
      row[15] = 13;
      tileSets[11] = row;
      row = new int[16];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 5;
      row[5] = 6;
      row[6] = 7;
      row[7] = 10;
      row[8] = 16;
      row[9] = 17;
      row[10] = 18;
      row[11] = 19;
      row[12] = 21;
      row[13] = 22;
      row[14] = 23;
      row[15] = 13;
      tileSets[12] = row;
      row = new int[16];
      row[1] = 1;
      row[2] = 2;
      row[3] = 3;
      row[4] = 5;
      row[5] = 6;
      row[6] = 7;
      row[7] = 10;
      row[8] = 16;
      row[9] = 17;
      row[10] = 18;
      row[11] = 19;
      row[12] = 21;
      row[13] = 22;
      row[14] = 23;
      row[15] = 13;
      tileSets[13] = row;
      return tileSets;
   }

   /**
    * Returns 15 rows, with lengths 7, 6, 3, 4, 6, 5, 4, 12, 11, 8, 7, 4, 9, 11 and 5.
    */
   static int[][] buildPuzzlePieces() {
      int[][] piecesByPuzzle = new int[15][];
      // Slots that are never assigned keep 0 and still count within the row's length, so row 0 is
      // {1, 3, 3, 1, 2, 0, 0}.
      int[] row = new int[7];
      row[0] = 1;
      row[1] = 3;
      row[2] = 3;
      row[3] = 1;
      row[4] = 2;
      piecesByPuzzle[0] = row;
      row = new int[6];
      row[0] = 1;
      row[3] = 2;
      row[4] = 2;
      row[5] = 1;
      piecesByPuzzle[1] = row;
      row = new int[3];
      // Row 2 becomes {12, 12, 0}.
      row[0] = 12;
      row[1] = 12;
      piecesByPuzzle[2] = row;
      row = new int[4];
      row[1] = 1;
      row[2] = 1;
      piecesByPuzzle[3] = row;
      piecesByPuzzle[4] = new int[] {
            3, 3, 5, 5, 7, 7
      };
      row = new int[5];
      row[0] = 1;
      row[2] = 1;
      row[4] = 3;
      piecesByPuzzle[5] = row;
      piecesByPuzzle[6] = new int[] {
            2, 5, 1, 12
      };
      // Twelve 3s; this is the longest row in the table.
      piecesByPuzzle[7] = new int[] {
            3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3
      };
      row = new int[11];
      row[1] = 3;
      row[2] = 5;
      row[3] = 2;
      // Row 8 becomes {0, 3, 5, 2, 14, 6, 3, 14, 2, 14, 0}. Its three 14s are the largest value in
      // any row.
      row[4] = 14;
      row[5] = 6;
      row[6] = 3;
      row[7] = 14;
      row[8] = 2;
      row[9] = 14;
      piecesByPuzzle[8] = row;
      piecesByPuzzle[9] = new int[] {
            12, 12, 5, 5, 6, 6, 7, 7
      };
      row = new int[7];
      row[2] = 1;
      row[3] = 1;
      row[4] = 7;
      row[5] = 7;
      piecesByPuzzle[10] = row;
      row = new int[4];
      row[1] = 12;
      row[2] = 3;
      row[3] = 3;
      piecesByPuzzle[11] = row;
      // Row 12 becomes {1, 2, 3, 0, 1, 5, 1, 0, 6}.
      row = new int[9];
      row[0] = 1;
      row[1] = 2;
      row[2] = 3;
      row[4] = 1;
      row[5] = 5;
      row[6] = 1;
      row[8] = 6;
      piecesByPuzzle[12] = row;
      row = new int[11];
      row[1] = 6;
      row[2] = 1;
      row[3] = 3;
      row[4] = 3;
      row[5] = 6;
      row[7] = 5;
      row[8] = 6;
      row[10] = 3;
      piecesByPuzzle[13] = row;
      row = new int[5];
      row[0] = 6;
      row[1] = 3;
      row[3] = 12;
      row[4] = 3;
      piecesByPuzzle[14] = row;
      return piecesByPuzzle;
   }

   /**
    * The score that opens the bonus stage in each of the 25 classic levels, rising by group
    * (-1 would mean no bonus stage).
    */
   int[] levelTargets = {
         500, 500, 500, 500, 500, 700, 700, 700, 700, 700, 1000, 1000, 1000, 1000, 1000,
         1200, 1200, 1200, 1200, 1200, 1500, 1500, 1500, 1500, 1500
   };
}
