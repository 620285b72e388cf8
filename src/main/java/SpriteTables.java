/**
 * Holds constant lookup tables as interface fields, which Java makes public, static and final, so
 * any class can read them by name or by implementing the interface. Some tables are literals and
 * the rest are filled by the static builder methods below. The builders run in field order when
 * the interface is first initialized, and none of them reads another field, so that order carries
 * no dependency. Final fixes only each array reference; any code that reads an array can still
 * overwrite its elements. Slots that a builder never assigns keep Java's default of zero.
 */
public interface SpriteTables
{
	// 00: 0xff0000
	// 01: 0xffffff
	// 02: 0x00ff00
	// 03: 0xcaffff
	// 04: 0x00daff
	// 05: 0x000000 (left unset)
	// 06: 0x6666ff
	// 07: 0x0000ff
	// 08: 0xd69745
	// 09: 0x297b9c
	// 10: 0xc57b9c
	// 11: 0x665724
	// 12: 0x909a57
	// 13: 0x7e9bb3
	// 14: 0x9eb3c5
	// 15: 0x006599
	// 16: 0x666666
	// 17: 0xffff00
	// 18: 0x66ccff
	// 19: 0xa4e1ff
	// 20: 0xb9bca4
	// 21: 0x7d887d
	// 22: 0x656f65
	// 23: 0xdbe2db
	int[] colorPalette = buildColorPalette();

	/**
	 * Seven step counts; only the first entry is 2, the rest are 1.
	 */
	int[] stepCounts = {
		2, 1, 1, 1, 1, 1, 1
	};

	int[][] tripletsA = {
		{61, 44, 128},
		{62, 8, 128},
		{74, 56, 136},
		{66, 70, 148}
	};
	int[][] pairsA = {
		{60, 97},
		{130, 70},
		{155, 90}
	};
	int[][] offsetPairs = {
		{-30, 30},
		{-20, 25},
		{0, 0},
		{5, -20}
	};
	int[][] tripletsB = {
		{184, 104, 3},
		{368, 72, 2}
	};
	/**
	 * Holds the two rows of tripletsB with {304, 144, 2} inserted between them; in tripletsB,
	 * tripletsC and tripletsD the third value is always 2 or 3.
	 */
	int[][] tripletsC = {
		{184, 104, 3},
		{304, 144, 2},
		{368, 72, 2}
	};
	int[][] tripletsD = {
		{712, 192, 3},
		{784, 168, 2},
		{816, 168, 2},
		{896, 160, 2},
		{904, 224, 2}
	};

	int[][] regionsA = buildRegionsA();
	int[][] regionsB = buildRegionsB();
	/**
	 * Six consecutive values from 5 to 10, while glyphListB repeats 12 four times between 11 and
	 * 13.
	 */
	int[] glyphList = {
		5, 6, 7, 8, 9, 10
	};

	int[] glyphListB = {
		11, 12, 12, 12, 12, 13
	};
	int[] deltasA = buildDeltasA();
	int[] deltasB = buildDeltasB();
	int[] deltasC = buildDeltasC();

	int[] pathIndicesA = {
		34, 35, 35, 36, 34
	};

	/**
	 * deltasF takes its array from buildDeltasD, whose first slot is left at zero.
	 */
	int[] deltasF = buildDeltasD();

	int[] pathIndicesB = {
		71, 60, 78, 61
	};

	int[][] pointsA = {
		{10, 8},
		{34, 33},
		{35, 15},
		{13, 11}
	};

	int[][] pointsC = buildPointsA();
	int[][] pointsD = buildPointsB();
	int[][] pointsE = buildPointsC();
	int[][] pointsF = buildPointsD();

	int[][] pointsB = {
		{13, 12},
		{13, 3},
		{11, 8},
		{6, 4},
		{11, 12},
		{10, 8},
		{6, 6},
		{1, 12},
		{6, -5}
	};

	/**
	 * Five ascending values 23 to 25 apart, e.g. 49 - 25 = 24 and 97 - 74 = 23.
	 */
	int[] pathsString = {
		25, 49, 74, 97, 121
	};

	int[][] pointsG = buildPointsG();
	int[][] pointsH = buildPointsH();

