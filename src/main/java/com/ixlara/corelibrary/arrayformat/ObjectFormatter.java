package com.ixlara.corelibrary.arrayformat;

/**
 * Turns one value into log text (arrays through ArrayFormat), and names the database file.
 */
public final class ObjectFormatter {
    private static final String SUFFIX = "record.db";

    /**
     * A null value gives the text "null" instead of throwing.
     */
    public static String format(Object object) {
        if (object == null) {
            return "null";
        }
        // Arrays need ArrayFormat, because Object.toString on an array gives only its type and
        // hash.
        if (ArrayFormat.isArray2(object)) {
            return ArrayFormat.toArrayString(object);
        }
        return object.toString();
    }

    /**
     * Suffix of the database file name ("brarelix_" + suffix).
     */
    public static String getSuffix() {
        return SUFFIX;
    }
}
