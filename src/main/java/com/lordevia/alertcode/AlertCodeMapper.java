/*
 * Translates an integer alert code into a second integer code through one fixed switch table; the
 * class keeps no state and has only a static method. Each of the 38 listed codes, spread over
 * 102–127 and 201–241, maps to a different result between 100 and 139, so no two inputs share an
 * output. Any other input, including zero or negative values, yields -1, which lies outside that
 * range and lets callers tell a miss from a match.
 */
package com.lordevia.alertcode;

public final class AlertCodeMapper {

    /**
     * Callers should test for -1 before using the result. Example: 102 returns 116 and 240 returns
     * 123, while 103, which has no case, returns -1.
     */
    public static int toSoundCode(final int alertCode) {
        final int soundCode;
        // The table is not ordered by output: 201 gives 106 while 232 gives 100, so the result
        // cannot be computed arithmetically from the input and each new code needs its own case.
        switch (alertCode) {
            case 102:
                soundCode = 116;
                break;
            case 104:
                soundCode = 131;
                break;
            case 107:
                soundCode = 114;
                break;
            case 108:
                soundCode = 113;
                break;
            case 109:
                soundCode = 115;
                break;
            case 110:
                soundCode = 120;
                break;
            case 111:
                soundCode = 119;
                break;
            case 112:
                soundCode = 117;
                break;
            case 114:
                soundCode = 118;
                break;
            case 117:
                soundCode = 122;
                break;
            case 118:
                soundCode = 126;
                break;
            case 119:
                soundCode = 125;
                break;
            case 120:
                soundCode = 128;
                break;
            case 121:
                soundCode = 130;
                break;
            case 122:
                soundCode = 136;
                break;
            case 123:
                soundCode = 137;
                break;
            case 124:
                soundCode = 138;
                break;
            case 125:
                soundCode = 132;
                break;
            case 126:
                soundCode = 133;
                break;
            case 127:
                soundCode = 139;
                break;
            case 201:
                soundCode = 106;
                break;
            case 202:
                soundCode = 129;
                break;
            case 208:
                soundCode = 105;
                break;
            case 209:
                soundCode = 107;
                break;
            case 219:
                soundCode = 134;
                break;
            case 220:
                soundCode = 108;
                break;
            case 230:
                soundCode = 112;
                break;
            case 231:
                soundCode = 103;
                break;
            case 232:
                soundCode = 100;
                break;
            case 233:
                soundCode = 101;
                break;
            case 234:
                soundCode = 102;
                break;
            case 235:
                soundCode = 110;
                break;
            case 236:
                soundCode = 111;
                break;
            case 237:
                soundCode = 109;
                break;
            case 238:
                soundCode = 104;
                break;
            case 239:
                soundCode = 124;
                break;
            case 240:
                soundCode = 123;
                break;
            case 241:
                soundCode = 135;
                break;
            // Unlisted codes such as 101, 113 or 200 reach this branch.
            default:
                soundCode = -1;
                break;
        }
        return soundCode;
    }
}