	/**
	 * Five rows of differing length (7, 4, 2, 3 and 4 entries) whose values are only 4, 6 or 10.
	 */
	int[][] paletteIndexA = {
		{4, 10, 10, 10, 10, 10, 10},
		{10, 10, 10, 6},
		{10, 10},
		{10, 6, 6},
		{6, 10, 6, 10}
	};

	/**
	 * Every entry is a one-element array, so a value is read as spanListA[row][i][0]. Row lengths
	 * 8, 11, 9, 8 and 11 match spanListB, roundMaps and the rows from buildRoundStages. In rows 1
	 * to 4 each value lies between ten times the row number and that plus 4, e.g. row 2 holds only
	 * 21, 22 and 23.
	 */
	int[][][] spanListA = {
		{{2}, {2}, {3}, {2}, {1}, {4}, {5}, {1}},
		{{14}, {13}, {12}, {11}, {13}, {13}, {13}, {11}, {11}, {14}, {12}},
		{{21}, {22}, {23}, {21}, {23}, {21}, {23}, {22}, {21}},
		{{32}, {33}, {31}, {31}, {31}, {32}, {32}, {31}},
		{{41}, {43}, {41}, {41}, {41}, {41}, {41}, {43}, {43}, {42}, {42}}
	};
	/**
	 * Same shape as spanListA, but the values include negatives such as -1 and -32.
	 */
	int[][][] spanListB = {
		{{16}, {16}, {0}, {16}, {20}, {6}, {60}, {45}},
		{{82}, {11}, {15}, {12}, {18}, {62}, {-1}, {53}, {21}, {52}, {0}},
		{{11}, {47}, {5}, {6}, {55}, {0}, {39}, {24}, {1}},
		{{52}, {63}, {0}, {1}, {0}, {0}, {36}, {1}},
		{{18}, {78}, {58}, {-32}, {-8}, {71}, {18}, {25}, {55}, {8}, {8}}
	};

	/**
	 * Each entry equals the spanListA entry at the same position plus a constant for its row,
	 * 4100, 5113, 6126, 7140 and 8154 for rows 0 to 4, e.g. row 1 starts with 14 + 5113 = 5127.
	 */
	int[][][] roundMaps = {
		{{4102}, {4102}, {4103}, {4102}, {4101}, {4104}, {4105}, {4101}},
		{{5127}, {5126}, {5125}, {5124}, {5126}, {5126}, {5126}, {5124}, {5124}, {5127}, {5125}},
		{{6147}, {6148}, {6149}, {6147}, {6149}, {6147}, {6149}, {6148}, {6147}},
		{{7172}, {7173}, {7171}, {7171}, {7171}, {7172}, {7172}, {7171}},
		{{8195}, {8197}, {8195}, {8195}, {8195}, {8195}, {8195}, {8197}, {8197}, {8196}, {8196}}
	};

	int[][] roundStages = buildRoundStages();

	int[] deltaTable = buildDeltaTable();

	static int[] buildColorPalette()
	{
		int[] colors = new int[24];

		colors[0x00] = 0xff0000;
		colors[0x01] = 0xffffff;
		colors[0x02] = 0x00ff00;
		colors[0x03] = 0xcaffff;
		colors[0x04] = 0x00daff;
		colors[0x06] = 0x6666ff;
		colors[0x07] = 0x0000ff;
		colors[0x08] = 0xd69745;
		colors[0x09] = 0x297b9c;
		colors[0x0a] = 0xc57b9c;
		colors[0x0b] = 0x665724;
		colors[0x0c] = 0x909a57;
		colors[0x0d] = 0x7e9bb3;
		colors[0x0e] = 0x9eb3c5;
		colors[0x0f] = 0x006599;
		colors[0x10] = 0x666666;
		colors[0x11] = 0xffff00;
		colors[0x12] = 0x66ccff;
		colors[0x13] = 0xa4e1ff;
		colors[0x14] = 0xb9bca4;
		colors[0x15] = 0x7d887d;
		colors[0x16] = 0x656f65;
		colors[0x17] = 0xdbe2db;

		return colors;
	}

