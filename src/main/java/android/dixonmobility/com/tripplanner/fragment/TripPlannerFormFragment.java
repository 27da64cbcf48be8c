/*
 * Collects a trip's origin, destination and time on a form, previews the chosen points on an
 * embedded Google map, and hands the result to the host activity through OnFormSubmittedListener.
 * Place fields open the Places autocomplete overlay, and its result returns through
 * onActivityResult under a request code for each field. The time dialog's radio group, time picker
 * and date picker all write into the shared whenType and dateTimeParameter fields and refresh the
 * form's summary text. Each change to the places, the first location fix and the map becoming
 * ready call redrawMap. onResume must run before the time dialog or submit is used, because it
 * fills in the default time and mode.
 */
package android.dixonmobility.com.tripplanner.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.dixonmobility.com.tripplanner.R;
import android.dixonmobility.com.tripplanner.models.CustomPlace;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsarel.userinterface.base.BaseLocationAwareFragment;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.ui.IconGenerator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Besides the listener interfaces it implements, it inherits location updates, permission helpers
 * and mLocationRequest from BaseLocationAwareFragment. The host activity must implement
 * OnFormSubmittedListener or attaching fails.
 */
public class TripPlannerFormFragment extends BaseLocationAwareFragment implements
        TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, OnMapReadyCallback,
        RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "TripPlannerEntry";
    /**
     * Request codes for startActivityForResult; onActivityResult compares against them to tell
     * which field the picked place belongs to.
     */
    private static final int TRIP_PLANNER_ORIGIN_FIELD = 101;
    private static final int TRIP_PLANNER_DESTINATION_FIELD = 102;

    /**
     * LEAVE is set by the leave-after radio option and AFTER by the arrive-by option. The field
     * stays null until onResume defaults it to NOW.
     */
    private enum WhenType {NOW, LEAVE, AFTER}

    /**
     * Set in onAttach from the host activity and called only from submitForm.
     */
    OnFormSubmittedListener mCallback;

    private FloatingActionButton submitButton;
    /**
     * Kept after onDestroyView, so onCreateView reuses the same inflated layout instead of
     * building a new one.
     */
    private View view;

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    private WhenType whenType;
    private CustomPlace originPlace;
    private CustomPlace destinationPlace;
    /**
     * Last non-null fix passed to onLocationChanged; submitForm accepts it in place of a picked
     * origin.
     */
    private Location currentLocation;

    /**
     * Date and time picked by the user, kept with seconds and milliseconds that submitForm later
     * zeroes; it is overwritten with the current time when submitting in NOW mode.
     */
    private DateTime dateTimeParameter;

    private TextView originTextView;
    private TextView destinationTextView;
    private TextView whenLabel;
    private TextView whenTextView;

    private RadioGroup leaveWhenGroup;
    private RadioButton leaveNow;
    private RadioButton leaveAfter;
    private RadioButton arriveBy;
    /**
     * These dialog views are looked up again each time the time dialog opens and stay null before
     * the first opening, so the picker and radio callbacks rely on the dialog having been shown.
     */
    private TextView whenDialogTimeText;
    private TextView whenDialogDateText;

    private View whenDialogView;

    public interface OnFormSubmittedListener {
        void onFormSubmitted(CustomPlace origin, CustomPlace destination, boolean isDepartureTime, DateTime dateTimeParameter);
    }

    /**
     * Without setHasOptionsMenu, onPrepareOptionsMenu below would not be called for this fragment.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables Toolbar menu items
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only once keeps the field state and views already shown when the fragment's
        // view is rebuilt, for example after a back navigation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_trip_planner_form, container, false);
        }

        submitButton = view.findViewById(R.id.trip_planner_form_submit2);

        LinearLayout originLayout = view.findViewById(R.id.trip_planner_form_origin_field);
        LinearLayout destinationLayout = view.findViewById(R.id.trip_planner_form_destination_field);

        originTextView = view.findViewById(R.id.trip_planner_form_origin_text);
        destinationTextView = view.findViewById(R.id.trip_planner_form_destination_text);

        LinearLayout whenLayout = view.findViewById(R.id.trip_planner_form_when_field);
        whenLabel = view.findViewById(R.id.trip_planner_when_label);
        whenTextView = view.findViewById(R.id.trip_planner_form_when_text);

        // A destination passed in through setDestination before the view existed is shown and
        // drawn here.
        if (destinationPlace != null) {
            redrawMap();
            destinationTextView.setText(destinationPlace.getName());
        }

        originLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker(TRIP_PLANNER_ORIGIN_FIELD);
            }
        });

        destinationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPlacePicker(TRIP_PLANNER_DESTINATION_FIELD);
            }
        });

        whenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is rebuilt on every tap, so its radio state is restored from whenType
                // below rather than kept between openings.
                MaterialDialog whenDialog = new MaterialDialog.Builder(getActivity())
                        .title("Set Date and Time")
                        .customView(R.layout.trip_planner_when_dialog, false)
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .show();

                whenDialogView = whenDialog.getCustomView();
                if (whenDialogView != null) {
                    leaveWhenGroup = whenDialogView.findViewById(R.id.leave_when_option);
                    leaveNow = whenDialogView.findViewById(R.id.leave_now);
                    leaveAfter = whenDialogView.findViewById(R.id.leave_after);
                    arriveBy = whenDialogView.findViewById(R.id.arrive_by);
                    whenDialogTimeText = whenDialogView.findViewById(R.id.trip_planner_dialog_when_time);
                    whenDialogDateText = whenDialogView.findViewById(R.id.trip_planner_dialog_when_date);

                    // The listener is attached before the buttons are checked, so the setChecked
                    // calls below can trigger onCheckedChanged and refresh the form's labels as
                    // well.
                    leaveWhenGroup.setOnCheckedChangeListener(TripPlannerFormFragment.this);

                    // Date and time rows are hidden for NOW because that mode ignores the picked
                    // time at submit.
                    if (whenType == WhenType.NOW) {
                        Log.d(TAG, "whenType = now");
                        leaveNow.setChecked(true);
                        leaveAfter.setChecked(false);
                        arriveBy.setChecked(false);
                        whenDialogDateText.setVisibility(View.INVISIBLE);
                        whenDialogTimeText.setVisibility(View.INVISIBLE);
                    } else if (whenType == WhenType.LEAVE) {
                        Log.d(TAG, "whenType = leave");
                        leaveNow.setChecked(false);
                        leaveAfter.setChecked(true);
                        arriveBy.setChecked(false);
                        whenDialogDateText.setVisibility(View.VISIBLE);
                        whenDialogTimeText.setVisibility(View.VISIBLE);
                    } else if (whenType == WhenType.AFTER) {
                        Log.d(TAG, "whenType = after");
                        leaveNow.setChecked(false);
                        leaveAfter.setChecked(false);
                        arriveBy.setChecked(true);
                        whenDialogDateText.setVisibility(View.VISIBLE);
                        whenDialogTimeText.setVisibility(View.VISIBLE);
                    }
                    // dateTimeParameter must be non-null here; onResume ensures it before the user
                    // can open this dialog.
                    DateTimeFormatter timeFormat = DateTimeFormat.shortTime();
                    whenDialogTimeText.setText(timeFormat.print(dateTimeParameter));

                    DateTimeFormatter dateFormat = DateTimeFormat.longDate();
                    whenDialogDateText.setText(dateFormat.print(dateTimeParameter).toUpperCase());

                    whenDialogTimeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens at the current clock time, not at the previously
                            // chosen one, and in 12-hour mode since the last argument is false.
                            Calendar now = Calendar.getInstance();
                            TimePickerDialog timePickerDialog =
                                    TimePickerDialog.newInstance(
                                            TripPlannerFormFragment.this,
                                            now.get(Calendar.HOUR_OF_DAY),
                                            now.get(Calendar.MINUTE),
                                            false);
                            timePickerDialog.show(getActivity().getFragmentManager(), "TimePickerDialog");
                        }
                    });

                    whenDialogDateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calendar.MONTH is zero-based, matching what onDateSet receives back
                            // before it adds one.
                            Calendar now = Calendar.getInstance();
                            DatePickerDialog datePickerDialog =
                                    DatePickerDialog.newInstance(
                                            TripPlannerFormFragment.this,
                                            now.get(Calendar.YEAR),
                                            now.get(Calendar.MONTH),
                                            now.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.show(getActivity().getFragmentManager(), "DatePickerDialog");
                        }
                    });
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Compass, rotation and tilt are turned off so the preview stays north-up and flat.
        GoogleMapOptions options = new GoogleMapOptions();
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
                .compassEnabled(false)
                .rotateGesturesEnabled(false)
                .tiltGesturesEnabled(false);

        // The map fragment is created once per fragment instance; onResume calls getMapAsync on
        // it, so onCreateView has to run first.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance(options);
        }

        // Adding only when no child is registered at R.id.map stops a second map from being
        // stacked on top when the view is reused.
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (fragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map, mapFragment);
            transaction.commit();
        }
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Called when a radio option in the time dialog changes; it updates whenType, the summary
        // on the form and the visibility of the dialog's date and time rows.
        DateTimeFormatter dateTimeFormat = DateTimeFormat.shortDateTime();

        if (checkedId == R.id.leave_now) {
            whenType = WhenType.NOW;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText(R.string.trip_planner_when_text_now);
            whenDialogDateText.setVisibility(View.INVISIBLE);
            whenDialogTimeText.setVisibility(View.INVISIBLE);
        } else if (checkedId == R.id.leave_after) {
            whenType = WhenType.LEAVE;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            // Shows the already stored time, for example "at 3/14/24 5:30 PM" in a US locale,
            // until the user picks a new one.
            whenTextView.setText("at " + dateTimeFormat.print(dateTimeParameter));
            whenDialogDateText.setVisibility(View.VISIBLE);
            whenDialogTimeText.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.arrive_by) {
            whenType = WhenType.AFTER;
            whenLabel.setText(R.string.trip_planner_when_label_arriving);
            whenTextView.setText("by " + dateTimeFormat.print(dateTimeParameter));
            whenDialogDateText.setVisibility(View.VISIBLE);
            whenDialogTimeText.setVisibility(View.VISIBLE);
        } else {
            whenType = WhenType.NOW;
            whenLabel.setText(R.string.trip_planner_when_label_leaving);
            whenTextView.setText(R.string.trip_planner_when_text_now);
            whenDialogDateText.setVisibility(View.INVISIBLE);
            whenDialogTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /*
    Verify both origin and destination fields are populated and pass them on to the listener.

     */
    protected void submitForm() {
        // Check for starting and ending location and notify the listener if found.
        if (originPlace != null || currentLocation != null) {
            // Origin is checked first, so with neither places set only the starting-location
            // message is shown.
            if (destinationPlace != null) {
                boolean isDepartureTime;
                // One clock reading is used both as the NOW time and as the cut-off for the
                // past-time check, so the two agree.
                DateTime currentDateTime = new DateTime();
                // "Leave now" leaves at the time of submitting, whatever time was picked before.
                if (whenType == WhenType.NOW) {
                    dateTimeParameter = currentDateTime;
                }
                // Both times are cut to whole minutes so that a time picked for the current
                // minute, or NOW itself, is not seen as past and pushed ahead a day.
                DateTime now = currentDateTime.withSecondOfMinute(0).withMillisOfSecond(0);
                // Example: at 09:15 with 08:00 picked on today's date, 08:00 is before 09:15 and
                // is sent as 08:00 tomorrow; a date two days back is moved by only one day.
                currentDateTime = dateTimeParameter.withSecondOfMinute(0).withMillisOfSecond(0);
                // A chosen date and time that have already passed mean that time on the next day.
                if (currentDateTime.isBefore(now)) {
                    currentDateTime = currentDateTime.plusDays(1);
                }

                // Only AFTER, which the arrive-by option sets, is sent as an arrival time. NOW and
                // LEAVE are both sent as departure times.
                switch (whenType) {
                    case AFTER:
                        isDepartureTime = false;
                        break;
                    default:
                        isDepartureTime = true;
                }

                // The truncated and possibly shifted time is sent, while the field itself keeps
                // its unshifted value.
                mCallback.onFormSubmitted(originPlace, destinationPlace, isDepartureTime, currentDateTime);
            } else {
                Toast.makeText(getActivity(), R.string.enter_destination, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.enter_starting_location, Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here at attach time with a clearer
        // message, rather than later on submit.
        try {
            mCallback = (OnFormSubmittedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFromSubmittedListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Defaults are set here instead of in onCreate, so a time or mode already chosen survives
        // pausing and resuming.
        if (dateTimeParameter == null) {
            dateTimeParameter = new DateTime();
        }
        if (whenType == null) {
            whenType = WhenType.NOW;
        }
        // Registers this fragment for onMapReady, which is where googleMap is first set.
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onDestroyView() {
        // Only the button reference is dropped; view and the other widgets are kept for reuse by
        // onCreateView.
        submitButton = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved, so the places, mode and time exist only as long as this fragment
        // instance.
        super.onSaveInstanceState(outState);
    }

    /**
     * Can be called before the view exists; the place is then stored and shown later by
     * onCreateView.
     */
    public void setDestination(CustomPlace destination) {
        if (destination != null) {
            this.destinationPlace = destination;
            // May or may not have been created yet.
            if (destinationTextView != null) {
                destinationTextView.setText(this.destinationPlace.getName());
            }
        } else {
            Log.d(TAG, "place += null");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Every non-null fix updates currentLocation, but only the first one becomes the origin,
        // and only if none was picked.
        if (location != null) {
            currentLocation = location;
            if (originPlace == null) {
                originTextView.setText("My Current Location");
                originPlace = new CustomPlace(null, null, null, "Current Location",
                        new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), "Current Location");
                redrawMap();
            }
            // Location updates stop after the first usable fix.
            stopLocationRequests();
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {
        // The seconds argument is ignored; a missing date falls back to today with the picked hour
        // and minute.
        if (dateTimeParameter == null) {
            dateTimeParameter = new DateTime().withTime(hourOfDay, minute, 0, 0);
        } else {
            // Keeps the stored date and seconds and replaces only hour and minute, each copy
            // returning a new immutable DateTime.
            dateTimeParameter = dateTimeParameter.hourOfDay().setCopy(hourOfDay);
            dateTimeParameter = dateTimeParameter.minuteOfHour().setCopy(minute);
        }
        DateTimeFormatter timeFormatter = DateTimeFormat.shortTime();
        whenDialogTimeText.setText(timeFormatter.print(dateTimeParameter));

        DateTimeFormatter dateTimeFormatter = DateTimeFormat.shortDateTime();
        // In NOW mode the form keeps showing "now", since the picked time is not used at submit.
        switch (whenType) {
            case LEAVE:
                whenTextView.setText("at " + dateTimeFormatter.print(dateTimeParameter));
                break;
            case AFTER:
                whenTextView.setText("by " + dateTimeFormatter.print(dateTimeParameter));
                break;
            case NOW:
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // Joda-Time expects month to be 1-12, not 0-11 as it comes in from the onDateSet callback.
        monthOfYear++;
        // A missing time falls back to the current time of day on the picked date.
        if (dateTimeParameter == null) {
            dateTimeParameter = new DateTime().withDate(year, monthOfYear, dayOfMonth);
        } else {
            // Setting year, month and day in this order goes through Joda's field setters, so each
            // step must produce a valid date on its own.
            dateTimeParameter = dateTimeParameter.year().setCopy(year);
            dateTimeParameter = dateTimeParameter.monthOfYear().setCopy(monthOfYear);
            dateTimeParameter = dateTimeParameter.dayOfMonth().setCopy(dayOfMonth);
        }

        DateTimeFormatter dateFormatter = DateTimeFormat.longDate();
        // Long date formats are locale-dependent; uppercasing matches how the dialog first shows
        // the date.
        whenDialogDateText.setText(dateFormatter.print(dateTimeParameter).toUpperCase());

        DateTimeFormatter dateTimeFormatter =
                DateTimeFormat.shortDateTime();
        switch (whenType) {
            case LEAVE:
                whenTextView.setText(String.format("at %s",
                        dateTimeFormatter.print(dateTimeParameter)));
                break;
            case AFTER:
                whenTextView.setText(String.format("by %s",
                        dateTimeFormatter.print(dateTimeParameter)));
            case NOW:
                break;
        }
    }

    private void launchPlacePicker(int originDestinationCode) {
        // The autocomplete bias box comes from four string resources that must parse as decimal
        // numbers, or parseDouble throws before the picker opens.
        Double northEastLat = Double.parseDouble(getContext().getString(R.string.northEastLat));
        Double northEastLon = Double.parseDouble(getContext().getString(R.string.northEastLon));
        Double southWestLat = Double.parseDouble(getContext().getString(R.string.southWestLat));
        Double southWestLon = Double.parseDouble(getContext().getString(R.string.southWestLon));

        // If Play services are missing or need repair the failure is only logged, and no picker
        // appears.
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder
                    (PlaceAutocomplete.MODE_OVERLAY)
                    .setBoundsBias(new LatLngBounds(new LatLng(southWestLat, southWestLon), new LatLng(northEastLat, northEastLon)))
                    .build(getActivity());
            // The field code becomes the request code so onActivityResult can route the chosen
            // place.
            startActivityForResult(intent, originDestinationCode);
        } catch (GooglePlayServicesRepairableException e) {
            Log.d(TAG, e.getLocalizedMessage());
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode);

        // Only RESULT_OK changes a place; errors and cancels are logged and leave the previous
        // value.
        if (requestCode == TRIP_PLANNER_ORIGIN_FIELD) {
            if (resultCode == Activity.RESULT_OK) {
                Place origin = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.d(TAG, origin.toString());
                originPlace = new CustomPlace(origin, null);
                originTextView.setText(originPlace.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.d(TAG, status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
            }
        } else if (requestCode == TRIP_PLANNER_DESTINATION_FIELD) {
            if (resultCode == Activity.RESULT_OK) {
                Place destination = PlaceAutocomplete.getPlace(getActivity(), data);
                Log.d(TAG, destination.toString());
                destinationPlace = new CustomPlace(destination, null);
                destinationTextView.setText(destinationPlace.getName());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(getActivity(), data);
                Log.d(TAG, status.getStatusMessage());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
            }
        }
        // Runs for every result, including cancels, so the map always reflects the current places.
        redrawMap();
    }

    private void redrawMap() {
        // mapFragment is null only before onCreateView has run.
        if(mapFragment == null) {
            return;
        }

        // Drawing needs both the map from onMapReady and an origin; with no origin the map is only
        // centred.
        if (googleMap != null && originPlace != null) {
            // setMyLocationEnabled below needs the fine location permission. Without it, the user
            // is prompted and the places are still drawn.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                promptUserForPermission();
            }

            // Clearing first keeps old markers and lines from piling up across redraws.
            googleMap.clear();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            IconGenerator iconFactory = new IconGenerator(getActivity());
            iconFactory.setTextAppearance(R.style.iconGenText);

            // IconGenerator keeps its colour between calls, so it is set right before each
            // addIcon: green for start, red for end.
            iconFactory.setColor(getResources().getColor(R.color.green));
            addIcon(iconFactory, "Start", originPlace.getLatLng());
            builder.include(originPlace.getLatLng());

            if (destinationPlace != null) {
                iconFactory.setColor(Color.RED);
                addIcon(iconFactory, "End", destinationPlace.getLatLng());
                builder.include(destinationPlace.getLatLng());

                // The line is a straight segment between the two points, not a planned route.
                List<LatLng> points = new ArrayList<>();
                points.add(originPlace.getLatLng());
                points.add(destinationPlace.getLatLng());
                PolylineOptions polylineOptions = new PolylineOptions()
                        .addAll(points)
                        .color(getResources().getColor(R.color.green))
                        .width(24);
                googleMap.addPolyline(polylineOptions);
            }

            CameraUpdate cu;

            if (originPlace != null && destinationPlace != null) {
                // 140 is the padding in pixels around both points; newLatLngBounds throws
                // IllegalStateException if the map has not been laid out yet.
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 140);
                try {
                    googleMap.animateCamera(cu);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    // On that failure the camera falls back to the origin at zoom 12 without
                    // animation.
                    cu = CameraUpdateFactory.newLatLngZoom(originPlace.getLatLng(), 12);
                    googleMap.moveCamera(cu);
                }
            } else if (originPlace != null && destinationPlace == null) {
                cu = CameraUpdateFactory.newLatLngZoom(originPlace.getLatLng(), 12);
                googleMap.moveCamera(cu);
            }

            // The blue location dot is shown only when permission is already granted; the prompt
            // above does not wait for an answer.
            googleMap.setMyLocationEnabled(userHasGrantedLocationPermission());
            googleMap.getUiSettings().setAllGesturesEnabled(true);
            // Returning true consumes the tap, so the map neither centres on the marker nor opens
            // an info window.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
        }
        else if (googleMap != null) {
            // With no origin yet, the camera is placed on the north-east corner of the bias box at
            // zoom 12.
            Double northEastLat = Double.parseDouble(getContext().getString(R.string.northEastLat));
            Double northEastLon = Double.parseDouble(getContext().getString(R.string.northEastLon));

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(northEastLat, northEastLon), 12);
            googleMap.moveCamera(cu);
        }

        // Runs on every redraw, including when the map is not ready yet.
        mLocationRequest.setInterval(30000);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Keeping the map and redrawing at once shows any places chosen before the map finished
        // loading.
        if (map != null) {
            Log.d(TAG, "map is ready");
            googleMap = map;
            redrawMap();
        } else {
            Log.d(TAG, "map is null");
        }
    }

    private void addIcon(IconGenerator iconFactory, CharSequence text, LatLng position) {
        if (googleMap != null) {
            // The anchor comes from the generator so the bubble's tip, not its centre, sits on the
            // position.
            MarkerOptions markerOptions = new MarkerOptions().
                    icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(text))).
                    position(position).
                    anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());
            googleMap.addMarker(markerOptions);
        }
    }

    /*
    Override method to hide toolbar menu items.

     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide the first two menu items from the toolbar.
        try {
            // If the menu has fewer than two items, getItem throws, and the catch keeps that from
            // crashing the screen.
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPrepareOptionsMenu(menu);
    }
}
