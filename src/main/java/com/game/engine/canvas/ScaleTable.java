/*
 * Base class of BitmapCanvas holding a fixed int table filled once when the class loads. Entries
 * rise from 1144 at index 1 to 65536 at index 45, each step a little larger than the one before.
 */
package com.game.engine.canvas;

public abstract class ScaleTable {
    private static final int[] SCALE_TABLE;

    static {
        // Sized 46 so indices 0 to 45 are valid; index 0 is never assigned and stays 0.
        SCALE_TABLE = new int[46];
        SCALE_TABLE[1] = 1144;
        SCALE_TABLE[2] = 2289;
        SCALE_TABLE[3] = 3435;
        SCALE_TABLE[4] = 4583;
        SCALE_TABLE[5] = 5734;
        SCALE_TABLE[6] = 6888;
        SCALE_TABLE[7] = 8047;
        SCALE_TABLE[8] = 9210;
        SCALE_TABLE[9] = 10380;
        SCALE_TABLE[10] = 11556;
        SCALE_TABLE[11] = 12739;
        SCALE_TABLE[12] = 13930;
        SCALE_TABLE[13] = 15130;
        SCALE_TABLE[14] = 16340;
        SCALE_TABLE[15] = 17560;
        SCALE_TABLE[16] = 18792;
        SCALE_TABLE[17] = 20036;
        SCALE_TABLE[18] = 21294;
        SCALE_TABLE[19] = 22566;
        SCALE_TABLE[20] = 23853;
        SCALE_TABLE[21] = 25157;
        SCALE_TABLE[22] = 26478;
        SCALE_TABLE[23] = 27818;
        SCALE_TABLE[24] = 29179;
        SCALE_TABLE[25] = 30560;
        SCALE_TABLE[26] = 31964;
        SCALE_TABLE[27] = 33392;
        SCALE_TABLE[28] = 34846;
        SCALE_TABLE[29] = 36327;
        SCALE_TABLE[30] = 37837;
        SCALE_TABLE[31] = 39378;
        SCALE_TABLE[32] = 40951;
        SCALE_TABLE[33] = 42560;
        SCALE_TABLE[34] = 44205;
        SCALE_TABLE[35] = 45889;
        SCALE_TABLE[36] = 47615;
        SCALE_TABLE[37] = 49385;
        SCALE_TABLE[38] = 51202;
        SCALE_TABLE[39] = 53070;
        SCALE_TABLE[40] = 54991;
        SCALE_TABLE[41] = 56970;
        SCALE_TABLE[42] = 59009;
        SCALE_TABLE[43] = 61113;
        SCALE_TABLE[44] = 63287;
        SCALE_TABLE[45] = 65536;
    }
}
