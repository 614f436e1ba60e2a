/*
 * Immutable RGB color. Each channel is masked to 0–255 when built, either from three separate ints
 * or from a packed 0xRRGGBB int. Equality compares the three channels, and the hash is the
 * repacked int.
 */
package com.ixlara.reader.guard;

public class ReaderColor {
    public final short red;
    public final short green;
    public final short blue;

    public ReaderColor(int red, int green, int blue) {
        this.red = (short)(red & 0xff);
        this.green = (short)(green & 0xff);
        this.blue = (short)(blue & 0xff);
    }

    public int toInt() {
        // Each channel is 0–255, so adding the shifted values packs them without overlap. For
        // example, (18, 52, 86) gives 0x123456.
        return (red << 16) + (green << 8) + blue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ReaderColor)) {
            return false;
        }
        final ReaderColor color = (ReaderColor)o;
        return color.red == red && color.green == green && color.blue == blue;
    }

    @Override
    public int hashCode() {
        return toInt();
    }

    @Override
    public String toString() {
        return "ReaderColor(" + red + ", " + green + ", " + blue + ")";
    }

    public ReaderColor(int rgb) {
        // The shifts and masks keep only bits 0–23, so an alpha byte in rgb is dropped.
        this.red = (short) (rgb >> 16 & 0xff);
        this.green = (short) (rgb >> 8 & 0xff);
        this.blue = (short) (rgb & 0xff);
    }
}
