/*
 * The two skin styles; SkinStyleUtil saves Dark as nightMode true.
 */
package com.ixlara.corelibrary.theme;

public enum SkinStyle {

    Dark,
    Light,

}
