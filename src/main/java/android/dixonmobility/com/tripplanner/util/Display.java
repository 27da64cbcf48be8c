package android.dixonmobility.com.tripplanner.util;

import android.content.Context;

/**
 * Screen measures of the trip planner screens.
 */
public class Display {

    public static float convertDpToPixel(int dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
