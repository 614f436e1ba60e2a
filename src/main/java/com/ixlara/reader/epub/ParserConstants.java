/*
 * Byte-valued type codes shared through an interface, whose fields are implicitly public static
 * final; each value equals the number in its name, and 11 and 23 to 26 have no constant.
 */
package com.ixlara.reader.epub;

public interface ParserConstants {

    byte TYPE_31 = 31;
    byte TYPE_32 = 32;
    byte TYPE_33 = 33;
    byte TYPE_34 = 34;
    byte TYPE_35 = 35;
    byte TYPE_36 = 36;
    byte TYPE_37 = 37;

    byte TYPE_0 = 0;
    byte TYPE_1 = 1;
    byte TYPE_2 = 2;
    byte TYPE_3 = 3;
    byte TYPE_4 = 4;
    byte TYPE_5 = 5;
    byte TYPE_6 = 6;

    byte TYPE_7 = 7;
    byte TYPE_8 = 8;
    byte TYPE_9 = 9;
    byte TYPE_10 = 10;
    byte TYPE_12 = 12;
    byte TYPE_13 = 13;
    byte TYPE_14 = 14;
    byte TYPE_15 = 15;
    byte TYPE_16 = 16;
    byte TYPE_17 = 17;
    byte TYPE_18 = 18;
    byte TYPE_19 = 19;
    byte TYPE_20 = 20;
    byte TYPE_21 = 21;
    byte TYPE_22 = 22;

    byte TYPE_27 = 27;
    byte TYPE_28 = 28;
    byte TYPE_29 = 29;
    byte TYPE_30 = 30;
}
