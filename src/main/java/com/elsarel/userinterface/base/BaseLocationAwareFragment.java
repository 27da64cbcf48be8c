/*
 * Base fragment that streams high-accuracy fused location fixes through Google Play services while
 * it is on screen. onCreate builds the GoogleApiClient and a LocationRequest. onResume checks Play
 * services and connects. onConnected then either subscribes this fragment as the LocationListener
 * or, lacking fine-location permission, shows a rationale dialog that leads to a runtime
 * permission request. A granted result disconnects and reconnects so onConnected runs again with
 * the permission, and onStop unsubscribes and disconnects. onLocationChanged and getData are empty
 * hooks here.
 */
package com.elsarel.userinterface.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsarel.userinterface.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class BaseLocationAwareFragment extends Fragment implements
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,

        ActivityCompat.OnRequestPermissionsResultCallback{


    /**
     * Define a request code to send to Google Play services This code is returned in
     * Activity.onActivityResult
     */
    protected final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9010;
    protected static final int MILLISECONDS_PER_SECOND = 1000;
    protected static final int UPDATE_INTERVAL_IN_SECONDS = 10;
    /**
     * 10 seconds between updates: 1000 ms × 10 = 10000 ms.
     */
    protected static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
            * UPDATE_INTERVAL_IN_SECONDS;
    /**
     * 30 × 1000 = 30000 ms.
     */
    protected static final long UPDATE_INTERVAL_LONG = 30 * MILLISECONDS_PER_SECOND;
    protected static final int FASTEST_INTERVAL_IN_SECONDS = 10;
    /**
     * Also 10000 ms, so the fastest accepted rate equals the requested interval and fixes arrive
     * no more often than every 10 seconds.
     */
    protected static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
            * FASTEST_INTERVAL_IN_SECONDS;

    protected GoogleApiClient locationClient;

    protected LocationRequest mLocationRequest;
    /**
     * Set the first time the rationale dialog is shown, so each fragment instance asks at most
     * once even though onConnected can run on every resume.
     */
    private boolean locationPermissionDialogHasAlreadyBeenDisplayed = false;
    /**
     * Request code matched in onRequestPermissionsResult to recognise this fragment's own
     * permission request.
     */
    private static final int LOCATION_PERMISSION_CONSTANT = 101;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The client is only built here and connects later in startLocationRequests, so the
        // fragment must already be attached for getActivity to return its activity.
        locationClient = new GoogleApiClient.Builder(getActivity(), this, this)
                .addApi(LocationServices.API).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        mLocationRequest = LocationRequest.create();

        // High accuracy together with the intervals below defines the request that onConnected
        // subscribes with.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        mLocationRequest.setInterval(UPDATE_INTERVAL);

        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reconnects, which triggers onConnected and so repeats the permission check
        // and the location subscription.
        startLocationRequests();
    }

    @Override
    public void onStop() {

        // Unsubscribe and disconnect before the superclass stop, so updates end once the fragment
        // is no longer visible.
        stopLocationRequests();
        super.onStop();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {


        // A resolvable failure launches the Play services resolution activity, whose outcome comes
        // back with CONNECTION_FAILURE_RESOLUTION_REQUEST as its request code.
        if (connectionResult.hasResolution()) {
            try {

                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {

                // Log the error
                e.printStackTrace();
            }
        } else {

            // Otherwise the activity's managed dialog is shown, using the raw error code as the
            // dialog id.
            getActivity().showDialog(connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        Log.i(getClass().getSimpleName(),"onConnected");
        // Without fine-location permission no subscription is made; the client stays connected and
        // the permission flow takes over.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // We do not have permission, make sure the user knows about permission settings
            Log.i(getClass().getSimpleName(),"We don't have the permission. Need to prompt user");
            promptUserForPermission();

            return;
        }
        // Subscribes this fragment, so fixes arrive through onLocationChanged at the rates set in
        // onCreate.
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, mLocationRequest,
                this); // LocationListener

    }

    @Override
    public void onConnectionSuspended(int flag) {

    }

    /**
     * Wraps a Play services error dialog so it is shown through the fragment manager; setDialog
     * must be called before show, or onCreateDialog returns null.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog;

        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        // Set the dialog to display
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        // Return a Dialog to the DialogFragment.
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return mDialog;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Connects only when Play services are available; otherwise servicesConnected(true) shows the
     * Play services error dialog and no connection is attempted.
     */
    protected void startLocationRequests() {
        if (servicesConnected(true)) {
            locationClient.connect();
        }
    }
    /**
     * Passing false skips the error dialog; updates are removed only while the client is
     * connected, since removal needs a connected client, and then the client is disconnected.
     */
    protected void stopLocationRequests() {
        if (servicesConnected(false)) {
            if (locationClient.isConnected()) {

                LocationServices.FusedLocationApi.removeLocationUpdates(locationClient, this);
            }
            locationClient.disconnect();
        }
    }
    private boolean servicesConnected(boolean connectingToClient) {

        // Returns true only for ConnectionResult.SUCCESS; any other code yields false, and when
        // connectingToClient is set the matching error dialog is shown.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (ConnectionResult.SUCCESS == resultCode) {

            Log.d("Location Updates", getResources().getString(R.string.google_play_services_unavailable));
            return true;

        } else {
            // Get the error dialog from Google Play services
            if (connectingToClient) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                        getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);


                // getErrorDialog gives null for codes it has no dialog for, and then nothing is
                // shown.
                if (errorDialog != null) {

                    ErrorDialogFragment errorFragment = new ErrorDialogFragment();

                    errorFragment.setDialog(errorDialog);

                    errorFragment.show(getActivity().getSupportFragmentManager(), "Location Updates");
                }
            }

        }

        return false;
    }
    protected void promptUserForPermission() {


        // Runs only when permission is missing and this instance has not yet shown the rationale;
        // the flag is set first, so repeated onConnected calls do not stack dialogs.
        if (!userHasGrantedLocationPermission() && !locationPermissionDialogHasAlreadyBeenDisplayed) {
            locationPermissionDialogHasAlreadyBeenDisplayed  = true;

            if ((ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.ACCESS_FINE_LOCATION)) != PackageManager.PERMISSION_GRANTED) {
                Log.i("Nearby", "We need to show the user WHY we need permission");
                // Only the positive button has a handler, so choosing disagree makes no system
                // permission request.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.location_permission_prompt_title)
                        .content(R.string.location_permission_prompt_content)
                        .positiveText(R.string.agree)
                        .negativeText(R.string.disagree).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();
                        // Fragment.requestPermissions delivers the result to this fragment's
                        // onRequestPermissionsResult with code 101.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CONSTANT);


                    }
                }).show();



            }
        }  else {
            Log.i("LocationAware","We already have ACCESS_FINE_LOCATION");
        }


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Other request codes are ignored; for 101 only the first entry is checked, as a single
        // permission was requested.
        switch (requestCode) {

            case LOCATION_PERMISSION_CONSTANT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Restart all location monitoring: the client is already connected, so it is disconnected
                    // first and onConnected runs again, now with the permission
                    stopLocationRequests();
                    startLocationRequests();
                    Log.i("BaseLocationAware", "User granted the permission");

                }
            }


        }
    }
    protected boolean userHasGrantedLocationPermission() {

        // Below API 23 permissions are granted at install time, so this returns true without
        // checking.
        return (Build.VERSION.SDK_INT < 23 || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Empty here; subclasses override it to handle each fix.
     */
    @Override
    public void onLocationChanged(Location location) {

    }
    protected void getData(){}
}
