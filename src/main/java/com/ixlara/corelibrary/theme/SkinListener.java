/*
 * Interface with the same single method, taking a SkinStyle.
 */
package com.ixlara.corelibrary.theme;

public interface SkinListener {

    void setSkinStyle(SkinStyle skinStyle);

}
