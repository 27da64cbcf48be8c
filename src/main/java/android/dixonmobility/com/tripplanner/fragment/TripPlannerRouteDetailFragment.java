/*
 * Shows the details of one route: a list whose first row is a map of the route, then one row per
 * step of the route's first leg, then a footer with warnings and a disclaimer. setRouteOption
 * stores the route and attaches a new RouteOptionsAdapter, and onResume attaches a new one as
 * well. When the header row is built, its map view loads asynchronously and then calls redrawMap.
 * redrawMap draws coloured polylines and labelled markers through addIcon, which uses the shared
 * fragmentGoogleMap field, and then fits the camera. Tapping a step row sets lastTappedRouteStep
 * and redraws so the camera frames only that step; tapping the same row again clears the
 * selection.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.content.Context;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.models.googleDirections.Leg;
import android.dixonmobility.com.tripplanner.models.googleDirections.Route;
import android.dixonmobility.com.tripplanner.models.googleDirections.Step;
import android.dixonmobility.com.tripplanner.util.Display;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;

import java.util.List;

// Class contains fragment for RouteDetail MapView
public class TripPlannerRouteDetailFragment extends Fragment {
    private ListView directionsListView;
    /**
     * Null until setRouteOption runs; the adapter reports zero rows while it is null. Every reader
     * uses only the first leg, so a route passed in must have at least one leg.
     */
    private Route routeOption;
    private RouteOptionsAdapter adapter;
    /**
     * Kept from onCreate because the header MapView is created later, inside getView, and needs
     * this bundle for its own onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * The map from the most recent header's onMapReady. addIcon draws markers onto this field, and
     * the row click handler redraws it.
     */
    private GoogleMap fragmentGoogleMap;
    /**
     * Zero-based index of the selected step (list position minus one), or null when no step is
     * selected and the whole route is framed.
     */
    private Integer lastTappedRouteStep;
    /**
     * Copied from the route in setRouteOption and shown in the footer row.
     */
    private List<String> googleWarnings;
    /**
     * The map view of the newest header row, kept so the fragment's pause and destroy events can
     * be forwarded to it.
     */
    private MapView headerMapView;


    public TripPlannerRouteDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.savedInstanceState = savedInstanceState;

        //Initialize Google Maps
        MapsInitializer.initialize(getActivity());

        // Enables the onPrepareOptionsMenu callback below, which hides items of the host's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_trip_planner_route_details, container, false);

        directionsListView = rootview.findViewById(R.id.planner_directions_list);
        directionsListView.setDivider(null);
        // The empty view appears whenever the adapter count is zero, which covers both no route
        // yet and a route whose first leg has no steps.
        directionsListView.setEmptyView(rootview.findViewById(R.id.planner_no_results));

        directionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the map header, which does not select a step.
                if (position == 0)
                    return;

                // Reset highlighted step if clicked again
                if (lastTappedRouteStep != null && lastTappedRouteStep == position - 1) {
                    lastTappedRouteStep = null;
                    redrawMap(fragmentGoogleMap);
                    return;
                }

                lastTappedRouteStep = position - 1;
                redrawMap(fragmentGoogleMap);
            }
        });

        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The header map view exists only after the header row has been built, so the fragment may
        // be destroyed or paused without one.
        if (headerMapView != null) {
            headerMapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerMapView != null) {
            headerMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh adapter is attached on every resume so the list reflects the current
        // routeOption; its new header map replaces the one paused in onPause.
        adapter = new RouteOptionsAdapter();
        if (directionsListView != null) {
            directionsListView.setAdapter(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Draws every step of the first leg, but frames the camera on either the whole route or just
     * the selected step, depending on lastTappedRouteStep.
     */
    private void redrawMap(GoogleMap googleMap)
    {
        // A step tapped before the map is ready is drawn by onMapReady.
        if (googleMap == null)
            return;

        // This only logs; with no steps the loop below draws nothing and markerCount stays 0.
        if(routeOption.getLegs().get(0).getSteps().size()==0) {
            Log.d("TripPlannerDetails", "redraw: no steps");
        }

        // Clearing first removes earlier polylines and markers, so repeated redraws after taps do
        // not stack copies.
        googleMap.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Counts the points added to the bounds builder, not the markers drawn.
        // LatLngBounds.Builder.build throws if no point was included, so the camera step below is
        // guarded by this count.
        int markerCount = 0;

        IconGenerator iconFactory = new IconGenerator(getActivity());

        iconFactory.setTextAppearance(R.style.iconGenText);

        Integer stepCounter = 0;
        for (Step step : routeOption.getLegs().get(0).getSteps()) {

            // Include starting stop if No step is selected or this is the selected step
            if ( (lastTappedRouteStep == null) || (lastTappedRouteStep == stepCounter)) {
                Log.d("TripPlannerDetail", "redrawMap: We are including startLocation for step " + stepCounter);
                builder.include(new LatLng(step.getStartLocation().getLat(), step.getStartLocation().getLng()));
                markerCount++;
            }

            // Include ending stop if No step is selected and this is the last step on the route, or this is the selected step
            if (  ((stepCounter == (routeOption.getLegs().get(0).getSteps().size() - 1)) && (lastTappedRouteStep == null)) || (lastTappedRouteStep != null && lastTappedRouteStep == stepCounter)) {
                Log.d("TripPlannerDetail", "redrawMap: We are including endLocation for step" + stepCounter);
                builder.include(new LatLng(step.getEndLocation().getLat(), step.getEndLocation().getLng()));
                markerCount++;
            }


            int polylineColor;


            // Walking uses the walking colour and buses use the bus colour. Subway, train, rail,
            // tram and heavy-rail lines use the line's own colour string. Any other vehicle type,
            // or a colour string that cannot be parsed, falls back to the bus colour.
            if(step.getTravelMode().equalsIgnoreCase("walking"))
            {
                polylineColor = getResources().getColor(R.color.walking_color);
            }
            else{
                if(step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("bus"))
                {
                    polylineColor = getResources().getColor(R.color.bus_color);

                }
                else
                {
                    if(step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("SUBWAY")
                            || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAIN")
                            || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("RAIL")
                            || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("TRAM")
                            || step.getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("HEAVY_RAIL"))
                    {
                        try {
                            polylineColor = Color.parseColor(step.getTransitDetails().getLine().getColor());
                        }
                        catch (Exception e)
                        {
                            // Fallback color
                            polylineColor = getResources().getColor(R.color.bus_color);

                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Fallback color
                        polylineColor = getResources().getColor(R.color.bus_color);
                    }
                }
            }

            // Decodes the step's encoded polyline string into the points of its path.
            final List<LatLng> polylinePoints = PolyUtil.decode(step.getPolyline().getPoints());

            googleMap.addPolyline(new PolylineOptions()
                    .addAll(polylinePoints)
                    .color(polylineColor)
                    .width(24));

            // Only the marker colour changes here; step 0's polyline was already drawn in its
            // travel-mode colour, while its "Start" marker is green.
            if(stepCounter==0)
            {
                polylineColor = getResources().getColor(R.color.green);
            }

            iconFactory.setColor(polylineColor);

            // Step 0 is labelled "Start", and later steps are labelled by their index, such as "1"
            // and "2", at their start locations.
            addIcon(iconFactory, stepCounter == 0 ? "Start" : stepCounter.toString(), new LatLng(step.getStartLocation().getLat(), step.getStartLocation().getLng()));

            // Only the last step also gets a red "End" marker at its end location.
            if(stepCounter == routeOption.getLegs().get(0).getSteps().size() - 1) {
                iconFactory.setColor(Color.RED);
                addIcon(iconFactory, "End", new LatLng(step.getEndLocation().getLat(), step.getEndLocation().getLng()));
            }

            stepCounter++;
        }

        if (markerCount > 0) {
            // Passing an explicit width and height lets the update be built even before the map
            // view has been laid out. The bounds are fitted into the full screen width and a
            // 288dp-tall area, with 140 pixels of padding.
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(
                            builder.build(),
                            getResources().getDisplayMetrics().widthPixels,
                            (int)Display.convertDpToPixel(288, getActivity()), 140);

            // The first draw with no selection jumps straight to the route, while selecting a step
            // animates to it.
            if (lastTappedRouteStep == null)
                googleMap.moveCamera(cu);
            else
                googleMap.animateCamera(cu);
        }

        UiSettings mapSettings = googleMap.getUiSettings();
        // The header map is a static preview, so panning and zooming are turned off.
        mapSettings.setAllGesturesEnabled(false);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes marker taps, so the map does not run its default marker
                // behaviour.
                return true;
            }
        });
    }

    /**
     * The route must be non-null, because its toString is logged at once. If the view is not
     * created yet, the adapter is attached later by onResume.
     */
    public void setRouteOption(Route route)
    {
        this.routeOption = route;
        Log.d("TripPlannerDetails", routeOption.toString());

        adapter = new RouteOptionsAdapter();
        if (directionsListView != null) {
            directionsListView.setAdapter(adapter);
        }

        googleWarnings = routeOption.getWarnings();
    }

    /**
     * Rows are the map header, then one row per step of the first leg, then the footer. For
     * example, 3 steps give 5 rows: position 0 is the map, positions 1 to 3 are steps 0 to 2, and
     * position 4 is the footer.
     */
    private class RouteOptionsAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            if (routeOption == null)
                return 0;

            // With no steps, even the header and footer are dropped, so the list's empty view is
            // shown instead of an empty map.
            if (routeOption.getLegs().get(0).getSteps().isEmpty())
                return 0;
            else
                // Plus 2 for header and footer
                return routeOption.getLegs().get(0).getSteps().size() + 2;
        }

        @Override
        public Step getItem(int position) {
            // Header and footer rows have no step, so callers must not use getItem on them.
            if (position == 0 || position == getCount() - 1)
                return null;
            else
                return routeOption.getLegs().get(0).getSteps().get(position -1);
        }

        @Override
        public long getItemId(int position) {
            // Step rows use the step's hashCode as their id, and the header and footer both use 0.
            if (position == 0 || position == getCount() - 1)
                return 0;
            else
                return routeOption.getLegs().get(0).getSteps().get(position - 1).hashCode();
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = null;

            // The header is inflated fresh on every call and is never taken from convertView, so
            // each call starts a new getMapAsync; the map view it replaces is paused and destroyed.
            if(position == 0)
            {
                // Because the header is rebuilt on each call, every rebuild creates a new map, and
                // the map's bounds are recomputed when it becomes ready.
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                view = layoutInflater.inflate(R.layout.trip_planner_route_details_map_header, parent, false);
                final ViewHolderHeader viewHolderHeader = new ViewHolderHeader();

                viewHolderHeader.context = getActivity();
                viewHolderHeader.routeOption = routeOption;
                viewHolderHeader.mapView = view.findViewById(R.id.mapView);

                // The previous header's map view is shut down before the new one takes its place
                // in headerMapView, so only the newest map receives lifecycle events afterwards.
                if (headerMapView != null) {
                    headerMapView.onPause();
                    headerMapView.onDestroy();
                }
                headerMapView = viewHolderHeader.mapView;
                // A MapView needs onCreate, and then onResume, before it will load and draw a map.
                viewHolderHeader.mapView.onCreate(savedInstanceState);
                viewHolderHeader.mapView.onResume();

                viewHolderHeader.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {
                        viewHolderHeader.googleMap = googleMap;
                        // The map is stored in the shared field before redrawMap runs, because
                        // addIcon draws markers only through fragmentGoogleMap, not through the
                        // map passed in.
                        fragmentGoogleMap = viewHolderHeader.googleMap;
                        Log.d("TripPlannerDetails", "onMapReady");

                        redrawMap(viewHolderHeader.googleMap);
                    }
                });

                view.setTag(viewHolderHeader);
            }
            else if(position == getCount() - 1) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                        view = layoutInflater.inflate(R.layout.list_item_footer_lighttext, parent, false);
                ViewHolderFooter viewHolderItem = new ViewHolderFooter();
                viewHolderItem.textViewItem = view.findViewById(R.id.itemName);

                view.setTag(viewHolderItem);

                // Non-empty warnings are prepended, so they appear in reverse order. For example,
                // ["a", "", "b"] gives "b\na\n", followed by the disclaimer, which starts on its
                // own line.
                String tripWarnings = "";

                if (googleWarnings != null) {
                    for (String s : googleWarnings) {
                        if (s.isEmpty() == false)
                            tripWarnings = s + "\n" + tripWarnings;
                    }
                }

                viewHolderItem.textViewItem.setText(tripWarnings + getResources().getString(R.string.trip_planner_disclaimer));
            }
            else{
                Log.d("TripPlannerDebug", getItem(position).toString());
                // The list reports a single view type, so convertView may be a recycled header or
                // footer. Those are detected by their tag and replaced with a freshly inflated
                // step row.
                view = convertView;
                ViewHolder viewHolderItem;

                if (convertView == null || convertView.getTag() instanceof ViewHolderHeader || convertView.getTag() instanceof ViewHolderFooter) {
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    view = layoutInflater.inflate(R.layout.trip_planner_step_item, parent, false);
                    viewHolderItem = new ViewHolder();
                    viewHolderItem.textViewSub0 = view.findViewById(R.id.trip_planner_itemSub0);
                    viewHolderItem.textViewItem0 = view.findViewById(R.id.trip_planner_item0);
                    viewHolderItem.textViewSub1 = view.findViewById(R.id.trip_planner_itemSub1);
                    viewHolderItem.textViewItem1 = view.findViewById(R.id.trip_planner_item1);
                    viewHolderItem.lineConnectorView = view.findViewById(R.id.line_connector);
                    viewHolderItem.startPointImage = view.findViewById(R.id.trip_planner_start_point);
                    viewHolderItem.endPointImage = view.findViewById(R.id.trip_planner_end_point);
                    viewHolderItem.iconSoloImage = view.findViewById(R.id.trip_planner_center_solo_icon);
                    viewHolderItem.startTimeText = view.findViewById(R.id.trip_planner_step_time);
                    viewHolderItem.endTimeText = view.findViewById(R.id.trip_planner_step_end_time);

                    view.setTag(viewHolderItem);
                }
                else viewHolderItem = (ViewHolder) view.getTag();
                // Recycled rows keep the visibility of the step they last showed, so the time
                // texts are hidden first and shown again only for transit rows.
                viewHolderItem.startTimeText.setVisibility(View.GONE);
                viewHolderItem.endTimeText.setVisibility(View.GONE);

                // Position getCount()-2 is the last step. For example, with 3 steps, position 3 is
                // the last step. When that step is walking, it also gets the "Final Destination"
                // label.
                if((position == getCount()-2) && getItem(position).getTravelMode().equalsIgnoreCase("walking"))
                {
                    viewHolderItem.textViewSub0.setVisibility(View.VISIBLE);
                    viewHolderItem.textViewItem0.setVisibility(View.VISIBLE);
                    viewHolderItem.textViewSub1.setVisibility(View.GONE);
                    viewHolderItem.textViewItem1.setVisibility(View.GONE);
                    viewHolderItem.lineConnectorView.setVisibility(View.GONE);
                    viewHolderItem.startPointImage.setVisibility(View.GONE);
                    viewHolderItem.endPointImage.setVisibility(View.GONE);
                    viewHolderItem.iconSoloImage.setVisibility(View.VISIBLE);
                    viewHolderItem.iconSoloImage.setImageDrawable(getResources().getDrawable(R.drawable.walking));

                    viewHolderItem.textViewSub0.setText(getItem(position).getHtmlInstructions()+" ("+getItem(position).getDuration().getText()+")");
                    viewHolderItem.textViewItem0.setText("Final Destination");
                }
                else
                    {
                    if (getItem(position).getTravelMode().equalsIgnoreCase("walking")) {
                        viewHolderItem.textViewSub0.setVisibility(View.VISIBLE);
                        viewHolderItem.textViewItem0.setVisibility(View.GONE);
                        viewHolderItem.textViewSub1.setVisibility(View.GONE);
                        viewHolderItem.textViewItem1.setVisibility(View.GONE);
                        viewHolderItem.lineConnectorView.setVisibility(View.GONE);
                        viewHolderItem.startPointImage.setVisibility(View.GONE);
                        viewHolderItem.endPointImage.setVisibility(View.GONE);
                        viewHolderItem.iconSoloImage.setVisibility(View.VISIBLE);
                        viewHolderItem.iconSoloImage.setImageDrawable(getResources().getDrawable(R.drawable.walking));

                        viewHolderItem.textViewSub0.setText(getItem(position).getHtmlInstructions()+" ("+getItem(position).getDuration().getText()+")");
                    } else
                        {
                        // Only transit steps with a non-empty headsign get the two-stop layout
                        // with departure and arrival times. Other transit steps fall through to
                        // the plain-text layout at the end.
                        if (getItem(position).getTravelMode().equalsIgnoreCase("transit") && getItem(position).getTransitDetails().getHeadsign().isEmpty() == false) {
                            viewHolderItem.startTimeText.setVisibility(View.VISIBLE);
                            viewHolderItem.startTimeText.setText(getItem(position).getTransitDetails().getDepartureTime().getText());

                            viewHolderItem.endTimeText.setVisibility(View.VISIBLE);
                            viewHolderItem.endTimeText.setText(getItem(position).getTransitDetails().getArrivalTime().getText());

                            viewHolderItem.textViewSub0.setVisibility(View.VISIBLE);
                            viewHolderItem.textViewItem0.setVisibility(View.VISIBLE);
                            viewHolderItem.textViewSub1.setVisibility(View.VISIBLE);
                            viewHolderItem.textViewItem1.setVisibility(View.VISIBLE);
                            viewHolderItem.lineConnectorView.setVisibility(View.VISIBLE);
                            viewHolderItem.startPointImage.setVisibility(View.VISIBLE);
                            viewHolderItem.endPointImage.setVisibility(View.VISIBLE);
                            viewHolderItem.iconSoloImage.setVisibility(View.GONE);

                            viewHolderItem.textViewSub0.setText(getItem(position).getTransitDetails().getDepartureStop().getName());
                            // One stop reads "1 stop to", and more than one reads, for example, "3
                            // stops to".
                            viewHolderItem.textViewSub1.setText(getItem(position).getTransitDetails().getNumStops().toString() + (getItem(position).getTransitDetails().getNumStops() > 1 ? " stops to" : " stop to"));
                            viewHolderItem.textViewItem1.setText(getItem(position).getTransitDetails().getArrivalStop().getName());

                            // mutate gives this row its own drawable state, so setting the stroke
                            // colour does not change other rows that share the same background.
                            // The cast requires the layout's backgrounds to be GradientDrawables.
                            GradientDrawable startPoint = (GradientDrawable) viewHolderItem.startPointImage.getBackground().mutate();
                            GradientDrawable endPoint = (GradientDrawable) viewHolderItem.endPointImage.getBackground().mutate();
                            int strokeWidth = (int)Display.convertDpToPixel(4, getActivity());

                            // Bus rows use the fixed bus colour, and their label uses the line's
                            // short name, as in "Bus <short name> towards <headsign>", or "Bus
                            // towards <headsign>" when there is no short name.
                            if(getItem(position).getTransitDetails().getLine().getVehicle().getType().equalsIgnoreCase("bus"))
                            {
                                startPoint.setStroke(strokeWidth, getResources().getColor(R.color.bus_color));
                                endPoint.setStroke(strokeWidth, getResources().getColor(R.color.bus_color));

                                viewHolderItem.lineConnectorView.setBackgroundColor(getResources().getColor(R.color.bus_color));
                                viewHolderItem.textViewItem0.setText("Bus " + (getItem(position).getTransitDetails().getLine().getShortName() != null
                                        ? getItem(position).getTransitDetails().getLine().getShortName() + " towards " : "towards ") +
                                        getItem(position).getTransitDetails().getHeadsign());
                            }
                            else
                            {
                                // If the line colour cannot be parsed, the connector and circles
                                // keep whatever colours they already had, including colours from a
                                // recycled row.
                                try {
                                    viewHolderItem.lineConnectorView.setBackgroundColor(Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));
                                    startPoint.setStroke(strokeWidth, Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));
                                    endPoint.setStroke(strokeWidth, Color.parseColor(getItem(position).getTransitDetails().getLine().getColor()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Non-bus lines are labelled with the line's full name rather than
                                // its short name.
                                viewHolderItem.textViewItem0.setText((getItem(position).getTransitDetails().getLine().getName() != null ? getItem(position).getTransitDetails().getLine().getName() + " towards " : "towards ") +
                                        getItem(position).getTransitDetails().getHeadsign());
                            }
                        } else {
                            // Other travel modes, or transit steps without a headsign
                            viewHolderItem.textViewSub0.setVisibility(View.VISIBLE);
                            viewHolderItem.textViewItem0.setVisibility(View.GONE);
                            viewHolderItem.textViewSub1.setVisibility(View.GONE);
                            viewHolderItem.textViewItem1.setVisibility(View.GONE);
                            viewHolderItem.lineConnectorView.setVisibility(View.GONE);
                            viewHolderItem.startPointImage.setVisibility(View.GONE);
                            viewHolderItem.endPointImage.setVisibility(View.GONE);
                            viewHolderItem.iconSoloImage.setVisibility(View.GONE);

                            viewHolderItem.textViewSub0.setText(getItem(position).getHtmlInstructions());
                        }
                    }
                }
            }
            return view;
        }
    }
    /**
     * Tag of the header row: its map view and, once onMapReady has run, its map. The tag also lets
     * getView tell a recycled header from a step row.
     */
    static class ViewHolderHeader
    {
        MapView mapView;
        GoogleMap googleMap;
        Context context;
        Route routeOption;
    }

    /**
     * Tag of the footer row, which getView also uses to recognise a recycled footer.
     */
    static class ViewHolderFooter
    {
        TextView textViewItem;
    }

    /**
     * Caches a step row's child views, so a recycled row skips the findViewById calls when it is
     * rebound.
     */
    static class ViewHolder
    {
        TextView textViewSub0;
        TextView textViewItem0;
        TextView textViewSub1;
        TextView textViewItem1;
        View lineConnectorView;
        View startPointImage;
        View endPointImage;
        ImageView iconSoloImage;
        TextView startTimeText;
        TextView endTimeText;
    }

    /**
     * Does nothing until a header map has become ready. The icon generator's anchor places the
     * point of the label bubble on the given position.
     */
    private void addIcon(IconGenerator iconFactory, CharSequence text, LatLng position) {
        if(fragmentGoogleMap != null)
        {
            MarkerOptions markerOptions = new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text))).
                    position(position).
                    anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

            fragmentGoogleMap.addMarker(markerOptions);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Hide the first two menu items
        try {
            // getItem throws when the host menu has fewer items, and the catch below keeps that
            // from breaking menu preparation.
            menu.getItem(0).setVisible(false);

            menu.getItem(1).setVisible(false);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        super.onPrepareOptionsMenu(menu);
    }

}
