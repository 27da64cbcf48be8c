package com.obmevo.android.dcmetro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.model.Stop;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.util.admob.NativeAdViewHolder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

/**
 * Shows Stop rows and NativeAd rows in one list, laid out the same way as the route direction
 * list.
 */
public class BusStopsNativeAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private LayoutInflater mInflater;
    private List<Object> mRecyclerViewItems;

    public BusStopsNativeAdsAdapter(Context context, List<Object> recyclerViewItems) {
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
    }

    /**
     * Only swaps the list reference. The caller must notify the adapter afterwards.
     */
    public void setModels(List<Object> models) {
        mRecyclerViewItems = models;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    //These are the possible ViewTypes used to designate different views
    //To add a different ViewType, simply add it to this list
    private static final int BUS_STOP_VIEW_TYPE = 0;
    /**
     * These values only need to differ. They key view creation and binding below.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;

    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = mRecyclerViewItems.get(position);

        //Below is where the logic to determine what type of view goes here
        if (recyclerViewItem instanceof NativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }

        //Stops are the default view type
        //So if nothing else applies, show a Stop
        return BUS_STOP_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case BUS_STOP_VIEW_TYPE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_stop, parent, false);
                return new BusStopViewHolder(v);
            case UNIFIED_NATIVE_AD_VIEW_TYPE: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.unified_native_ad_1, parent, false);
                return new NativeAdViewHolder(v);
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case BUS_STOP_VIEW_TYPE:
                BusStopViewHolder busStopViewHolder = (BusStopViewHolder) holder;
                Stop busStop = (Stop) mRecyclerViewItems.get(position);
                busStopViewHolder.textViewItem.setText(busStop.getName());
                // Shows the stop number when it is present and the stop ID otherwise. The string
                // resource needs exactly one placeholder for that value.
                busStopViewHolder.textViewStopId.setText(String.format(mContext.getResources().getString(R.string.bus_stop_with_hash_sign), busStop.getStopNumber() == null ? busStop.getId() : busStop.getStopNumber()));
                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                NativeAd nativeAd = (NativeAd) mRecyclerViewItems.get(position);
                // The ad layout must contain a NativeAdView with this ID.
                populateUnifiedNativeAdView(nativeAd, holder.itemView.findViewById(R.id.unified_native_ad_view));
        }
    }

    public class BusStopViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewItem;
        private TextView textViewStopId;

        BusStopViewHolder(View itemView) {
            super(itemView);

            textViewItem = itemView.findViewById(R.id.itemName);
            textViewStopId = itemView.findViewById(R.id.itemSub);
        }
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Only headline and call to action can show. The other asset views are hidden without a
        // null check, so each must be present on the ad view.
        adView.getIconView().setVisibility(View.GONE);
        adView.getBodyView().setVisibility(View.GONE);
        adView.getPriceView().setVisibility(View.GONE);
        adView.getStoreView().setVisibility(View.GONE);
        adView.getStarRatingView().setVisibility(View.GONE);

        if (nativeAd.getHeadline() == null) {
            // INVISIBLE keeps the space, so the card does not change size when an ad lacks a
            // headline.
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        } else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

    }
}
