// Stand-in for Google Mobile Ads' MediaView (play-services-ads, not served here): the place of a native ad's media;
// the plain ad has none, so it stays an empty frame.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
