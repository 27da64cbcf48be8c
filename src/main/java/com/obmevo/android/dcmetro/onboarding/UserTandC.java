/*
 * Provides the first onboarding slide. It shows agreement text whose links open in an in-app
 * WebViewOverlay, plus a button that requests fine location permission. The permission result is
 * sent back to this fragment. A grant is logged to Firebase Analytics, and then, unless data
 * sharing is already stored as allowed, a MaterialDialog asks for data sharing. The answer is
 * saved in the default SharedPreferences together with the time it was given. A denial is only
 * logged.
 */
package com.obmevo.android.dcmetro.onboarding;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.obmevo.android.dcmetro.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.pcc.webviewOverlay.WebViewOverlay;

public class UserTandC extends Fragment implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * The request code sent with the location request. onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int LOCATION_PERMISSION_CONSTANT = 101;
    /**
     * This is created in onCreate, before onCreateView, so it already exists by the time a link
     * can be clicked.
     */
    private WebViewOverlay webViewOverlay;
    /**
     * Assigned in onCreateView, and only used after the view has been created.
     */
    private TextView text;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Loaded in onCreate from a string resource, then rendered as HTML inside the data-sharing
     * dialog.
     */
    private String verbiageForDataSharingRequest = "";

    OnLocationRequestHandled mCallback;

    public interface OnLocationRequestHandled{
        void onLocationRequestAnswered();
    }

    public static UserTandC newInstance(int layoutRes) {

        return new UserTandC();
    }

    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Built from the host activity, which is attached by the time onCreate runs.
        webViewOverlay = new WebViewOverlay(getActivity());
        verbiageForDataSharingRequest = getResources().getString(R.string.data_sharing_onboarding_190503);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v= inflater.inflate(R.layout.user_agreement_slide, container, false);

        //Set agreement verbiage
        text = v.findViewById(R.id.user_agreement_text);

        // The text goes through setTextViewHTML, so each anchor opens in the overlay instead of an
        // external browser.
        setTextViewHTML(text, "Allow DC Metro and Bus to provide you with the most accurate " +
                "transit information by allowing us to use your device location.<br><br>Use of our " +
                "app requires that you review our <a href=https://app.termly.io/document/terms-of-use-for-website/4b5a7909-46b5-4024-b56a-5351a2657990>Terms of Use</a> and our <a href=https://www.iubenda.com/privacy-policy/246320>Privacy Policy</a>.");
        text.setMovementMethod(LinkMovementMethod.getInstance());

        Button agreeButton = v.findViewById(R.id.onboarding_allow_location_button);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment's own requestPermissions is used, so the answer comes back to this
                // fragment's onRequestPermissionsResult with code 101.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_CONSTANT
                );
            }
        });

        return v;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and with the same flags, and
     * the new span opens the URL in the overlay. The URLSpan is removed so that LinkMovementMethod
     * does not also run its default click, which would open the link outside the app.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // Start, end and flags are read before removeSpan. Once the span is removed, these lookups
        // no longer find it.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // Open the link in the web view overlay
                Log.i("UserTandC", "Link clicked: " + span.getURL());
                // The view argument of openWebViewOverlay is not used, so null is passed.
                openWebViewOverlay(null, span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Parses the HTML into spans and copies them into a mutable builder. Each URLSpan across the
     * whole text is then swapped through makeLinkClickable. For the agreement text, its two
     * anchors become two overlay links.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without a LinkMovementMethod, the TextView does not deliver clicks to its spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the URL in the overlay without a title. The view parameter is ignored.
     */
    public void openWebViewOverlay(View v, String urlToOpen){
        webViewOverlay.loadWebViewOverlay(urlToOpen, null);
    }

    /**
     * Same as openWebViewOverlay, but it also passes a page title to the overlay.
     */
    public void openWebViewOverlayWithTitle(View v, String urlToOpen, String titlePage){
        webViewOverlay.loadWebViewOverlay(urlToOpen, null, titlePage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Log.i("UserTandC", "onRequestPermissionsResult : " + permissions.toString());

        if (requestCode == LOCATION_PERMISSION_CONSTANT) {

            // Only one permission is requested, so index 0 holds its result. An empty array, which
            // is possible when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted
                Log.i("UserTandC", "User granted the location permission");

                Bundle bundle = new Bundle();
                bundle.putString("lifecycle", "onboarding");
                // An analytics failure is caught here so that the data-sharing prompt below still
                // appears.
                try{
                    FirebaseAnalytics.getInstance(getContext()).logEvent("user_location_perm_allowed", bundle);
                } catch (Exception firebaseError){
                    firebaseError.printStackTrace();
                }

                // A stored false, such as an earlier "Don't Allow", reads the same as never asked.
                // For example, after a decline has saved false, a later grant shows the dialog
                // again.
                if(!isDataSharingPermissionAvailable()) {

                    LayoutInflater dialogLayoutInflater = LayoutInflater.from(getActivity());
                    // It is inflated with no parent, so the dialog's custom view container lays it
                    // out. The layout's root must be a LinearLayout, or this cast throws.
                    LinearLayout customDialogView = (LinearLayout) dialogLayoutInflater.inflate(R.layout.data_sharing_request_prompt, null, false);
                    TextView dataSharingRequestText = customDialogView.findViewById(R.id.data_sharing_request_verbiage);
                    setTextViewHTML(dataSharingRequestText, verbiageForDataSharingRequest);
                    text.setMovementMethod(LinkMovementMethod.getInstance());

                    // show() returns the dialog it displays, which lets its positive button be
                    // restyled afterwards.
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                            .title("Help Support Development")
                            .customView(customDialogView, true)
                            .positiveText("Allow")
                            .positiveColor(getResources().getColor(R.color.white))
                            .negativeText("Don't Allow")
                            .negativeColor(Color.GRAY)
                            .theme(Theme.LIGHT)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Each button first dismisses the dialog, then saves the
                                    // choice with a timestamp, then logs the matching analytics
                                    // event.
                                    dialog.dismiss();
                                    Log.i("UserTandC", "User granted the data sharing");
                                    saveDataSharingSetting(true);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("lifecycle", "onboarding");
                                    try{
                                        FirebaseAnalytics.getInstance(getContext()).logEvent("user_data_sharing_allowed", bundle);
                                    } catch (Exception firebaseError){
                                        firebaseError.printStackTrace();
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    Log.i("UserTandC", "User denied the data sharing");
                                    saveDataSharingSetting(false);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("lifecycle", "onboarding");
                                    try{
                                        FirebaseAnalytics.getInstance(getContext()).logEvent("user_data_sharing_declined", bundle);
                                    } catch (Exception firebaseError){
                                        firebaseError.printStackTrace();
                                    }
                                }
                            }).show();

                    //Set Yes to fancy background
                    MDButton positiveButton = dialog.getActionButton(DialogAction.POSITIVE);
                    // The background is set on the dialog returned by show(). Only the positive
                    // button is restyled; the negative one keeps its grey text colour.
                    positiveButton.setBackground(getResources().getDrawable(R.drawable.onboarding_button_background_positive));

                }

            } else {

                // Permission denied
                Log.i("UserTandC", "User denied the location permission");

                Bundle bundle = new Bundle();
                bundle.putString("lifecycle", "onboarding");
                try{
                    FirebaseAnalytics.getInstance(getContext()).logEvent("user_location_perm_declined", bundle);
                } catch (Exception firebaseError){
                    firebaseError.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the choice and the moment it was made as epoch milliseconds. Each value is written in
     * its own edit, and each edit is applied asynchronously.
     */
    private void saveDataSharingSetting(boolean preference){

        // The UTC zone affects only how the time is shown. getMillis returns the same instant in
        // any zone.
        DateTime utcLastLoggedDate = new DateTime(DateTimeZone.UTC);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        prefs.edit().putBoolean("DATA_SHARING_PERMISSION", preference).apply();
        prefs.edit().putLong("DATA_SHARING_PERMISSION_LAST_REQUEST_DATETIME", utcLastLoggedDate.getMillis()).apply();

    }

    /**
     * Returns true only when "Allow" was stored. It returns false both after a decline and when
     * nothing has been saved yet.
     */
    private boolean isDataSharingPermissionAvailable(){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean("DATA_SHARING_PERMISSION", false);

    }
}
