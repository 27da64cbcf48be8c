/*
 * Shows a zoomable rail system map, lets the user pick a station by tapping it or by searching for
 * it, and reports the pick to the host activity. Tap positions go from view coordinates to image
 * source coordinates, then into the fixed map space of the station table, where a tolerance box
 * chosen from the current zoom finds a station. Search picks and location updates go the other
 * way: a station's map point is converted to a source point, the view animates there, and a
 * pulsing marker is drawn over it. Scale and centre are kept in default SharedPreferences between
 * a tap and the next ready event. The host must implement OnStationSelectedListener, and
 * sharedPref is only set once onAttach has run.
 */
package com.elsarel.userinterface.systemmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.userinterface.R;
import com.elsarel.userinterface.base.BaseLocationAwareFragment;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;

import java.util.ArrayList;
import java.util.List;

public class RailMapFragment extends BaseLocationAwareFragment {

    /**
     * Set in onAttach from the host context and called from checkMapTouchForStation.
     */
    OnStationSelectedListener mCallback;

    private SubsamplingScaleImageView imageView;
    private SharedPreferences sharedPref;

    // pixel size of the system map image, the space of getAllStations' map coordinates
    protected int SYSTEM_MAP_WIDTH = 2448;
    protected int SYSTEM_MAP_HEIGHT = 2736;

    /**
     * Half-width of the square hit box around each station, in map units; it is multiplied by the
     * current scale and capped at maxTapBuffer.
     */
    private final int tapBuffer = 35;
    private final int maxTapBuffer = 35;

    /**
     * Scale used when no saved scale exists and for every zoom to a station; onLocationChanged
     * also compares against it to tell whether the map is still in its untouched state.
     */
    protected float defaultScale = 0.7f;
    /**
     * Passed to setMinimumDpi, which bounds how far the user can zoom in.
     */
    protected int minimumDpi = 350;

    /**
     * Built once in onCreate and read by the tap search, the nearest-station search and the
     * autocomplete presenter; list order decides which entry wins a tie.
     */
    List<Stop> stations;

    private Autocomplete stationAutocomplete;
    private EditText stationSearchField;
    /**
     * Extra plays of the marker animation after the first, so three plays in all.
     */
    private final int STATION_IDENTIFIER_ANIMATION_REPEAT = 2;
    /**
     * Counts the plays already repeated and returns to zero when the marker is hidden.
     */
    private int animationRepeatsExecuted = 0;
    private Location currentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so sharedPref is already set when it is used below.
        stations = getAllStations();

        // With the instance retained, onCreate does not run again when the activity is recreated,
        // so the keys stored by a tap are not cleared by that.
        setRetainInstance(true);