	/**
	 * Consecutive rows alternately keep the first or the second value, e.g. rows 0 and 1 share 27
	 * and rows 1 and 2 share 134. The fifth value depends only on the third: 4 gives 43, 5 gives
	 * 42, 6 gives 29 and 7 gives 26.
	 */
	static int[][] buildRegionsA()
	{
		int[][] regions = new int[12][];

		regions[0x00] = new int[] {27,  74, 4, 0, 43};
		regions[0x01] = new int[] {27, 134, 6, 1, 29};
		regions[0x02] = new int[] {76, 134, 6, 2, 29};
		regions[0x03] = new int[] {76, 159, 4, 3, 43};
		regions[0x04] = new int[] {13, 159, 5, 4, 42};
		regions[0x05] = new int[] {13, 121, 7, 5, 26};
		regions[0x06] = new int[] {101, 121, 6, 2, 29};
		regions[0x07] = new int[] {101, 161, 6, 1, 29};
		regions[0x08] = new int[] {160, 161, 7, 6, 26};
		regions[0x09] = new int[] {160, 152, 5, 7, 42};
		regions[0x0a] = new int[] {42, 152, 5, 4, 42};
		regions[0x0b] = new int[] {42, 74, 5, 7, 42};

		return regions;
	}

	/**
	 * Same layout as buildRegionsA: consecutive rows alternately share the second or first value,
	 * and the third fixes the fifth (0 to 36, 4 to 39, 5 to 38, 7 to 18).
	 */
	static int[][] buildRegionsB()
	{
		int[][] regions = new int[9][];

		regions[0x00] = new int[] {111, 91, 0, 8, 36};
		regions[0x01] = new int[] {89, 91, 4, 0, 39};
		regions[0x02] = new int[] {89, 162, 4, 3, 39};
		regions[0x03] = new int[] {32, 162, 5, 4, 38};
		regions[0x04] = new int[] {32, 112, 7, 5, 18};
		regions[0x05] = new int[] {100, 112, 7, 6, 18};
		regions[0x06] = new int[] {100, 102, 7, 5, 18};
		regions[0x07] = new int[] {162, 102, 7, 6, 18};
		regions[0x08] = new int[] {162, 91, 5, 7, 38};

		return regions;
	}

	/**
	 * Slot 0 is never set and stays zero, so the deltas read 0, 5, -1, -5, 7, -2.
	 */
	static int[] buildDeltasA()
	{
		int[] deltas = new int[6];

		deltas[0x01] = 5;
		deltas[0x02] = -1;
		deltas[0x03] = -5;
		deltas[0x04] = 7;
		deltas[0x05] = -2;

		return deltas;
	}

	static int[] buildDeltasB()
	{
		int[] deltas = new int[6];

		deltas[0x00] = -8;
		deltas[0x01] = 1;
		deltas[0x02] = 2;
		// Slot 3 is skipped and reads zero between two entries of 2.
		deltas[0x04] = 2;
		deltas[0x05] = 3;

		return deltas;
	}

	static int[] buildDeltasC()
	{
		int[] deltas = new int[6];

		deltas[0x01] = -26;
		deltas[0x02] = -11;
		deltas[0x03] = -5;
		deltas[0x04] = 7;
		deltas[0x05] = 35;

		return deltas;
	}

	static int[] buildDeltasD()
	{
		int[] deltas = new int[5];

		deltas[0x01] = 4;
		deltas[0x02] = 14;
		deltas[0x03] = 10;
		deltas[0x04] = -12;

		return deltas;
	}

	/**
	 * In each row exactly one of the first two values is nonzero. Rows 4 to 7 keep the sign and
	 * axis of rows 0 to 3 at a smaller size and swap the last two values, e.g. row 0 {8, 0, 12,
	 * 11} becomes row 4 {2, 0, 11, 12}.
	 */
	static int[][] buildPointsA()
	{
		int[][] points = new int[8][];

		points[0x00] = new int[] {8, 0, 12, 11};
		points[0x01] = new int[] {0, -8, 9, 8};
		points[0x02] = new int[] {-8, 0, 32, 33};
		points[0x03] = new int[] {0, 8, 14, 15};
		points[0x04] = new int[] {2, 0, 11, 12};
		points[0x05] = new int[] {0, -4, 8, 9};
		points[0x06] = new int[] {-4, 0, 33, 32};
		points[0x07] = new int[] {0, 2, 15, 14};

		return points;
	}

	/**
	 * In every row either the first and third values are equal or the second and fourth are, e.g.
	 * row 0 repeats 23 and row 1 repeats 0.
	 */
	static int[][] buildPointsB()
	{
		int[][] points = new int[4][];

		points[0x00] = new int[] {23, 4, 23, 18};
		points[0x01] = new int[] {4, 0, 18, 0};
		points[0x02] = new int[] {0, 4, 0, 18};
		points[0x03] = new int[] {4, 26, 18, 26};

		return points;
	}

