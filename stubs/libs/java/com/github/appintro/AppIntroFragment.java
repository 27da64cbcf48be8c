// Stand-in for AppIntro 6's AppIntroFragment (com.github.appintro, not served here): a slide with a title, an image
// and a description on a background colour, built in code.
package com.github.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";
    private static final String ARG_IMAGE_DRAWABLE = "image_drawable";
    private static final String ARG_BACKGROUND_COLOR = "background_color";

    public static AppIntroFragment newInstance(CharSequence title, CharSequence description, int imageDrawable, int backgroundColor) {
        Bundle arguments = new Bundle();
        arguments.putCharSequence(ARG_TITLE, title);
        arguments.putCharSequence(ARG_DESCRIPTION, description);
        arguments.putInt(ARG_IMAGE_DRAWABLE, imageDrawable);
        arguments.putInt(ARG_BACKGROUND_COLOR, backgroundColor);
        AppIntroFragment fragment = new AppIntroFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        LinearLayout slide = new LinearLayout(getContext());
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER_HORIZONTAL);
        slide.setBackgroundColor(arguments.getInt(ARG_BACKGROUND_COLOR));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        slide.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getContext());
        title.setText(arguments.getCharSequence(ARG_TITLE));
        // In this stub the title and description are always white and have fixed sizes. AppIntro
        // 6's newInstance also takes colours for the title and the description, which this stub
        // has no way to set.
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setGravity(Gravity.CENTER);
        slide.addView(title);

        ImageView image = new ImageView(getContext());
        image.setImageResource(arguments.getInt(ARG_IMAGE_DRAWABLE));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        slide.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        TextView description = new TextView(getContext());
        description.setText(arguments.getCharSequence(ARG_DESCRIPTION));
        description.setTextColor(Color.WHITE);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        description.setGravity(Gravity.CENTER);
        slide.addView(description);
        return slide;
    }
}
