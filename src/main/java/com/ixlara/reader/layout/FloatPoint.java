/*
 * Mutable pair of float coordinates; x and y are package-private, so other classes in this layout
 * package can change them without the setters.
 */
package com.ixlara.reader.layout;

public class FloatPoint {
    float x;
    float y;

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
