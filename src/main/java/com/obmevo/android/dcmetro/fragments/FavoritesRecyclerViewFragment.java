/*
 * Shows the user's saved favorite stops as a list of bus-stop rows and rail-station rows that can
 * be reordered by dragging and deleted through a contextual action bar. Transit services arrive as
 * a JSON argument in onCreate. onCreateView loads favorites from the database and turns each into
 * a Stop. The static stops list is shared by the adapter, the static view holders and
 * deleteFavorite, and it must stay index-aligned with the favorites list. Taps go to the host
 * activity through the static OnStopSelectedListener, which onAttach sets. Moves and deletes are
 * written back to the database at once.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.database.DatabaseHelper;
import com.elsarel.transitapis.model.Favorite;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.transitservice.TransitService;
import com.obmevo.android.dcmetro.MainActivity;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.adapters.ItemTouchHelperAdapter;
import com.obmevo.android.dcmetro.adapters.ItemTouchHelperViewHolder;
import com.obmevo.android.dcmetro.adapters.OnStartDragListener;
import com.obmevo.android.dcmetro.adapters.SimpleItemTouchHelperCallback;
import com.obmevo.android.dcmetro.appsettings.AppSettingsFacade;
import com.obmevo.android.dcmetro.util.Analytics;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class FavoritesRecyclerViewFragment extends Fragment implements OnStartDragListener {

    private static final String TAG = "FavoritesRecycler";

    public final static String EXTRAS_TRANSITSERVICES = "EXTRAS_TRANSITSERVICES";
    /**
     * Static, so it outlives a single fragment instance and the static view holders can read it;
     * it keeps its last value when a later instance gets no arguments.
     */
    private static List<TransitService> transitServices;

    /**
     * The view types of the two kinds of row (0 is bus, 1 is rail).
     */
    private final int TYPE_BUS_STOP = 0;
    private final int TYPE_RAIL_STATION = 1;

    /**
     * Holds the favorites in the same order as stops, so index i in one list is the same item as
     * index i in the other; reorderAndSaveFavorites and deleteFavorite both depend on this.
     */
    List<Favorite> favorites;

    /**
     * Static and shared: the adapter is given this same list object, so swaps and removals made
     * anywhere are seen by the adapter, both holder types and deleteFavorite.
     */
    private static List<Stop> stops = new ArrayList<>();

    private ItemTouchHelper mItemTouchHelper;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private DatabaseHelper db;

    /**
     * Non-null only while the contextual action bar is showing; startActionMode checks it so only
     * one bar can be open at a time.
     */
    private ActionMode mActionMode;
    /**
     * The adapter position saved by the last long-press that opened the action bar; deleteFavorite
     * removes this index.
     */
    private int itemLongClicked;

    /**
     * Static so the static view holder classes can reach it; onAttach sets it from the host
     * activity.
     */
    static OnStopSelectedListener mCallback;

    /**
     * Callbacks the host activity must implement; bus rows call onStopSelected with a null id, and
     * rail rows call onStationSelected with a null extra.
     */
    public interface OnStopSelectedListener {
        void onStopSelected(TransitService transitService, Stop station, String id);

        void onStationSelected(String stationId, String stationName,
                               double latitude, double longitude,
                               String extra, String routeList,
                               String extraStation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A TypeToken is needed because the generic type ArrayList<TransitService> is erased
            // at runtime, so Gson could not tell the element type from the class alone.
            Type type = new TypeToken<ArrayList<TransitService>>() {
            }.getType();
            String addrTransitServices = bundle.getString(EXTRAS_TRANSITSERVICES);
            Gson gson = new Gson();
            transitServices = gson.fromJson(addrTransitServices, type);
            Log.d(TAG, transitServices.toString());
        }

        if(transitServices == null || transitServices.isEmpty()){
            try {
                throw new Exception("FavoritesRecyclerViewFragment must be initialized with TransitService(s)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycler_view_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The rows never change the RecyclerView's own size, so it can skip a full layout pass
        // when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        db = new DatabaseHelper(getActivity());
        favorites = db.getAllFavorites(null);
        Log.d(TAG,favorites.toString());

        // Clears the static list first because it persists across fragment instances; without
        // this, each new view would append a second copy of every favorite.
        stops.clear();
        // When the list is empty, the empty-state text is shown instead of the list, and the loop
        // below adds nothing.
        if (favorites == null || favorites.size() == 0) {
            //  will only be here if there are no favorites
            TextView empty = view.findViewById(R.id.empty_favorites_list);
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }
        // Each Favorite becomes a Stop in the same order, which creates the index alignment
        // between favorites and stops.
        for (Favorite f : favorites) {
            stops.add(f.toStop());
            //write each favorite back to the db
            db.updateFavorite(f);
        }

        adapter = new FavoritesAdapter(stops, this);
        recyclerView.setAdapter(adapter);
        // The touch helper callback sends drag moves to the adapter's onItemMove, through the
        // ItemTouchHelperAdapter interface.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        return view;
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            // Rebinds every row when the fragment returns to the foreground, so rows show the
            // current list contents.
            adapter.notifyDataSetChanged();
        }
        //  log firebase analytic event
        FirebaseUtil.logScreenView(FirebaseAnalytics.getInstance(this.getActivity()),this.getActivity(), "Favorites");
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnStopSelectedListener; the cast failure is rethrown with a
            // clearer message.
            mCallback = (OnStopSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStopSelectedListener");
        }
    }

    /**
     * Static nested class, so it uses the fragment's static stops, transitServices and mCallback
     * instead of an enclosing instance.
     */
    public static class BusStopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder  {
        public View v;
        public TextView textViewItem;
        public TextView textViewStopId;
        public TextView agencyTag;
        public ImageView handleView;

        public BusStopViewHolder(View v) {
            super(v);
            this.v = v;
            textViewItem = v.findViewById(R.id.itemName);
            textViewStopId = v.findViewById(R.id.itemSub);
            agencyTag = v.findViewById(R.id.itemAgency);
            handleView = v.findViewById(R.id.drag_handle);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Picks the first service whose agency API code matches the stop's agency, ignoring
            // case. A stop with no agency is treated as "wmata". If no service matches, nothing is
            // reported.
            int position = getPosition();
            for (TransitService s : transitServices) {
                String stopAgency = stops.get(position).getAgency() != null ? stops.get(position).getAgency().toLowerCase() : "wmata";
                if (stopAgency.equals(s.getAgencyApiCode().toLowerCase())) {
                    mCallback.onStopSelected(s, stops.get(position), null);
                    break;
                }
            }
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Rail rows have five color bars, line_color_0 to line_color_4, one for each line code that
     * onBindViewHolder recognizes.
     */
    public static class RailStationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchHelperViewHolder {
        public View v;
        public TextView textViewItem;
        public View line_color_0;
        public View line_color_1;
        public View line_color_2;
        public View line_color_3;
        public View line_color_4;
        public ImageView handleView;

        public RailStationViewHolder(View v) {
            super(v);
            this.v = v;
            textViewItem = v.findViewById(R.id.itemName);
            line_color_0 = v.findViewById(R.id.line_color_0);
            line_color_1 = v.findViewById(R.id.line_color_1);
            line_color_2 = v.findViewById(R.id.line_color_2);
            line_color_3 = v.findViewById(R.id.line_color_3);
            line_color_4 = v.findViewById(R.id.line_color_4);
            handleView = v.findViewById(R.id.drag_handle);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getPosition();
            // Passes the stop's id, name, coordinates, route list and extra station straight to
            // the host; the extra argument is always null here.
            mCallback.onStationSelected(stops.get(position).getId(),
                    stops.get(position).getName(),
                    stops.get(position).getLatitude(),
                    stops.get(position).getLongitude(),
                    null,
                    stops.get(position).getRouteList(),
                    stops.get(position).getExtraStation1());
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * Takes the fragment's static stops list in its constructor, so this field names the same
     * object and not a copy.
     */
    private class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

        private OnStartDragListener mDragStartListener;
        private List<Stop> stops = new ArrayList<>();

        public FavoritesAdapter(List<Stop> s, OnStartDragListener dragStartListener) {
            stops = s;
            mDragStartListener = dragStartListener;
        }

        @Override
        public int getItemCount() {
            return stops.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null type counts as a bus stop, and so does any type that is not "RAIL".
            if (stops.get(position).getType() == null || stops.get(position).getType().equalsIgnoreCase("BUS")) {
                return TYPE_BUS_STOP;
            } else if (stops.get(position).getType().equalsIgnoreCase("RAIL")){
                return TYPE_RAIL_STATION;
            } else {
                return TYPE_BUS_STOP;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_BUS_STOP:
                    View busStopView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_stop, parent, false);
                    return new BusStopViewHolder(busStopView);
                case TYPE_RAIL_STATION:
                    View railStationView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_favorite_train_station, parent, false);
                    return new RailStationViewHolder(railStationView);
                default:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_stop, parent, false);
                    return new BusStopViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Binding chooses the branch from the same type text as getItemViewType, so the holder
            // cast in each branch matches the holder type that was created.
            if ( stops.get(position).getType() == null || stops.get(position).getType().equalsIgnoreCase("BUS")) {
                TransitService t = null;
                // Finds the service that colors and labels the agency tag, with the same matching
                // and "wmata" default as BusStopViewHolder.onClick.
                for (TransitService s : transitServices) {
                    String stopAgency = stops.get(position).getAgency() != null ? stops.get(position).getAgency().toLowerCase() : "wmata";
                    if (stopAgency.equals(s.getAgencyApiCode().toLowerCase())) {
                        t = s;
                        Log.d(TAG, t.toString());
                        break;
                    }
                }

                BusStopViewHolder vh = (BusStopViewHolder) holder;
                // Formats the name for display; for example "FOO-BAR ST" becomes "foo - bar st"
                // and then "Foo - Bar St".
                vh.textViewItem.setText(WordUtils.capitalizeFully(stops.get(position).getName().replaceAll("-", " - ").toLowerCase()));
                // Shows the stop number if the stop has one; otherwise the stop id fills the
                // format string.
                vh.textViewStopId.setText(String.format(getResources().getString(R.string.bus_stop_with_hash_sign), stops.get(position).getStopNumber() == null ? stops.get(position).getId() : stops.get(position).getStopNumber()));

                vh.agencyTag.setVisibility(View.VISIBLE);
                ((GradientDrawable) vh.agencyTag.getBackground()).setColor(Color.parseColor(t.getAgencyPrimaryColorCode()));
                vh.agencyTag.setText(t.getAgency().toUpperCase());
                vh.agencyTag.setTextColor(Color.parseColor(t.getAgencySecondaryColorCode()));

                vh.handleView.setVisibility(View.VISIBLE);
                // mutate() gives this row its own drawable state, so the tint does not carry over
                // to other rows that use the same drawable resource.
                vh.handleView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.secondaryText), PorterDuff.Mode.MULTIPLY);
                vh.handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The drag starts as soon as the handle is pressed, with no long-press
                        // first. Returning false leaves the touch event free for other handlers.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            mDragStartListener.onStartDrag(holder);
                        }
                        return false;
                    }
                });

                vh.v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Uses the holder's current adapter position, not the bound position, so
                        // the right row is picked even after rows have moved since binding.
                        startActionMode(holder.getAdapterPosition());
                        return true;
                    }
                });
            } else if (stops.get(position).getType().equalsIgnoreCase("RAIL")) {
                List<String> routes = new ArrayList<String>();

                if (stops.get(position).getRouteList() != null) {
                    // Splits on commas and trims the spaces around them; for example "RD, BL"
                    // gives ["RD", "BL"].
                    routes = Arrays.asList(stops.get(position).getRouteList().split("\\s*,\\s*"));
                }

                RailStationViewHolder vh = (RailStationViewHolder) holder;
                vh.textViewItem.setText(WordUtils.capitalizeFully(stops.get(position).getName().replaceAll("-", " - ").toLowerCase()));
                vh.handleView.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.secondaryText), PorterDuff.Mode.MULTIPLY);
                vh.handleView.setVisibility(View.VISIBLE);
                vh.handleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            mDragStartListener.onStartDrag(holder);
                        }
                        return false;
                    }
                });

                // All five bars are hidden first because holders are recycled, and bars left on
                // from an earlier station would otherwise still show.
                vh.line_color_0.setVisibility(View.GONE);
                vh.line_color_1.setVisibility(View.GONE);
                vh.line_color_2.setVisibility(View.GONE);
                vh.line_color_3.setVisibility(View.GONE);
                vh.line_color_4.setVisibility(View.GONE);

                int counter = 0;

                // Each code uses the bar at its own index. Unknown codes leave their bar hidden
                // and still count toward the index, and codes after the fifth are ignored. For
                // example, "RD,XX,BL" shows red in bar 0, hides bar 1 and shows blue in bar 2.
                for (String s : routes) {
                    Integer color = null;
                    if(s.equalsIgnoreCase("GR")){
                        color =  R.color.metrogreen;
                    } else if (s.equalsIgnoreCase("BL")) {
                        color = R.color.metroblue;
                    } else if (s.equalsIgnoreCase("SV")) {
                        color = R.color.metrosilver;
                    } else if (s.equalsIgnoreCase("RD")) {
                        color = R.color.metrored;
                    } else if (s.equalsIgnoreCase("OR")) {
                        color = R.color.metroorange;
                    } else if (s.equalsIgnoreCase("YL")) {
                        color = R.color.metroyellow;
                    }

                    if(color != null){
                        if(counter == 0){
                            vh.line_color_0.setVisibility(View.VISIBLE);
                            ((GradientDrawable) vh.line_color_0.getBackground()).setColor(getResources().getColor(color));
                        } else if(counter == 1){
                            vh.line_color_1.setVisibility(View.VISIBLE);
                            ((GradientDrawable) vh.line_color_1.getBackground()).setColor(getResources().getColor(color));
                        } else if(counter == 2){
                            vh.line_color_2.setVisibility(View.VISIBLE);
                            ((GradientDrawable) vh.line_color_2.getBackground()).setColor(getResources().getColor(color));
                        } else if(counter == 3){
                            vh.line_color_3.setVisibility(View.VISIBLE);
                            ((GradientDrawable) vh.line_color_3.getBackground()).setColor(getResources().getColor(color));
                        } else if(counter == 4){
                            vh.line_color_4.setVisibility(View.VISIBLE);
                            ((GradientDrawable) vh.line_color_4.getBackground()).setColor(getResources().getColor(color));
                        }
                    }
                    counter++;
                }

                vh.v.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startActionMode(holder.getAdapterPosition());
                        return true;
                    }
                });
            }

        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swaps the two positions; for neighboring rows a swap is the same as moving one row
            // by one place.
            Collections.swap(stops, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // Makes the same swap on the favorites list and saves it, so the displayed order is
            // stored right away.
            reorderAndSaveFavorites(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
            //swipe to dismiss is not handled
        }
    }

    /**
     * Swaps favorites at the same indices as stops to keep the two lists aligned, then numbers the
     * sort order from 1. For example, [A, B, C] with start 0 and end 1 becomes [B, A, C] with B=1,
     * A=2 and C=3, and every favorite is written back.
     */
    public void reorderAndSaveFavorites(int start, int end) {

        Collections.swap(favorites, start, end);
        int counter = 0;
        for (Favorite f : favorites) {
            f.setSortOrder(++counter);
            db.updateFavorite(f);
        }
    }

    private void startActionMode(int pos) {
        // A long-press while the bar is already open does nothing, and itemLongClicked keeps the
        // first row chosen.
        if (mActionMode != null) {
            return;
        }
        itemLongClicked = pos;
        // Start the CAB using the ActionMode.Callback defined below
        mActionMode = ((MainActivity) getActivity()).startSupportActionMode(mActionModeCallback);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the handle's touch listener through OnStartDragListener; the helper then sends
        // moves to onItemMove.
        mItemTouchHelper.startDrag(viewHolder);
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.favorites_context_menu, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {

                case R.id.action_discard:
                    // The delete runs before finish(); finish then leads to onDestroyActionMode,
                    // which clears mActionMode so another long-press can open the bar.
                    deleteFavorite();
                    mode.finish(); // Action picked, so close the CAB
                    return true;

                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing this reopens startActionMode for the next long-press.
            mActionMode = null;
        }
    };

    private void deleteFavorite() {
        // The type and Stop are read first, because the removal below shifts the list and
        // itemLongClicked would then point to another row.
        String stopType = stops.get(itemLongClicked).getType();
        Stop deletedStop = stops.get(itemLongClicked);

        Log.i("Favorites", stops.get(itemLongClicked).getId());
        // The database row is removed by stop id, while the in-memory lists are removed by
        // position.
        db.deleteFavoriteByStopId(stops.get(itemLongClicked).getId());

        AppSettingsFacade.setUserSettings(this.getContext());

        //  log custom firebase event
        try {
            // Still reads from the list by position, which is valid here because the removal
            // happens later.
            Analytics.logEvent(this.getActivity(),
                    "ui_action",
                    "remove_favorite",
                    stops.get(itemLongClicked).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removes the same index from both lists so they stay aligned for later moves and deletes.
        stops.remove(itemLongClicked);
        favorites.remove(itemLongClicked);
        adapter.notifyDataSetChanged();
        try {
            // The type must match exactly, with case, to log a delete event here; a null or
            // different type logs nothing.
            if ("BUS".equals(stopType)) {
                FirebaseUtil.logFavoriteBusStopDeleted(FirebaseAnalytics.getInstance(this.getActivity()),
                        deletedStop.getId(),
                        deletedStop.getName());
            } else if ("RAIL".equals(stopType)) {
                FirebaseUtil.logFavoriteRailStopDeleted(FirebaseAnalytics.getInstance(this.getActivity()),
                        deletedStop.getId(),
                        deletedStop.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
