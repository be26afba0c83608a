/**
 * Constant lookup tables for any class that implements this interface, which can then read them
 * without qualification. None of the tables here is read or written by other code in this file,
 * and it holds no logic. The fields are final only as references, so an element changed at runtime
 * changes the value every reader sees.
 */
public interface GameData {
    /**
     * Seven rows of three ints. The first column holds only 0 to 3, and in every row the second
     * value is larger than the third, as in 250 against 125.
     */
    public static final int[][] weaponTable = {new int[]{0, 250, 125}, new int[]{1, 400, 150}, new int[]{0, 500, 175}, new int[]{0, 100, 50}, new int[]{2, 200, 85}, new int[]{1, 200, 130}, new int[]{3, 300, 125}};
    /**
     * Six names, so valid indices run from 0 to 5.
     */
    public static final String[] languageNames = new String[]{"English", "German", "Italian", "Spanish", "French", "Portuguese"};
    /**
     * offsetX and playerHitbox hold four entries each. playerHitbox is the ship's hit box: x and y
     * offsets from the ship's position, then width and height.
     */
    public static final byte[] offsetX = new byte[]{(byte) 4, (byte) 18, (byte) 33, (byte) 24};
    /**
     * With the ship at (x, y), the box spans x+6 to x+23 across and y+5 to y+26 down.
     */
    public static final byte[] playerHitbox = new byte[]{(byte) 6, (byte) 5, (byte) 17, (byte) 21};
    /**
     * This table and frameTable each have a single four-byte row, so only index 0 is valid for the
     * outer dimension.
     */
    public static final byte[][] sizeTable = new byte[][]{new byte[]{(byte) 30, (byte) 35, (byte) 64, (byte) 48}};
    public static final byte[][] frameTable = new byte[][]{new byte[]{(byte) 8, (byte) 9, (byte) 12, (byte) 11}};
    /**
     * Row lengths differ, from 2 entries in the last row to 13 in the sixth, so an index must be
     * checked against its own row. Rows one, two and four end in 0, and the largest value, 7000,
     * still fits in a short.
     */
    public static final short[][] speedTable = new short[][]{new short[]{(short) 100, (short) 200, (short) 0, (short) 0}, new short[]{(short) 175, (short) 300, (short) 500, (short) 0}, new short[]{(short) 100, (short) 155, (short) 175, (short) 200}, new short[]{(short) 50, (short) 85, (short) 125, (short) 0}, new short[]{(short) 40, (short) 90, (short) 150, (short) 220, (short) 300, (short) 390, (short) 490, (short) 600, (short) 720, (short) 850, (short) 550, (short) 750}, new short[]{(short) 200, (short) 400, (short) 550, (short) 700, (short) 800, (short) 900, (short) 1000, (short) 1100, (short) 1200, (short) 1300, (short) 1400, (short) 1600, (short) 7000}, new short[]{(short) 300, (short) 450}};
    /**
     * Three rows of four, with each column growing from row to row; for example, the third column
     * goes 25, 33, 45.
     */
    public static final short[][] shotTable = new short[][]{new short[]{(short) 10, (short) 9, (short) 25, (short) 24}, new short[]{(short) 14, (short) 10, (short) 33, (short) 34}, new short[]{(short) 20, (short) 16, (short) 45, (short) 43}};
    /**
     * Thirteen entries, several above 32767, the largest short, which is why this table is int
     * while its neighbours are short.
     */
    public static final int[] pointValues = new int[]{10000, 1000, 5000, 2500, 100, 1000, 15000, 3000, 50000, 150000, 75000, 100, 300};
    /**
     * Eight values that never rise from one index to the next, falling from 79 to 70.
     */
    public static final short[] angleTable = new short[]{(short) 79, (short) 77, (short) 77, (short) 74, (short) 72, (short) 72, (short) 71, (short) 70};
    /**
     * Three rows of four whose second value is 0 in every row.
     */
    public static final short[][] formationTable = new short[][]{new short[]{(short) 134, (short) 0, (short) 40, (short) 66}, new short[]{(short) 77, (short) 0, (short) 53, (short) 80}, new short[]{(short) 0, (short) 0, (short) 73, (short) 80}};
    /**
     * Five rows of six. Each row's first value is the previous row's first plus its third
     * (0+39=39, 39+51=90), so these pairs tile 0 to 292 without gaps; the last two values are
     * negative in every row.
     */
    public static final short[][] bossTable = new short[][]{new short[]{(short) 0, (short) 16, (short) 39, (short) 40, (short) -9, (short) -11}, new short[]{(short) 39, (short) 14, (short) 51, (short) 45, (short) -15, (short) -14}, new short[]{(short) 90, (short) 7, (short) 61, (short) 60, (short) -20, (short) -21}, new short[]{(short) 151, (short) 0, (short) 79, (short) 74, (short) -29, (short) -28}, new short[]{(short) 230, (short) 6, (short) 62, (short) 62, (short) -20, (short) -22}};
    /**
     * Twenty-two entries, including one negative and two zeros, so a reader cannot assume every
     * entry is positive.
     */
    public static final short[] pathOffsets = new short[]{(short) 30, (short) 52, (short) 31, (short) 54, (short) 30, (short) 32, (short) 68, (short) 81, (short) 32, (short) 32, (short) 30, (short) 31, (short) 46, (short) -2, (short) 45, (short) 32, (short) 31, (short) 0, (short) 22, (short) 80, (short) 31, (short) 0};
    /**
     * Thirty-two entries, all between 0 and 101.
     */
    public static final short[] pathData = new short[]{(short) 0, (short) 0, (short) 61, (short) 40, (short) 1, (short) 40, (short) 59, (short) 33, (short) 0, (short) 74, (short) 62, (short) 46, (short) 61, (short) 1, (short) 30, (short) 17, (short) 61, (short) 18, (short) 57, (short) 33, (short) 62, (short) 51, (short) 60, (short) 50, (short) 61, (short) 101, (short) 29, (short) 31, (short) 91, (short) 101, (short) 31, (short) 40};
    /**
     * Values repeat heavily, chiefly 800 and 5555; the smallest is 20, so no entry is zero or
     * negative.
     */
    public static final short[] delayTable = new short[]{(short) 200, (short) 800, (short) 240, (short) 30, (short) 800, (short) 80, (short) 5555, (short) 800, (short) 350, (short) 1000, (short) 5555, (short) 800, (short) 100, (short) 800, (short) 800, (short) 40, (short) 5555, (short) 800, (short) 80, (short) 5555, (short) 50, (short) 800, (short) 800, (short) 30, (short) 800, (short) 40, (short) 5555, (short) 800, (short) 800, (short) 5555, (short) 55, (short) 800, (short) 800, (short) 30, (short) 800, (short) 800, (short) 5555, (short) 800, (short) 800, (short) 5555, (short) 55, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 50, (short) 800, (short) 800, (short) 80, (short) 800, (short) 40, (short) 5555, (short) 800, (short) 800, (short) 5555, (short) 25, (short) 800, (short) 80, (short) 800, (short) 800, (short) 800, (short) 5555, (short) 800, (short) 30, (short) 5555, (short) 55, (short) 800, (short) 40, (short) 800, (short) 800, (short) 80, (short) 5555, (short) 800, (short) 30, (short) 5555, (short) 55, (short) 800, (short) 80, (short) 30, (short) 800, (short) 30, (short) 5555, (short) 800, (short) 240, (short) 5555, (short) 20, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 5555, (short) 800, (short) 800, (short) 800, (short) 800, (short) 800, (short) 5555, (short) 800, (short) 800, (short) 5555, (short) 55, (short) 800, (short) 30, (short) 800, (short) 800, (short) 40, (short) 5555, (short) 800, (short) 800, (short) 5555, (short) 55};
    /**
     * Ninety-one entries that never drop, from 0 at index 0 through 127 at index 30 and 181 at
     * index 45 to 256 at index 90; any index outside 0 to 90 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final short[] sineTable = new short[]{(short) 0, (short) 4, (short) 8, (short) 13, (short) 17, (short) 22, (short) 26, (short) 31, (short) 35, (short) 40, (short) 44, (short) 48, (short) 53, (short) 57, (short) 61, (short) 66, (short) 70, (short) 74, (short) 79, (short) 83, (short) 87, (short) 91, (short) 95, (short) 100, (short) 104, (short) 108, (short) 112, (short) 116, (short) 120, (short) 124, (short) 127, (short) 131, (short) 135, (short) 139, (short) 143, (short) 146, (short) 150, (short) 154, (short) 157, (short) 161, (short) 164, (short) 167, (short) 171, (short) 174, (short) 177, (short) 181, (short) 184, (short) 187, (short) 190, (short) 193, (short) 196, (short) 198, (short) 201, (short) 204, (short) 207, (short) 209, (short) 212, (short) 214, (short) 217, (short) 219, (short) 221, (short) 223, (short) 226, (short) 228, (short) 230, (short) 232, (short) 233, (short) 235, (short) 237, (short) 238, (short) 240, (short) 242, (short) 243, (short) 244, (short) 246, (short) 247, (short) 248, (short) 249, (short) 250, (short) 251, (short) 252, (short) 252, (short) 253, (short) 254, (short) 254, (short) 255, (short) 255, (short) 255, (short) 255, (short) 255, (short) 256};
}
