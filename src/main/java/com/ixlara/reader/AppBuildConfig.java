/*
 * Holds the build's constants as fixed values: a release build that is not in debug mode,
 * identified by the reader package name.
 */
package com.ixlara.reader;

/**
 * Build configuration constants of the application.
 */
public final class AppBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixlara.reader";
    /**
     * Holds the same value as APPLICATION_ID.
     */
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.ixlara.reader";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
}
