// Stand-in for com.amulyakhare.textdrawable.util.ColorGenerator (not served by any registry reachable
// here): picks a colour from a fixed material palette by the key's hash.
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb,
            0xff64b5f6, 0xff4db6ac, 0xff81c784, 0xffffb74d, 0xffa1887f});

    private final int[] mColors;

    private ColorGenerator(int[] colors) {
        mColors = colors;
    }

    public int getColor(Object key) {
        return mColors[Math.abs(key.hashCode() % mColors.length)];
    }
}
