/*
 * Shows the rail lines as a list of colored rows and passes taps on a row or on the alerts menu
 * item to the hosting activity. Alerts are requested once each time the fragment attaches, and
 * their summed count drives a badge on the alerts item. Lines and line statuses are requested
 * again on every resume, each time with a new adapter. Loaded lines replace the contents of
 * trainLines, which the adapter reads directly, so row positions match that list.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import com.elsarel.transitapis.TransitApiService;
import com.elsarel.transitapis.model.TrainLine;
import com.elsarel.transitapis.model.TransitAlert;
import com.elsarel.transitapis.model.elsarel.DMLineStatusLine;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.model.firebase.safetrack.SafetrackItem;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.actionitembadge.library.ActionItemBadge;

import java.util.ArrayList;
import java.util.List;

public class TrainLineListFragment extends ListFragment implements TransitApiService.RailLinesListener,
        TransitApiService.AlertsListener, TransitApiService.LineStatusesListener {

    /**
     * These fields are static, so all instances share these texts, and every onCreate reloads them
     * from resources.
     */
    private static CharSequence LOADING_MESSAGE;
    private static CharSequence NO_DATA_FOUND;
    private static CharSequence ERROR_MESSAGE;

    // Container Activity must implement this interface
    public interface OnTrainLineSelectedListener {
        void onTrainLineSelected(String line); void onTrainAlertsSelected();
    }

    private VolleyAdapter adapter;

    OnTrainLineSelectedListener mCallback;

    private List<TrainLine> trainLines = new ArrayList<>();

    /**
     * Reset to 0 when alerts are requested, then raised by the size of each loaded alert list, so
     * answers from both alert requests add up.
     */
    private Integer alertBadgeCount;
    private SafetrackItem currentSafetrackItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOADING_MESSAGE = getResources().getString(R.string.loading);
        NO_DATA_FOUND = getResources().getString(R.string.no_data_found);
        ERROR_MESSAGE = getResources().getString(R.string.error_retrieving_data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnTrainLineSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnTrainLineSelectedListener");
        }
        // Alerts are fetched per attach rather than per resume, so their answers can arrive before
        // the view or the menu exists.
        getRailAlerts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked for this fragment, so neither the
        // menu nor its badge appears.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter = new VolleyAdapter();
        setListAdapter(adapter);
        getWmataRailLinesFromApi();
        getLineStatusFromApi();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        FirebaseUtil.logScreenView(firebaseAnalytics, getActivity(), "Rail Lines");
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i("Predictions", "onCreateOptionsMenu");
        inflater.inflate(R.menu.rail_specific, menu);

        // A badge is drawn only for a positive count. A count of 0 or null leaves the item with
        // its plain icon.
        if ((alertBadgeCount != null) && (alertBadgeCount > 0)) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_error_outline_white_36dp);
            ActionItemBadge.update(getActivity(), menu.findItem(R.id.action_show_alerts), drawable, ActionItemBadge.BadgeStyles.GREY, alertBadgeCount);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_show_alerts:
                mCallback.onTrainAlertsSelected();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //API section
    private void getWmataRailLinesFromApi() {
        setEmptyText(LOADING_MESSAGE);
        TransitApiService.getWmataRailLines(this, getContext(), "YOUR_API_KEY", true);
    }

    private void getLineStatusFromApi() {
        TransitApiService.getLineStatuses(this, getContext());
    }

    private void getRailAlerts() {
        alertBadgeCount = 0;
        TransitApiService.getDMMessages(this, getContext(), "rail");
        TransitApiService.getAlertsForWmataRail(this, getContext(), "YOUR_API_KEY", true);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRailLinesError(String error) {
        // The answer can come after the list's view is gone.
        if (getView() != null) {
            setEmptyText(ERROR_MESSAGE);
        }
    }

    @Override
    public void onRailLinesLoaded(List<TrainLine> trainLines) {
        // The old rows are dropped first, so repeated resumes don't duplicate them. A null answer
        // clears the rows, sets the no-data text and skips addAll.
        this.trainLines.clear();
        if ((trainLines == null) || (trainLines.size() == 0)) {
            setEmptyText(NO_DATA_FOUND);
        }
        if (trainLines != null) {
            this.trainLines.addAll(trainLines);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlertsError(String error) {
    }

    @Override
    public void onAlertsLoaded(List<TransitAlert> alerts) {
        alertBadgeCount = alertBadgeCount + alerts.size();
        if (getActivity() != null) {
            // Rebuilding the menu runs onCreateOptionsMenu again with the new count. getActivity
            // is null if the answer comes after the fragment has detached.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Notify the parent activity of selected item
        mCallback.onTrainLineSelected(trainLines.get(position).getCode());
    }

    @Override
    public void onLineStatusesError(String error) {

    }

    @Override
    public void onLineStatusesLoaded(List<DMLineStatusLine> lineStatuses) {
        Log.d("TrainListList", lineStatuses.toString());
    }

    //List view Section
    private class VolleyAdapter extends BaseAdapter {

        public VolleyAdapter() {
        }

        public int getCount() {
            return trainLines.size();
        }

        public Object getItem(int position) {
            return trainLines.get(position);
        }

        public long getItemId(int position) {
            return trainLines.get(position).hashCode();
        }

        public boolean isEnabled(int position) {
            return true;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated only when there is no view to recycle. A recycled view carries its
            // ViewHolder as its tag.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_train_line, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textViewItem = convertView.findViewById(R.id.itemName);
                viewHolder.colorbutton = convertView.findViewById(R.id.itemColorButton);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textViewItem.setText(((TrainLine) getItem(position)).getName());
            // mutate gives this row its own drawable state, so setting the color doesn't also
            // recolor other rows that share the drawable.
            GradientDrawable bgShape = (GradientDrawable) viewHolder.colorbutton.getBackground().mutate();
            // The color is stored without a leading '#', so a value such as 00FF00 becomes
            // "#00FF00". parseColor throws IllegalArgumentException for text it can't parse.
            bgShape.setColor(Color.parseColor("#" + ((TrainLine) getItem(position)).getColor()));

            return convertView;
        }
    }

    static class ViewHolder {
        View colorbutton;
        TextView textViewItem;
    }
}
