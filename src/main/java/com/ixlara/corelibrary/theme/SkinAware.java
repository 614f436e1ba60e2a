/*
 * Interface for objects that take a SkinStyle to restyle themselves.
 */
package com.ixlara.corelibrary.theme;

public interface SkinAware {

    void setSkinStyle(SkinStyle skinStyle);

}
