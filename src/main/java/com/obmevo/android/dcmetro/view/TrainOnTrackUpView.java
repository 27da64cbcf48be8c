/*
 * Builds one train marker for the upward track layout from a WMATA train position. It inflates the
 * up layout into itself, colors the train image by line, and labels it with the train number, the
 * destination abbreviation and its boarding state.
 */
package com.obmevo.android.dcmetro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsarel.transitapis.model.wmata.WmataTrainPosition;
import com.obmevo.android.dcmetro.R;

public class TrainOnTrackUpView extends LinearLayout {

    private final String TAG = "TrainOnTrackUpView";

    private ImageView trainOnTrack;
    private TextView trainNumber;
    private TextView trainDetails;
    private TextView trainStatus;


    public TrainOnTrackUpView(Context context, WmataTrainPosition position, Boolean boarding) {
        super(context);

        // Inflating with this as the root makes the layout's views children of this view. The
        // lookups that follow depend on that.
        LayoutInflater.from(context).inflate(R.layout.train_on_track_up, this);

        trainOnTrack = findViewById(R.id.train_on_track_up_imageview);
        trainNumber = findViewById(R.id.train_number_textview);
        trainDetails = findViewById(R.id.train_details);
        trainStatus = findViewById(R.id.train_status);

        // Stays null unless one of the six codes below matches, ignoring case. For example, "OR"
        // or "or" both select orange.
        Integer color = null;
        if (position.getLineCode().equalsIgnoreCase("GR")) {
            color = R.color.metrogreen;
        } else if (position.getLineCode().equalsIgnoreCase("BL")) {
            color = R.color.metroblue;
        } else if (position.getLineCode().equalsIgnoreCase("SV")) {
            color = R.color.metrosilver;
        } else if (position.getLineCode().equalsIgnoreCase("RD")) {
            color = R.color.metrored;
        } else if (position.getLineCode().equalsIgnoreCase("OR")) {
            color = R.color.metroorange;
        } else if (position.getLineCode().equalsIgnoreCase("YL")) {
            color = R.color.metroyellow;
        }

        // The getColor call takes an int, so the line code must have matched above for this
        // unboxing to work.
        trainOnTrack.setColorFilter(context.getResources().getColor(color));
        trainNumber.setText("Train " + position.getTrainNumber());
        trainDetails.setText("To " + position.getDestinationStationAbbreviation());
        // The boarding flag must be non-null because it is unboxed in this test.
        if (boarding) {
            trainStatus.setText("Boarding");
        } else {
            trainStatus.setText("In Motion");
        }
    }
}
