package com.obmevo.android.dcmetro.util;

import android.content.Context;
import android.graphics.Color;

import com.obmevo.android.dcmetro.R;

/**
 * Screen measures and colours shared by the screens.
 */
public class Display {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The colour with its alpha replaced by alpha (0..1).
     */
    public static int changeAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The colour resource of the bus agency at this position of the bus agencies (WMATA, then ART).
     */
    public static int getColorForBusAgency(Context context, int position) {
        return position == 0 ? R.color.metrored : R.color.metrogreen;
    }

    public static int getTextColorForBusAgency(Context context, int position) {
        return R.color.white;
    }
}
