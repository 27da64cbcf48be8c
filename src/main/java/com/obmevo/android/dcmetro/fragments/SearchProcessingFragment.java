/*
 * Looks up a stop by the code a user typed and hands the first match to the hosting activity.
 * setQuery must run first: it stores the context, casts it to the listener, upper-cases the query,
 * starts an asynchronous request and logs the search. The request's callback clears the activity's
 * progress indicator. It then either reports the first returned stop through the listener or shows
 * a "No stop was found" dialog, which appears both for an empty answer and for a failed call.
 */
package com.obmevo.android.dcmetro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elsarel.retrofitservicegenerator.ServiceGenerator;
import com.elsarel.transitapis.TransitApiInterface;
import com.elsarel.transitapis.model.Stop;
import com.elsarel.transitapis.model.gtfs.GtfsStopInfoResponse;
import com.elsarel.transitapis.transitservice.TransitService;
import com.elsarel.userinterface.utility.FirebaseUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchProcessingFragment extends Fragment {

    private List<TransitService> transitServices;
    private Context context;

    public interface OnStopSelectedListener {
        void onStopSelected(TransitService transitService, Stop stop, String action);
    }

    OnStopSelectedListener mCallback;

    /**
     * Only the first entry of this list is used, as the service sent along with a found stop, so
     * it must hold at least one element before a successful answer arrives.
     */
    public SearchProcessingFragment(List<TransitService> transitServices) {
        this.transitServices = transitServices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The context is also the listener, so it must be an AppCompatActivity that implements
     * OnStopSelectedListener, or the cast throws ClassCastException. A null query only stores the
     * context; otherwise "a01" is sent and logged as "A01".
     */
    public void setQuery(String query, Context context) {
        this.context = context;
        mCallback = (OnStopSelectedListener) context;

        if (query != null) {
            query = query.toUpperCase();
            makeWebRequest(query);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            FirebaseUtil.logSearch(firebaseAnalytics, query);
        }
    }

    private void makeWebRequest(String query) {
        Log.d(getClass().getSimpleName(), "makeWebRequest for " + query);

        // The agency name is fixed, so every search goes to the same system, with the query used
        // as the stop code itself.
        Call<GtfsStopInfoResponse> call = ServiceGenerator.createServiceWithoutContext(TransitApiInterface.class)
                .getGtfsStopByStopCode("WMATA", query, true);

        call.enqueue(new Callback<GtfsStopInfoResponse>() {
            @Override
            public void onResponse(Call<GtfsStopInfoResponse> call, Response<GtfsStopInfoResponse> response) {

                Log.d(getClass().getSimpleName(), "onResponse");

                ((AppCompatActivity) context).setProgressBarIndeterminateVisibility(Boolean.FALSE);

                // A missing body, a null stop list and an empty stop list all fall through to the
                // dialog below.
                if ((response.body() != null)
                        && (response.body().getStopInfo() != null)
                        && (!response.body().getStopInfo().isEmpty())) {

                    Log.d(getClass().getSimpleName(), response.body().getStopInfo().get(0).toString());
                    // Only the first returned stop is reported, converted to the generic Stop
                    // type, with a null action.
                    mCallback.onStopSelected(transitServices.get(0), response.body().getStopInfo().get(0).getGenericStop(), null);
                } else {
                    Log.i(getClass().getSimpleName(), "no results found");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("No stop was found")
                            .setTitle("Search");

                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    AlertDialog dialog = builder.create();
                    // The answer arrives later, when the activity may already be closing, so the
                    // dialog is shown only while it is not.
                    if (!((AppCompatActivity) context).isFinishing()) {
                        dialog.show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GtfsStopInfoResponse> call, Throwable t) {
                ((AppCompatActivity) context).setProgressBarIndeterminateVisibility(Boolean.FALSE);
                // String.valueOf keeps this log call working when the throwable has no message, in
                // which case it logs "null".
                Log.d(getClass().getSimpleName(), String.valueOf(t.getMessage()));
                Log.d(getClass().getSimpleName(), "no results found");
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("No stop was found")
                        .setTitle("Search");

                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                AlertDialog dialog = builder.create();
                if (!((AppCompatActivity) context).isFinishing()) {
                    dialog.show();
                }
            }
        });
    }
}
