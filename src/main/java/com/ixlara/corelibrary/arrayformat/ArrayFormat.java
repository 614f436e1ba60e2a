/*
 * Formats any Java array, nested or not, as bracketed text by reading its runtime type from the
 * array's default toString. That string starts with one '[' per dimension and then a type letter.
 * getArrayDimension and getArrayComponentCode parse it, and appendArray uses both to pick the
 * matching Arrays.toString overload or to recurse one level down. toArrayString is the entry point
 * and owns the single StringBuilder that every recursive call appends to.
 */
package com.ixlara.corelibrary.arrayformat;

import java.util.Arrays;

public final class ArrayFormat {
    // Counts the leading '[' of the array's toString(), i.e. its number of dimensions.
    public static int getArrayDimension(Object array) {
        int dimension = 0;
        // Example: an int[][] prints as "[[I@" followed by a hash, so the loop stops at 'I' and
        // returns 2. The argument must be non-null, since toString is called on it.
        for (int i = 0; i < array.toString().length(); i++) {
            if (array.toString().charAt(i) == '[') {
                dimension++;
            } else {
                return dimension;
            }
        }
        return dimension;
    }

    // Returns the type code that follows the last '[' of the array's toString().
    public static char getArrayComponentCode(Object array) {
        if (isArray2(array)) {
            String text = array.toString();
            // The character after the last '[' is 'I' for "[[I@..." and 'L' for any object array
            // such as "[Ljava.lang.String;@...". A non-array gets char 0 instead.
            return text.substring(text.lastIndexOf("[") + 1, text.lastIndexOf("[") + 2).charAt(0);
        } else {
            return 0;
        }
    }

    public static boolean isArray2(Object array) {
        return array.getClass().isArray();
    }

    public static String toArrayString(Object array) {

        StringBuilder builder = new StringBuilder();
        appendArray(builder, array);
        return builder.toString();
    }

    private static void appendArray(StringBuilder builder, Object array) {
        if (isArray2(array)) {
            if (getArrayDimension(array) == 1) {
                // The type code decides which array cast is legal here; casting to the wrong
                // primitive array type would throw ClassCastException.
                switch (getArrayComponentCode(array)) {
                    case 'I':
                        builder.append(Arrays.toString((int[]) array));
                        break;
                    case 'D':
                        builder.append(Arrays.toString((double[]) array));
                        break;
                    case 'F':
                        builder.append(Arrays.toString((float[]) array));
                        break;
                    case 'Z':
                        builder.append(Arrays.toString((boolean[]) array));
                        break;
                    case 'J':
                        builder.append(Arrays.toString((long[]) array));
                        break;
                    case 'S':
                        builder.append(Arrays.toString((short[]) array));
                        break;
                    case 'B':
                        builder.append(Arrays.toString((byte[]) array));
                        break;
                    case 'L':
                        Object[] objects = (Object[]) array;
                        builder.append("[");
                        for (int i = 0; i < objects.length; ++i) {
                            builder.append(ObjectFormatter.format(objects[i]));
                            if (i != objects.length - 1) {
                                builder.append(",");
                            }
                        }
                        builder.append("]");
                        break;
                    case 'C':
                        builder.append(Arrays.toString((char[]) array));
                        break;
                    default:
                        builder.append(Arrays.toString((Object[]) array));
                        break;
                }
            } else {
                // An array of two or more dimensions holds arrays, so the cast to Object[] works
                // and each element recurses with one dimension fewer. Example: {{1,2},{3}} gives
                // "[[1, 2],[3]]", with ", " from Arrays.toString inside and a plain "," between
                // the inner arrays.
                Object[] objects = (Object[]) array;
                builder.append("[");
                for (int i = 0; i < objects.length; ++i) {
                    appendArray(builder, objects[i]);
                    if (i != objects.length - 1) {
                        builder.append(",");
                    }
                }
                builder.append("]");
            }
        } else {
            builder.append("not a array!!");
        }
    }


}
