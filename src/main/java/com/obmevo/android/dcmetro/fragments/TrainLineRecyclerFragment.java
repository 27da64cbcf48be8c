/*
 * Shows the rail lines as a list of cards. Each card has the line's colour, a count of the alerts
 * that name it, and the destination and frequency for both directions. Each onResume sends three
 * requests, for lines, line statuses and alerts, and the answers arrive through the listener
 * callbacks. Those callbacks store the data and call notifyDataSetChanged, so the rows re-bind
 * against the new data. The host activity must implement OnTrainLineSelectedListener. It handles
 * taps on a card, on a row's alert count and on the alerts menu item.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.model.TrainLine;
import com.elsarel.transitapis.model.TransitAlert;
import com.elsarel.transitapis.model.elsarel.DMLineStatusLine;
import com.elsarel.userinterface.base.BaseLocationAwareFragment;
import com.obmevo.android.dcmetro.R;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.actionitembadge.library.ActionItemBadge;

import java.util.ArrayList;
import java.util.List;

/*
This is for the Train Lines page. 
 */

public class TrainLineRecyclerFragment extends BaseLocationAwareFragment implements
        TransitApiService.RailLinesListener, TransitApiService.AlertsListener, TransitApiService.LineStatusesListener {

    private final String TAG = "TrainLineRecycler";
    /**
     * Set in onAttach from the host context. Card clicks, alert-count clicks and the menu item all
     * report through it.
     */
    OnTrainLineSelectedListener mCallback;
    /**
     * The fragment's own copy of the loaded lines. The adapter keeps a separate copy, so changes
     * here reach the list only through setModels.
     */
    private List<TrainLine> trainLines = new ArrayList<>();
    /**
     * Read directly by RailLineViewHolder.bind. A notifyDataSetChanged is enough to refresh the
     * per-row alert counts.
     */
    private List<TransitAlert> transitAlerts = new ArrayList<>();
    private List<DMLineStatusLine> lineStatuses = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated. The callbacks use it, so they assume the view already exists.
     */
    private RailLinesAdapter adapter;
    /**
     * Stays null until getRailAlerts first sets it to zero. onCreateOptionsMenu checks for null
     * before drawing the badge.
     */
    private Integer alertBadgeCount;

    private static CharSequence LOADING_MESSAGE;
    private static CharSequence NO_DATA_FOUND;

    // Container Activity must implement this interface
    public interface OnTrainLineSelectedListener {
        /**
         * Receives the TrainLine code of the tapped card.
         */
        public void onTrainLineSelected(String lineCode);

        /**
         * Fired both from the alerts menu item and from a row's alert count.
         */
        public void onTrainAlertsSelected();
    }

    /**
     * The alert lists from both requests in getRailAlerts are appended, not swapped in, so each
     * row counts the alerts from both sources.
     */
    @Override
    public void onAlertsLoaded(List<TransitAlert> transitAlerts) {
        this.transitAlerts.addAll(transitAlerts);
        Log.d("TrainLineRecycler", "transitAlerts set");
        Log.d("TrainLineRecycler", this.transitAlerts.toString());
        adapter.notifyDataSetChanged();

        // The badge and the per-row counts in bind add up every alert response since getRailAlerts
        // reset them. That includes both the rail messages request and the WMATA alerts request.
        alertBadgeCount += transitAlerts.size();
        if (getActivity() != null) {
            // Forces onCreateOptionsMenu to run again so the badge shows the new total.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onAlertsError(String errorMessage) {

    }

    /**
     * Replaces the whole list. bind reads it on every row, and a null list simply leaves the
     * status texts blank.
     */
    @Override
    public void onLineStatusesLoaded(List<DMLineStatusLine> lineStatuses) {
        this.lineStatuses = lineStatuses;
        adapter.notifyDataSetChanged();
        Log.d("TrainLineRecycler", lineStatuses.toString());


    }

    @Override
    public void onLineStatusesError(String errorMessage) {

    }

    /**
     * A null or empty response leaves the list empty, with no rows, rather than keeping the old
     * lines.
     */
    @Override
    public void onRailLinesLoaded(List<TrainLine> trainLines) {
        this.trainLines.clear();
        Log.d("TrainLineRecycler", this.trainLines.toString());

        if (trainLines == null || trainLines.size() == 0) {
            Log.d("TrainLineRecycler", "Rail Lines not returned from API");
        }

        if (trainLines != null) {
            this.trainLines.addAll(trainLines);
        }
        // The adapter copies the list it is given, so the new data must be handed over before the
        // notify call.
        adapter.setModels(this.trainLines);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRailLinesError(String errorMessage) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d("PerformanceMilestones", this.getClass().getName() + " onCreateView");
        View rootView = inflater.inflate(R.layout.rail_lines_recycler_fragment, parent, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        return rootView;
    }

    /**
     * Fails fast with a ClassCastException if the host does not implement the listener. Later
     * click handlers can then call mCallback without a check.
     */
    @Override
    public void onAttach(Context context) {
        Log.d("PerformanceMilestones", this.getClass().getName() + " onAttach");
        super.onAttach(context);
        try {
            mCallback = (TrainLineRecyclerFragment.OnTrainLineSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnRouteSelectedListener");
        }
    }

    /**
     * All three requests are sent again on every resume, so the list refreshes each time the
     * screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();

        getWmataRailLinesFromApi();
        getLineStatusFromApi();
        getRailAlerts();

        FirebaseUtil.logScreenView(FirebaseAnalytics.getInstance(getActivity()), getActivity(), "Rail Lines");

    }

    /**
     * The adapter starts from an empty list. Rows appear only once onRailLinesLoaded calls
     * setModels.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set this true to have getActivity().( ...).onCreateOptionsMenu(Menu ) recognized by this fragment
        setHasOptionsMenu(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        trainLines = new ArrayList<>();
        adapter = new RailLinesAdapter(getActivity(), trainLines);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The badge is drawn only when at least one alert has arrived. With a count of 0 or null, the
     * item keeps its plain menu icon.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("Predictions", "onCreateOptionsMenu");

        inflater.inflate(R.menu.rail_specific, menu);

        if (alertBadgeCount != null && alertBadgeCount > 0) {

            Drawable drawable = getResources().getDrawable(R.drawable.ic_error_outline_white_36dp);

            ActionItemBadge.update(getActivity(), menu.findItem(R.id.action_show_alerts),
                    drawable, ActionItemBadge.BadgeStyles.GREY, alertBadgeCount);

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The alert item is handed to the host activity, and the superclass still gets the event
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_show_alerts) {
            mCallback.onTrainAlertsSelected();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getWmataRailLinesFromApi() {
        TransitApiService.getWmataRailLines(this, getContext(), "YOUR_WMATA_API_KEY", true);
    }

    private void getLineStatusFromApi() {
        TransitApiService.getLineStatuses(this, getContext());
    }

    /**
     * The count and the list are reset before both requests go out. This way the two responses add
     * to zero instead of to totals left over from an earlier resume.
     */
    private void getRailAlerts() {
        alertBadgeCount = 0;
        transitAlerts = new ArrayList<>();

        TransitApiService.getDMMessages(this, getContext(), "rail");
        TransitApiService.getAlertsForWmataRail(this, getContext(), "YOUR_WMATA_API_KEY", true);
    }

    /**
     * Keeps its own copy of the lines, in the constructor and in setModels. Changes to the list
     * that was passed in do not reach it until setModels is called again.
     */
    public class RailLinesAdapter extends RecyclerView.Adapter<RailLineViewHolder> {

        private final LayoutInflater mInflater;
        private List<TrainLine> lines;

        public RailLinesAdapter(Context context, List<TrainLine> lines) {
            mInflater = LayoutInflater.from(context);
            this.lines = new ArrayList<>(lines);
        }

        @Override
        public RailLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_train_line, parent, false);
            return new RailLineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RailLineViewHolder holder, int position) {

            holder.bind(lines.get(position));

        }

        @Override
        public int getItemCount() {
            return lines.size();
        }

        /**
         * Does not notify the view. The caller must call notifyDataSetChanged afterwards, as
         * onRailLinesLoaded does.
         */
        public void setModels(List<TrainLine> models) {
            this.lines = new ArrayList<>(models);
        }
    }

    /**
     * An inner class, so bind reads the fragment's current transitAlerts, lineStatuses and
     * mCallback each time a row is bound.
     */
    public class RailLineViewHolder extends RecyclerView.ViewHolder {

        CardView lineCardView;
        TextView textViewItem;
        View colorbutton;
        TextView textLineStatusDirection0;
        TextView textLineStatusDirection1;
        CardView lineStatusCardView;
        LinearLayout lineAlertsCountLayout;
        TextView lineAlertsCountText;

        public RailLineViewHolder(View itemView) {
            super(itemView);

            lineCardView = itemView.findViewById(R.id.line_card_view);
            textViewItem = itemView.findViewById(R.id.itemName);
            colorbutton = itemView.findViewById(R.id.itemColorButton);
            textLineStatusDirection0 = itemView.findViewById(R.id.line_status_direction0);
            textLineStatusDirection1 = itemView.findViewById(R.id.line_status_direction1);
            lineStatusCardView = itemView.findViewById(R.id.line_status_card_view);
            lineAlertsCountLayout = itemView.findViewById(R.id.line_alert_view_group);
            lineAlertsCountText = itemView.findViewById(R.id.line_alert_count_text);

        }

        /**
         * Every view state is set on both branches, visible and invisible, and the texts are
         * cleared first. A recycled row therefore never shows the previous line's data.
         */
        public void bind(final TrainLine line) {
            lineCardView.setClickable(true);
            lineCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mCallback.onTrainLineSelected(line.getCode());
                }
            });

            // getColor must return a hex colour without the leading '#', because the code prepends
            // it before parsing. The dot colour is changed on a mutated copy of the drawable, so
            // other rows sharing that background are not recoloured.
            textViewItem.setText(line.getName());
            ((GradientDrawable) colorbutton.getBackground().mutate()).setColor(Color.parseColor("#" + line.getColor()));
            // A ratio of 0.7 toward white gives a light tint that is 70 percent white and 30
            // percent line colour.
            lineStatusCardView.setCardBackgroundColor(ColorUtils.blendARGB(Color.parseColor("#" + line.getColor()), Color.WHITE, 0.7f));

            // Counts every route entry that equals the line code, ignoring case. For example, two
            // alerts that each name the line once give "2 Alerts". An alert that lists the code
            // twice counts twice.
            Integer alertsForLine = 0;
            if (transitAlerts != null) {
                for (TransitAlert alert : transitAlerts) {
                    for (String affectedRoute : alert.getRoutesAffected()) {
                        if (affectedRoute.equalsIgnoreCase(line.getCode())) {
                            alertsForLine += 1;
                        }
                    }
                }
            } else {
                Log.d(TAG, "transitAlerts is null");
            }

            // With no alerts, the count area is made invisible and cannot be clicked. INVISIBLE
            // keeps its space in the layout, so the row height stays the same.
            if (alertsForLine == 0) {
                lineAlertsCountLayout.setVisibility(View.INVISIBLE);
                lineAlertsCountLayout.setOnClickListener(null);
                lineAlertsCountLayout.setClickable(false);
                Log.d(TAG, "alertsForLine is 0");
            } else {
                lineAlertsCountLayout.setVisibility(View.VISIBLE);
                // Adds the plural "s" only above one, so the text reads "1 Alert" or "3 Alerts".
                lineAlertsCountText.setText(alertsForLine + " Alert" + (alertsForLine > 1 ? "s" : ""));
                lineAlertsCountLayout.setClickable(true);
                lineAlertsCountLayout.setOnClickListener((View v) -> {
                    Log.d(TAG, "lineAlertsCountLayout onClick");

                    mCallback.onTrainAlertsSelected();
                });
            }

            // A recycled row must not keep another line's status.
            textLineStatusDirection0.setText("");
            textLineStatusDirection1.setText("");
            // If several status entries match, the last one wins, because each match overwrites
            // both texts.
            if (lineStatuses != null) {
                for (DMLineStatusLine status : lineStatuses) {
                    // Matches by first character only, ignoring case. For example, a status line
                    // named "Red" matches a line code starting with "r". Both strings must be
                    // non-empty for substring to work.
                    if (status.getLine().substring(0, 1).equalsIgnoreCase(line.getCode().substring(0, 1))) {
                        // Two long station names are shortened to fit. The frequency is rounded to
                        // whole minutes, so 7.6 becomes "8 min". A null frequency shows "unknown".
                        textLineStatusDirection0.setText(
                                status.getDirection0().getDestinationStation()
                                        .replace("Franconia-Springfield", "Franc-Springfld")
                                        .replace("Largo Town Center", "Largo Town C")
                                        + " - " + (status.getDirection0().getFrequency() != null ? (Math.round(status.getDirection0().getFrequency()) + " min") : "unknown"));
                        // Applies the same shortening and rounding as direction 0, this time to
                        // the opposite direction.
                        textLineStatusDirection1.setText(
                                status.getDirection1().getDestinationStation()
                                        .replace("Franconia-Springfield", "Franc-Springfld")
                                        .replace("Largo Town Center", "Largo Town C")
                                        + " - " + (status.getDirection1().getFrequency() != null ? (Math.round(status.getDirection1().getFrequency()) + " min") : "unknown"));
                    }
                }

            }
        }
    }
}
