/*
 * Blends two colours channel by channel. Set both ends, then setShade(ratio) interpolates red,
 * green and blue linearly and keeps the result in shade; each setter returns this, so the calls
 * chain.
 */
package com.ixritor.appintro_package;

import android.graphics.Color;

/**
 * Mixes two colours: setShade(0) gives the first, setShade(1) the second.
 */
public class ColorShades {
    private int fromColor;
    private int toColor;
    private int shade;

    public ColorShades setFromColor(int fromColor) {
        this.fromColor = fromColor;
        return this;
    }

    public ColorShades setToColor(int toColor) {
        this.toColor = toColor;
        return this;
    }

    public ColorShades setShade(float ratio) {
        shade = Color.rgb(mix(Color.red(fromColor), Color.red(toColor), ratio),
                mix(Color.green(fromColor), Color.green(toColor), ratio),
                mix(Color.blue(fromColor), Color.blue(toColor), ratio));
        return this;
    }

    private static int mix(int from, int to, float ratio) {
        // Rounds to the nearest channel value: going from 0 to 255 at ratio 0.5 gives 127.5, which
        // rounds to 128. Alpha is not mixed, because Color.rgb makes the result opaque.
        return Math.round(from + (to - from) * ratio);
    }
}
