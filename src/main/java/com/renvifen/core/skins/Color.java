/*
 * Holds one ARGB int, given directly or parsed from a color string by Android's Color.parseColor,
 * which throws IllegalArgumentException on unrecognised strings.
 */
package com.renvifen.core.skins;

/**
 * Parses a color hex string
 */
public class Color {

    private static final String TAG = Color.class.getCanonicalName();

    private int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    public Color(String colorString) {
        argb = parse(colorString);
    }

    public int getArgb() {
        return argb;
    }


    public static int parse(String colorString) {
        return android.graphics.Color.parseColor(colorString);
    }


}
