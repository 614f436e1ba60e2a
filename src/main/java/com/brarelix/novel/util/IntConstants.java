/*
 * Holds two public static int codes, TYPE_ONE as 1 and TYPE_TWO as 2.
 */
package com.brarelix.novel.util;

public class IntConstants {


    public static int TYPE_ONE = 1;
    public static int TYPE_TWO = 2;

}