        // A new fragment starts with no stored view, so the first onReady uses the location zoom
        // or the defaults rather than a view saved by an earlier instance.
        sharedPref.edit().remove("MAP_SCALE").apply();
        sharedPref.edit().remove("MAP_CENTER_X").apply();
        sharedPref.edit().remove("MAP_CENTER_Y").apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rail_map, container, false);
        imageView = view.findViewById(R.id.rail_map);

        imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                Log.d(getClass().getSimpleName(), "onReady");
                // -100000 marks a missing MAP_CENTER_X. A known location with no saved centre
                // zooms to the nearest station; otherwise the saved scale and centre are used,
                // each falling back to defaultScale and the image middle.
                if (currentLocation != null && sharedPref.getFloat("MAP_CENTER_X", -100000) == -100000) {
                    zoomToNearestStation(currentLocation);
                } else {
                    // The middle is sWidth/2 and sHeight/2 in integer division, the same values
                    // that onLocationChanged compares against.
                    imageView.setScaleAndCenter(sharedPref.getFloat("MAP_SCALE", defaultScale), new PointF(sharedPref.getFloat("MAP_CENTER_X", imageView.getSWidth() / 2), sharedPref.getFloat("MAP_CENTER_Y", imageView.getSHeight() / 2 )));
                }
            }


            @Override
            public void onImageLoaded() {
                Log.d(getClass().getSimpleName(), "onImageLoaded");
            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });

        // These must be set before setImage, since onReady fires only after the image has loaded.
        imageView.setMinimumDpi(minimumDpi);
        imageView.setImage(ImageSource.resource(R.drawable.system_map));
        imageView.setPanLimit(3);

        // onSingleTapConfirmed fires only for a tap that did not become a double tap.
        final GestureDetector gestureDetector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // viewToSourceCoord needs a loaded image, so taps before onReady are
                        // ignored.
                        if (imageView.isReady()) {
                            PointF imageTouch = imageView.viewToSourceCoord(e.getX(), e.getY());
                            // The tap is converted from source pixels to the station table's map
                            // space before the hit test.
                            imageTouch = convertMapTouchToStationMapping(imageTouch);
                            checkMapTouchForStation(imageTouch, imageView);
                        }
                        return true;
                    }
                });

        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch event on the map is fed to the gesture detector, and its result is
                // returned as the listener's result.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });

        // setup station search field
        stationSearchField = view.findViewById(R.id.station_search_field);
        // Rounded white box with a thin grey border drawn behind the search field.
        GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setColor(Color.WHITE);
        shape.setStroke(2, Color.GRAY);
        stationSearchField.setBackground(shape);

        // Needs stationSearchField assigned above and stations from onCreate.
        setupUserAutocomplete();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a screen view each time the fragment resumes.
        FirebaseUtil.logScreenView(FirebaseAnalytics.getInstance(getActivity()), getActivity(), "Metro System Map");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set here instead of in onCreate because onCreate reads it to clear the stored view.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());

        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException.
            mCallback = (OnStationSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStationSelectedListener");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        Log.d(getClass().getSimpleName(), "Location changed");
        currentLocation = location; // in case location changed before map ready we absolutely cannot discard it.
        // Zooms only while the map is ready and still exactly at the default scale and image
        // middle, so a location fix never moves a map the user has panned, zoomed or restored. A
        // fix that arrives before the map is ready is kept in currentLocation for onReady.
        if ( imageView != null && imageView.isReady() && imageView.getScale() == defaultScale && imageView.getCenter().x == imageView.getSWidth() / 2 && imageView.getCenter().y == imageView.getSHeight() / 2) {
            Log.d(getClass().getSimpleName(), "Criteria met for closest station search.");
            zoomToNearestStation(location);
        } else {
            Log.d(getClass().getSimpleName(), "Criteria NOT met for closest station search.");
        }
    }

    /**
     * Linear scan for the smallest distanceTo. Because of the strict less-than, the earlier entry
     * wins a tie, so for a duplicated interchange such as Metro Center, A01 is chosen over C01.
     */
    private void zoomToNearestStation(Location location) {
        Log.d(getClass().getSimpleName(), "zoomToNearestStation");
        if (stations != null) {
            Stop closestStation = null;
            for (Stop station : stations) {
                if (closestStation == null || location.distanceTo(station.getLocation()) < location.distanceTo(closestStation.getLocation())) {
                    closestStation = station;
                }
            }
            // The nearest station is then passed to zoomToStation.
            Log.d(getClass().getSimpleName(), "Closest station is " + closestStation.getName());
            Log.d(getClass().getSimpleName(), "Center should be " + convertStationMappingToMapLocation(new PointF((float) closestStation.getSystemMapX(), (float) closestStation.getSystemMapY())).toString());

            zoomToStation(closestStation);
        }
    }

    /**
     * Animates to defaultScale centred on the station over 500 ms and cannot be interrupted by the
     * user. The marker is drawn only in onComplete, when the view has settled, so
     * sourceToViewCoord gives its final screen position.
     */
    private void zoomToStation(final Stop station) {
        Log.d(getClass().getSimpleName(), "zoomToStation");
        if (station != null) {
            imageView.animateScaleAndCenter(defaultScale, convertStationMappingToMapLocation(new PointF((float) station.getSystemMapX(), (float) station.getSystemMapY())))
                    .withOnAnimationEventListener(new SubsamplingScaleImageView.OnAnimationEventListener() {
                        @Override
                        public void onComplete() {
                            highlightStationOnMap(station);
                        }

                        @Override
                        public void onInterruptedByNewAnim() {

                        }

                        @Override
                        public void onInterruptedByUser() {

                        }
                    }).withDuration(500).withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD).withInterruptible(false).start();
        }
    }

    private void highlightStationOnMap(Stop station) {
        // Map space is converted to source pixels, and then below to view pixels at the current
        // scale and centre.
        PointF newPin  = convertStationMappingToMapLocation(new PointF((float) station.getSystemMapX(), (float) station.getSystemMapY()));
        PointF center = imageView.getCenter();

        Log.d(getClass().getSimpleName(), "Center is " + center.toString());
        Log.d(getClass().getSimpleName(), "Station is " + newPin.toString());
        Log.d(getClass().getSimpleName(), "Scale is " + imageView.getScale());

        // Determine the coordinates on the View for the pin
        newPin = imageView.sourceToViewCoord(newPin);

        Log.d(getClass().getSimpleName(), "View coordinates: " + newPin.toString());

        int left = (int) newPin.x;
        int top = (int) newPin.y;
        // The marker is 20 by 20 pixels. Subtracting half of that from each margin centres it on
        // the station, for example a view point of (540, 960) gives margins of (530, 950).
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(20,20);
        ImageView identifierImage = new ImageView(this.getContext());
        identifierImage.setImageDrawable(getResources().getDrawable(R.drawable.map_circle_indictor));
        // This requires the fragment's root view to be a RelativeLayout.
        RelativeLayout frame = (RelativeLayout) getView();
        layoutParams.leftMargin = left - 20/2;
        layoutParams.topMargin = top - 20/2;
        // A new marker view is added on each highlight; scaleUpAndHideImage sets it to GONE once
        // it has played.
        frame.addView(identifierImage, layoutParams);
        identifierImage.bringToFront();

        scaleUpAndHideImage(identifierImage);
    }

    /**
     * Hit test in map space. Each station claims a square of 2 × buffer around its map point, and
     * the first station in list order whose square holds the tap is chosen. The buffer is 35 ×
     * scale, capped at 35: at scale 0.7 it is 24.5, and at scale 2.0 it would be 70, so it is
     * capped. Returns null when no square matches, and in that case nothing is stored or reported.
     */
    private Stop checkMapTouchForStation(PointF tap, SubsamplingScaleImageView imageView) {

        double currentScaledBuffer = tapBuffer * imageView.getScale();
        if (currentScaledBuffer > maxTapBuffer) currentScaledBuffer = maxTapBuffer;

        Stop station = null;
        for (Stop aStop : stations) {
            // Bounds are inclusive, so a tap exactly on an edge counts as a hit.
            if (tap.x >= aStop.getSystemMapX() - currentScaledBuffer && tap.x <= aStop.getSystemMapX() + currentScaledBuffer && tap.y >= aStop.getSystemMapY() - currentScaledBuffer && tap.y <= aStop.getSystemMapY() + currentScaledBuffer) {
                station = aStop;
                // special handling for interchange stations like Metro Center -- set the 2nd ID
                for (Stop aSecondStop : stations) {
                    if (station.getName().equals(aSecondStop.getName()) && !station.getId().equals(aSecondStop.getId())) {
                        station.setExtraStation1(aSecondStop.getId());
                        break;
                    }
                }
                break;
            }
        }
        if (station != null) {
            Log.d(getClass().getSimpleName(), station.toString());

            // store map center
            sharedPref.edit().putFloat("MAP_SCALE", imageView.getScale()).apply();
            sharedPref.edit().putFloat("MAP_CENTER_X", imageView.getCenter().x).apply();
            sharedPref.edit().putFloat("MAP_CENTER_Y", imageView.getCenter().y).apply();

            // The url argument is always null from this fragment, and the route list is whatever
            // the Stop already holds, because createStation does not set it.
            mCallback.onStationSelected(station.getId(), station.getName(), station.getLatitude(), station.getLongitude(), null, station.getRouteList(), station.getExtraStation1());

        }
        return station;
    }

    /**
     * Connects the search field to a StationPresenter over the same station list, with a popup
     * elevation of 6 and a white background. Choosing a suggestion writes its name into the query,
     * hides the keyboard, clears the field and runs the same zoom-and-highlight path as a location
     * fix.
     */
    private void setupUserAutocomplete() {
        Drawable background = new ColorDrawable(Color.WHITE);
        StationPresenter presenter = new StationPresenter(getContext(), stations);
        AutocompleteCallback<Stop> callback = new AutocompleteCallback<Stop>() {
            @Override
            public boolean onPopupItemClicked(Editable editable, Stop item) {
                // Replace the editable query with the station name
                editable.clear();
                editable.append(item.getName());

                hideKeyboard(stationSearchField);
                stationSearchField.setText("");

                // zoom map to station
                zoomToStation(item);

                return true;
            }

            @Override
            public void onPopupVisibilityChanged(boolean shown) {

            }
        };
        stationAutocomplete = Autocomplete.<Stop>on(stationSearchField)
                .with(6f)
                .with(background)
                .with(presenter)
                .with(callback)
                .build();

    }

    /**
     * One 2500 ms pass: the marker grows from 0 to 20 times its size about the pivot point (10,
     * 10), which is the middle of the 20-pixel view. Its alpha rises from 0 to 1 over the first
     * 1250 ms and falls from 1 to 0 over the second 1250 ms. The whole set shares one accelerating
     * interpolator.
     */
    private void scaleUpAndHideImage(final ImageView img) {
        final AnimationSet s = new AnimationSet(true);
        s.setInterpolator(new AccelerateInterpolator());

        final Animation scale = new ScaleAnimation(0, 20, 0, 20,
                ScaleAnimation.ABSOLUTE, 10,
                ScaleAnimation.ABSOLUTE, 10);
        scale.setDuration(2500);
        s.addAnimation(scale);


        final Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1250);
        scale.setFillAfter(true);
        s.addAnimation(animation);

        // Set Animation to disappear
        final Animation animationDisappear = new AlphaAnimation(1.0f, 0.0f);
        animationDisappear.setDuration(1250);
        animationDisappear.setStartOffset(1250);
        s.addAnimation(animationDisappear);

        s.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(getClass().getSimpleName(),"animationRepeatsExecuted " + animationRepeatsExecuted);
                // The set plays once plus STATION_IDENTIFIER_ANIMATION_REPEAT repeats, three times
                // in all. The view is then hidden and the counter is reset for the next highlight.
                // The counter is a fragment field, so it is shared by all indicators.
                if (animationRepeatsExecuted < STATION_IDENTIFIER_ANIMATION_REPEAT) {
                    animationRepeatsExecuted++;
                    // Restarts the same AnimationSet object, so the listener stays bound until the
                    // final play.
                    img.startAnimation(s); // Start animation again
                } else {
                    s.setAnimationListener(null); // Unbind the listener
                    s.cancel();
                    img.setVisibility(View.GONE); // Finally vanish the view
                    animationRepeatsExecuted = 0;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        img.startAnimation(s); // Start animation first time
    }

    /**
     * Implemented by the host activity. extraStation1 holds the other id of an interchange, or
     * whatever the Stop held before when the station has no twin.
     */
    public interface OnStationSelectedListener {
        public void onStationSelected(String id, String name, double latitude, double longitude, String url, String routes, String extraStation1);
    }

    /**
     * Scales a source pixel point into the fixed SYSTEM_MAP_WIDTH × SYSTEM_MAP_HEIGHT space by
     * ratio. If the source were 4896 pixels wide, x = 2572 would become 2572 / 4896 × 2448 = 1286.
     * When the source has exactly those dimensions, the point is unchanged.
     */
    private PointF convertMapTouchToStationMapping(PointF pointFromMapTouch) {

        // Determine horizontal  coordinate on static DC map
        float stationX = (pointFromMapTouch.x / imageView.getSWidth()) * SYSTEM_MAP_WIDTH;

        // Determine the vertical coordinate on static DC map
        float stationY = (pointFromMapTouch.y / imageView.getSHeight()) * SYSTEM_MAP_HEIGHT;

        return new PointF(stationX, stationY);

    }

    /**
     * Inverse of convertMapTouchToStationMapping. With a 4896-wide source, map x 1286 becomes
     * 2572. It needs a loaded image, because getSWidth and getSHeight are zero before that.
     */
    private PointF convertStationMappingToMapLocation(PointF pointFromStationMapTouch) {

        // Determine horizontal  coordinate on static DC map
        float locX = (pointFromStationMapTouch.x / SYSTEM_MAP_WIDTH) * imageView.getSWidth();

        // Determine the vertical coordinate on static DC map
        float locY = (pointFromStationMapTouch.y / SYSTEM_MAP_HEIGHT) * imageView.getSHeight();

        return new PointF(locX, locY);
    }

    /**
     * Only the name, id, coordinates and map point are set; the route list and extra station are
     * left unset.
     */
    protected Stop createStation(String name, String id, double latitude, double longitude, double systemMapX, double systemMapY) {
        Stop retStop = new Stop();
        retStop.setName(name);
        retStop.setId(id);
        retStop.setLatitude(latitude);
        retStop.setLongitude(longitude);
        retStop.setSystemMapX(systemMapX);
        retStop.setSystemMapY(systemMapY);
        return retStop;
    }

    /**
     * Station table in map space. It is protected, so a subclass can supply another list.
     * Interchange stations are listed once per line with identical map points, for example Metro
     * Center as A01 and C01 and Gallery Place as B01 and F01. With those duplicates, the tap
     * search and the nearest search both settle on the earlier entry.
     */
    protected List<Stop> getAllStations() {
        List<Stop> retStations = new ArrayList<>();

        retStations.add(createStation("Metro Center", "A01", 38.898314470,-77.028078, 1286,1371 ));
        retStations.add(createStation("Farragut North", "A02", 38.903201950,-77.03970083, 1177,1193 ));
        retStations.add(createStation("Dupont Circle", "A03", 38.909598060,-77.043414360, 1144,1143 ));
        retStations.add(createStation("Woodley Park Zoo", "A04", 38.925085140,-77.052418020, 1103,1102 ));
        retStations.add(createStation("Cleveland Park", "A05", 38.934762890,-77.058042520, 1062,1061 ));
        retStations.add(createStation("Van Ness UDC", "A06", 38.943265290,-77.062986180, 1028,1026 ));
        retStations.add(createStation("Tenleytown", "A07", 38.948851440,-77.079587330, 976,1020 ));
        retStations.add(createStation("Friendship Heights", "A08", 38.959483870,-77.084995810, 936,991));
        retStations.add(createStation("Bethesda", "A09", 38.984393660,-77.094129190, 883,937));
        retStations.add(createStation("Medical Center", "A10", 39.000056480,-77.096952290, 825,881));
        retStations.add(createStation("Grosvenor", "A11", 39.029268950,-77.103849720, 767,823));
        retStations.add(createStation("White Flint", "A12", 39.048151360,-77.112829860, 710,764));
        retStations.add(createStation("Twinbrook", "A13", 39.062467650,-77.120817950, 653,708));
        retStations.add(createStation("Rockville", "A14", 39.084321610,-77.146125340, 595,651));
        retStations.add(createStation("Shady Grove", "A15", 39.119927320,-77.164627330, 538,592));

        retStations.add(createStation("Gallery Place", "B01", 38.898316810,-77.021915390, 1440,1370));
        retStations.add(createStation("Judiciary Square", "B02", 38.896090320,-77.016638960, 1539,1372));
        retStations.add(createStation("Union Station", "B03", 38.897766040,-77.007414290, 1644,1326));
        retStations.add(createStation("Rhode Island Avenue", "B04", 38.921059690,-76.995936920, 1664,1154));
        retStations.add(createStation("Brookland", "B05", 38.933210990,-76.994534290, 1644,1127));
        retStations.add(createStation("Fort Totten", "B06", 38.951846770,-77.002203080, 1514,969));
        retStations.add(createStation("Takoma", "B07", 38.976078530,-77.018176700, 1367,822));
        retStations.add(createStation("Silver Spring", "B08", 38.993949370,-77.031017830, 1342,672));
        retStations.add(createStation("Forest Glen", "B09", 39.014954280,-77.042916550, 1342,609));
        retStations.add(createStation("Wheaton", "B10", 39.037527140,-77.050107050, 1342,545));
        retStations.add(createStation("Glenmont", "B11", 39.061783770,-77.053557360, 1342,482));
        retStations.add(createStation("NoMa Gallaudet U", "B35", 38.90701621,-77.00302045, 1644,1257));

        retStations.add(createStation("Metro Center", "C01", 38.898314470,-77.028078, 1286,1371 ));
        retStations.add(createStation("McPherson Square", "C02", 38.901332800,-77.033634170, 1225,1268 ));
        retStations.add(createStation("Farragut West", "C03", 38.901312890,-77.040695420, 1116,1268 ));
        retStations.add(createStation("Foggy Bottom", "C04", 38.900698010,-77.050277740, 1056,1268 ));
        retStations.add(createStation("Rosslyn", "C05", 38.895979100,-77.070908690, 861,1375 ));
        retStations.add(createStation("Arlington Cemetery", "C06", 38.884686860,-77.062810130, 993,1667 ));
        retStations.add(createStation("Pentagon", "C07", 38.869462700,-77.053715670, 1101,1820 ));
        retStations.add(createStation("Pentagon City", "C08", 38.861882390,-77.059538920, 1101,1920 ));
        retStations.add(createStation("Crystal City", "C09", 38.857904320,-77.050289810, 1148,2005 ));
        retStations.add(createStation("National Arpt", "C10", 38.853416390,-77.044042290, 1231,2054 ));
        retStations.add(createStation("Braddock Road", "C12", 38.814143670,-77.053667570, 1231,2118 ));
        retStations.add(createStation("King Street", "C13", 38.806586120,-77.060811210, 1231,2201 ));
        retStations.add(createStation("Eisenhower Avenue", "C14", 38.800425450,-77.070874390, 1249,2298 ));
        retStations.add(createStation("Huntington", "C15", 38.793915850,-77.075205790, 1249,2390 ));

        retStations.add(createStation("Federal Triangle", "D01", 38.893180870,-77.028132000, 1286,1450));
        retStations.add(createStation("Smithsonian", "D02", 38.888018700,-77.028066230, 1286,1509));
        retStations.add(createStation("L'Enfant Plaza", "D03", 38.884837730,-77.021908480, 1440,1574));
        retStations.add(createStation("Federal Center SW", "D04", 38.885072360,-77.015868220, 1529,1573));
        retStations.add(createStation("Capitol South", "D05", 38.885062500,-77.005139420, 1608,1573));
        retStations.add(createStation("Eastern Market", "D06", 38.884622260,-76.996001130, 1680,1559));
        retStations.add(createStation("Potomac Avenue", "D07", 38.881263270,-76.985495320, 1722,1517));
        retStations.add(createStation("Stadium Armory", "D08", 38.886709090,-76.977088900, 1807,1498));
        retStations.add(createStation("Minnesota Avenue", "D09", 38.899191220,-76.946747730, 1949,1443));
        retStations.add(createStation("Deanwood", "D10", 38.908178500,-76.935256780, 1995,1397));
        retStations.add(createStation("Cheverly", "D11", 38.916631850,-76.916628040, 2040,1350));
        retStations.add(createStation("Landover", "D12", 38.933506230,-76.891197970, 2087,1304));
        retStations.add(createStation("New Carrollton", "D13", 38.947784860,-76.871841290, 2133,1259));

        retStations.add(createStation("Mt Vernon Sq", "E01", 38.906436810,-77.021914380, 1440,1285));
        retStations.add(createStation("Shaw", "E02", 38.913476870,-77.021911700, 1440,1211));
        retStations.add(createStation("U Street", "E03", 38.917002400,-77.027495890, 1380,1142));
        retStations.add(createStation("Columbia Heights", "E04", 38.927837970,-77.032552120, 1321,1072));
        retStations.add(createStation("Georgia Avenue", "E05", 38.937434630,-77.023460900, 1380,1014));
        retStations.add(createStation("Fort Totten", "E06", 38.951846770,-77.002203080, 1514,969));
        retStations.add(createStation("West Hyattsville", "E07", 38.955040170,-76.969576680, 1591,892));
        retStations.add(createStation("Prince Georges Plaza", "E08", 38.965385450,-76.955881510, 1637,845));
        retStations.add(createStation("College Park", "E09", 38.978633630,-76.928124980, 1684,798));
        retStations.add(createStation("Greenbelt", "E10", 39.011145860,-76.911057570, 1731,751));

        retStations.add(createStation("Gallery Place", "F01", 38.898316810,-77.021915390, 1440,1370));
        retStations.add(createStation("Archives", "F02", 38.893665220,-77.021914390, 1440,1450));
        retStations.add(createStation("L'Enfant Plaza", "F03", 38.884837730,-77.021908480, 1440,1574));
        retStations.add(createStation("Waterfront", "F04", 38.876461870,-77.017505210, 1521,1780));
        retStations.add(createStation("Navy Yard", "F05", 38.876481080,-77.005085650, 1583,1780));
        retStations.add(createStation("Anacostia", "F06", 38.862963120,-76.995370740, 1693,1821));
        retStations.add(createStation("Congress Height", "F07", 38.845657700,-76.988511930, 1732,1861));
        retStations.add(createStation("Southern Ave", "F08", 38.841085780,-76.975054140, 1789,1894));
        retStations.add(createStation("Naylor Road", "F09", 38.851301380,-76.956262710, 1865,1881));
        retStations.add(createStation("Suitland", "F10", 38.843964550,-76.931870160, 1913,1928));
        retStations.add(createStation("Branch Avenue", "F11", 38.826446350,-76.911464220, 1960,1975));

        retStations.add(createStation("Benning Road", "G01", 38.890975680,-76.938364870, 2028, 1517));
        retStations.add(createStation("Capitol Heights", "G02", 38.889465860,-76.911808110, 2085, 1517));
        retStations.add(createStation("Addison Road", "G03", 38.886747820,-76.894107910, 2142, 1517));
        retStations.add(createStation("Morgan Blvd", "G04", 38.893834930,-76.868074770, 2198, 1517));
        retStations.add(createStation("Largo Town Center", "G05", 38.905068810,-76.842037520, 2254, 1517));

        retStations.add(createStation("Van Dorn St", "J02", 38.799307670,-77.129111520, 922, 2250));
        retStations.add(createStation("Franconia-Springfield", "J03", 38.766521890,-77.167970180, 807, 2390));

        retStations.add(createStation("Court House", "K01", 38.890175530,-77.087131230, 782, 1438));
        retStations.add(createStation("Clarendon", "K02", 38.886704840,-77.095394100, 727, 1438));
        retStations.add(createStation("Virginia Square", "K03", 38.883366150,-77.102977290, 672, 1438));
        retStations.add(createStation("Ballston", "K04", 38.882182870,-77.113168840, 616, 1438));
        retStations.add(createStation("E Falls Church", "K05", 38.885953170,-77.156883020, 546, 1438));
        retStations.add(createStation("W Falls Church", "K06", 38.900780550,-77.189094820, 449, 1438));
        retStations.add(createStation("Dunn Loring", "K07", 38.883625140,-77.227160670, 375, 1438));
        retStations.add(createStation("Vienna", "K08", 38.877601120,-77.272622260, 301, 1438));

        retStations.add(createStation("McLean", "N01", 38.924432,-77.210295, 452, 1394));
        retStations.add(createStation("Tysons Corner", "N02",38.920496,-77.222262,414,1355));
        retStations.add(createStation("Greensboro", "N03",38.921732,-77.234607,376,1317));
        retStations.add(createStation("Spring Hill", "N04",38.928872,-77.241472,338,1279));
        retStations.add(createStation("Wiehle-Reston East", "N06",38.947780,-77.340270,300,1240));

        return retStations;
    }

    /**
     * Hides the keyboard using the window token of whichever view has focus in the activity, which
     * need not be the field passed in. The field is used only to clear its focus.
     */
    void hideKeyboard(EditText editText) {
        View view = this.getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (editText != null) editText.clearFocus();
    }

}
