/*
 * Static copy helpers for boolean, byte, char, int and String arrays: each allocates an array of
 * newLength and copies the first offset elements of original, leaving the rest at the type's
 * default (false, 0, '\0' or null).
 */
package com.ixlara.reader.epub;

public abstract class TagHandler {

    /**
     * Unlike Arrays.copyOf, the copied count is offset, not the shorter length; offset above
     * original.length or newLength makes arraycopy throw IndexOutOfBoundsException, and zero or
     * negative offsets copy nothing. For the int overload, {1,2,3} with offset 2 and newLength 5
     * gives {1,2,0,0,0}.
     */
    public static boolean[] copyOf(boolean[] original, int offset, int newLength) {
        boolean[] copy = new boolean[newLength];
        if (offset > 0) {
            System.arraycopy(original, 0, copy, 0, offset);
        }
        return copy;
    }

    public static byte[] copyOf(byte[] original, int offset, int newLength) {
        byte[] copy = new byte[newLength];
        if (offset > 0) {
            System.arraycopy(original, 0, copy, 0, offset);
        }
        return copy;
    }

    public static char[] copyOf(char[] original, int offset, int newLength) {
        char[] copy = new char[newLength];
        if (offset > 0) {
            System.arraycopy(original, 0, copy, 0, offset);
        }
        return copy;
    }

    public static int[] copyOf(int[] original, int offset, int newLength) {
        int[] copy = new int[newLength];
        if (offset > 0) {
            System.arraycopy(original, 0, copy, 0, offset);
        }
        return copy;
    }

    public static String[] copyOf(String[] original, int offset, int newLength) {
        String[] copy = new String[newLength];
        if (offset > 0) {
            System.arraycopy(original, 0, copy, 0, offset);
        }
        return copy;
    }
}