	static int[][] buildPointsC()
	{
		int[][] points = new int[4][];

		points[0x00] = new int[] {0, 125, 59, 65};
		points[0x01] = new int[] {69, 88, 50, 22};
		points[0x02] = new int[] {52, 142, 72, 27};
		points[0x03] = new int[] {127, 74, 49, 94};

		return points;
	}

	static int[][] buildPointsD()
	{
		int[][] points = new int[5][];

		points[0x00] = new int[] {66, 0, 0};
		points[0x01] = new int[] {67, -18, 1};
		points[0x02] = new int[] {66, 9, -1};
		points[0x03] = new int[] {68, 18, -15};
		points[0x04] = new int[] {66, -18, 15};

		return points;
	}

	/**
	 * Same rows as buildPointsD except that each first value is 51 lower, e.g. 66 becomes 15 and
	 * 68 becomes 17.
	 */
	static int[][] buildPointsG()
	{
		int[][] points = new int[5][];

		points[0x00] = new int[] {15, 0, 0};
		points[0x01] = new int[] {16, -18, 1};
		points[0x02] = new int[] {15, 9, -1};
		points[0x03] = new int[] {17, 18, -15};
		points[0x04] = new int[] {15, -18, 15};

		return points;
	}

	/**
	 * Each row shares its first or second value with the row before, and the third value is always
	 * 0, 180 or 270.
	 */
	static int[][] buildPointsH()
	{
		int[][] points = new int[9][];

		points[0x00] = new int[] {156, 61, 180};
		points[0x01] = new int[] {148, 61, 270};
		points[0x02] = new int[] {148, 81, 180};
		points[0x03] = new int[] {92, 81, 270};
		points[0x04] = new int[] {92, 101, 0};
		points[0x05] = new int[] {120, 101, 270};
		points[0x06] = new int[] {120, 113, 270};
		points[0x07] = new int[] {120, 154, 180};
		points[0x08] = new int[] {48, 154, 180};

		return points;
	}

	/**
	 * The five rows hold 47 values that cover 0 to 46 exactly once each, and each row has the
	 * length of the matching row of spanListA.
	 */
	static int[][] buildRoundStages()
	{
		int[][] table = new int[5][];

		table[0x00] = new int[] {1, 2, 38, 39, 41, 4, 46, 40};
		table[0x01] = new int[] {30, 0, 18, 26, 27, 8, 29, 20, 17, 31, 16};
		table[0x02] = new int[] {23, 34, 32, 13, 28, 9, 11, 33, 10};
		table[0x03] = new int[] {5, 6, 3, 24, 14, 7, 37, 35};
		table[0x04] = new int[] {21, 36, 42, 15, 12, 19, 22, 45, 25, 44, 43};

		return table;
	}

	/**
	 * Covers indices 0 to 45. Unset slots such as 3, 4 and 8 stay zero, and most set slots hold
	 * -1. Positive values sit only at 9, 12, 20, 26, 28, 40, 44 and 45, e.g. table[0x2d] is 19.
	 */
	static int[] buildDeltaTable()
	{
		int[] table = new int[46];

		table[0x00] = -1;
		table[0x01] = -1;
		table[0x02] = -1;
		table[0x05] = -1;
		table[0x06] = -1;
		table[0x07] = -1;
		table[0x09] = 1;
		table[0x0a] = -1;
		table[0x0b] = -1;
		table[0x0c] = 5;
		table[0x0e] = -1;
		table[0x0f] = -1;
		table[0x11] = -1;
		table[0x12] = -1;
		table[0x13] = -1;
		table[0x14] = 5;
		table[0x16] = -1;
		table[0x17] = -1;
		table[0x18] = -1;
		table[0x1a] = 2;
		table[0x1b] = -1;
		table[0x1c] = 2;
		table[0x1d] = -1;
		table[0x20] = -1;
		table[0x22] = -1;
		table[0x24] = -1;
		table[0x27] = -1;
		table[0x28] = 7;
		table[0x29] = -1;
		table[0x2a] = -1;
		table[0x2b] = -1;
		table[0x2c] = 15;
		table[0x2d] = 19;

		return table;
	}
}
