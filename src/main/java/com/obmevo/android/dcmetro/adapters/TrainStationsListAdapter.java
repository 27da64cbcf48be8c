package com.obmevo.android.dcmetro.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.model.Stop;
import com.obmevo.android.dcmetro.R;

import java.util.List;

/**
 * Shows a route's stops as a vertical list. Each row has up to five line-colour dots and connector
 * segments above and below.
 */
public class TrainStationsListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The route's line code, for example "RD". It is compared case-insensitively against the codes
     * below and sets the connector colour.
     */
    private final String routeId;
    // Views
    private static final int TRAIN_STATION_VIEW_TYPE = 0;
    private final Context mContext;
    private List<Object> mRecyclerViewItems;

    /**
     * Parameterized constructor
     * @param context:                  Context.
     * @param recyclerViewModels:       List of Stop objects.
     * @param routeId:                  Line code of the route.
     */
    public TrainStationsListAdapter(Context context, List<Object> recyclerViewModels, String routeId) {
        Log.d("TrainStationList", "route in adapter = " + routeId);
        this.mContext = context;
        mRecyclerViewItems = recyclerViewModels;
        this.routeId = routeId;
    }

    /**
     * Custom method to set adapter models.
     * @param recyclerViewModels        List of Stop objects.
     */
    public void setModels(List<Object> recyclerViewModels) {
        // This does not call notifyDataSetChanged, so the caller must notify the adapter after
        // replacing the list.
        mRecyclerViewItems = recyclerViewModels;
    }

    /**
     * Get the total number of items to display in the recycler view using the list size.
     */
    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }


    /**
     * Takes care of inflating list items and setting them to their appropriate view type.
     * Each view type is a custom layout XML file.
     * @param parent        Parent View from which we can get the context.
     * @param viewType      View type (basically a flag).
     * @return viewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            // Inflate TrainStationViewHolder
            case TRAIN_STATION_VIEW_TYPE:
                View viewTrainStation = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_train_station, parent, false);
                return new TrainStationViewHolder(viewTrainStation);

        }
        // getItemViewType only ever returns TRAIN_STATION_VIEW_TYPE, so this branch is reached
        // only for other view types.
        return null;
    }

    /**
     * Take the elements of a single item, and display the data from each item in the appropriate view.
     * @param holder        ViewHolder that contains our view.
     * @param position      Position at which we are binding data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every item in mRecyclerViewItems must be a Stop, because it is cast below without a
        // check.
        int itemViewType = getItemViewType(position);

        // If list item view type is a station
        if (itemViewType == TRAIN_STATION_VIEW_TYPE) {
            TrainStationViewHolder stationViewHolder = (TrainStationViewHolder) holder;

            // Station model.
            Stop stationModel = (Stop) mRecyclerViewItems.get(position);

            // Holders are recycled, so every dot and connector is hidden first and then shown
            // again only where this stop needs it.
            stationViewHolder.lineColor0.setVisibility(View.GONE);
            stationViewHolder.lineColor1.setVisibility(View.GONE);
            stationViewHolder.lineColor2.setVisibility(View.GONE);
            stationViewHolder.lineColor3.setVisibility(View.GONE);
            stationViewHolder.lineColor4.setVisibility(View.GONE);

            stationViewHolder.lineConnectorUp.setVisibility(View.INVISIBLE);
            stationViewHolder.lineConnectorDown.setVisibility(View.INVISIBLE);

            // Display text for station name.
            stationViewHolder.textViewItem.setText(stationModel.getName());
            // Resets the text to normal style, so that styling left from a recycled row does not
            // carry over.
            stationViewHolder.textViewItem.setTypeface(stationViewHolder.textViewItem.getTypeface(), Typeface.NORMAL);
            View[] lineColors = {stationViewHolder.lineColor0, stationViewHolder.lineColor1, stationViewHolder.lineColor2, stationViewHolder.lineColor3, stationViewHolder.lineColor4};

            // Displays line colors at the station or neighboring stations
            int colorCount  = 0;
            // Dots fill from slot 0 in the order of getStationLineList. There are only five slots,
            // so a stop may list at most five lines.
            for (String color: stationModel.getStationLineList()) {
                Integer stopBackgroundColor = null;
                lineColors[colorCount].setVisibility(View.VISIBLE);
                if (color.equalsIgnoreCase("GR")) {
                    stopBackgroundColor = R.color.metrogreen;
                } else if (color.equalsIgnoreCase("BL")) {
                    stopBackgroundColor = R.color.metroblue;
                } else if (color.equalsIgnoreCase("SV")) {
                    stopBackgroundColor = R.color.metrosilver;
                } else if (color.equalsIgnoreCase("RD")) {
                    stopBackgroundColor = R.color.metrored;
                } else if (color.equalsIgnoreCase("OR")) {
                    stopBackgroundColor = R.color.metroorange;
                } else if (color.equalsIgnoreCase("YL")) {
                    stopBackgroundColor = R.color.metroyellow;
                }
               ((GradientDrawable)lineColors[colorCount].getBackground().mutate()).setColor(mContext.getResources().getColor(stopBackgroundColor));
                colorCount++;
            }
            // Both connectors use the route's colour, not the stop's own lines, so the segments
            // join into one continuous line.
            Integer stopBackgroundColor = null;
            if (routeId.equalsIgnoreCase("GR")) {
                stopBackgroundColor = R.color.metrogreen;
            } else if (routeId.equalsIgnoreCase("BL")) {
                stopBackgroundColor = R.color.metroblue;
            } else if (routeId.equalsIgnoreCase("SV")) {
                stopBackgroundColor = R.color.metrosilver;
            } else if (routeId.equalsIgnoreCase("RD")) {
                stopBackgroundColor = R.color.metrored;
            } else if (routeId.equalsIgnoreCase("OR")) {
                stopBackgroundColor = R.color.metroorange;
            } else if (routeId.equalsIgnoreCase("YL")) {
                stopBackgroundColor = R.color.metroyellow;
            }
            // The first stop has no segment above it and the last has none below, so the line ends
            // at the terminals.
            if (position != 0) {

                stationViewHolder.lineConnectorUp.setVisibility(View.VISIBLE);
                stationViewHolder.lineConnectorUp.setBackgroundColor(mContext.getResources().getColor(stopBackgroundColor));

            }
            if (position != getItemCount() - 1) {

                stationViewHolder.lineConnectorDown.setVisibility(View.VISIBLE);
                stationViewHolder.lineConnectorDown.setBackgroundColor(mContext.getResources().getColor(stopBackgroundColor));
            }

        }
    }

    /**
     * Holds the station view elements.
     * extends RecyclerView.ViewHolder
     */
    public class TrainStationViewHolder extends RecyclerView.ViewHolder  {
        private TextView textViewItem;
        private View lineColor0;
        private View lineColor1;
        private View lineColor2;
        private View lineColor3;
        private View lineColor4;
        private View lineConnectorUp;
        private View lineConnectorDown;


        TrainStationViewHolder(View itemView) {
            super(itemView);

            textViewItem = itemView.findViewById(R.id.itemName);
            lineColor0 = itemView.findViewById(R.id.line_color_0);
            lineColor1 = itemView.findViewById(R.id.line_color_1);
            lineColor2 = itemView.findViewById(R.id.line_color_2);
            lineColor3 = itemView.findViewById(R.id.line_color_3);
            lineColor4 = itemView.findViewById(R.id.line_color_4);
            lineConnectorUp = itemView.findViewById(R.id.line_connector_up);
            lineConnectorDown = itemView.findViewById(R.id.line_connector_down);

        }
    }

    /**
     * Return item view type to return the proper item view in onCreateViewHolder.
     * Every item is a train station.
     * @param position: Index of the current object.
     * @return:         Object view type associated with a flag of type int.
     */
    @Override
    public int getItemViewType(int position) {
        return TRAIN_STATION_VIEW_TYPE;
    }

}
