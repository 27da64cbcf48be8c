package com.obmevo.android.dcmetro.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsarel.transitapis.model.RouteDirection;
import com.elsarel.transitapis.transitservice.TransitService;
import com.obmevo.android.dcmetro.R;
import com.obmevo.android.dcmetro.util.admob.NativeAdViewHolder;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Shows RouteDirection rows and NativeAd rows in one list. The element's class alone decides the
 * view type.
 */
public class BusRouteDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private List<Object> mRecyclerViewItems;
    private TransitService mTransitService;

    public BusRouteDetailsAdapter(Context context, List<Object> recyclerViewItems, TransitService transitService) {
        mContext = context;
        mRecyclerViewItems = recyclerViewItems;
        mTransitService = transitService;
    }

    /**
     * Only swaps the list reference. The caller must notify the adapter afterwards for the change
     * to show.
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
    private static final int BUS_ROUTE_DIRECTION_VIEW_TYPE = 0;
    /**
     * These values only need to differ. They are the keys shared by getItemViewType,
     * onCreateViewHolder and onBindViewHolder.
     */
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 3;

    @Override
    public int getItemViewType(int position) {
        Object recyclerViewItem = mRecyclerViewItems.get(position);

        //Below is where the logic to determine what type of view goes here
        if (recyclerViewItem instanceof NativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }

        //RouteDirection is the default view type
        //So if nothing else applies, show a RouteDirection
        return BUS_ROUTE_DIRECTION_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case BUS_ROUTE_DIRECTION_VIEW_TYPE: {
                 v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_route, parent, false);
                return new BusRouteDirectionViewHolder(v);
            }
            case UNIFIED_NATIVE_AD_VIEW_TYPE: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.unified_native_ad_1, parent, false);
                return new NativeAdViewHolder(v);
            }
        }


        // Reached only for a view type the switch does not handle.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case BUS_ROUTE_DIRECTION_VIEW_TYPE:
                BusRouteDirectionViewHolder busRouteDirectionViewHolder = (BusRouteDirectionViewHolder) holder;
                RouteDirection busRouteDirection = (RouteDirection) mRecyclerViewItems.get(position);
                String busRouteDirectionName = busRouteDirection.getName();
                // The spaced hyphen lets capitalizeFully treat each side as separate words.
                // Example: "BETHESDA-SILVER SPRING" becomes "Bethesda - Silver Spring".
                busRouteDirectionName = busRouteDirectionName.replaceAll("-", " - ");
                busRouteDirectionName = WordUtils.capitalizeFully(busRouteDirectionName.toLowerCase());
                busRouteDirectionViewHolder.textViewItem.setText(busRouteDirectionName);

                // A failure while showing the route ID tag is printed and ignored, so the row
                // still shows its name.
                try {
                    if (mTransitService.isDisplayRouteIdTag()) {
                        Log.d(getClass().getSimpleName(), busRouteDirection.toString());
                        busRouteDirectionViewHolder.textViewRouteId.setText(busRouteDirection.getRouteIdDisplay());

                    } else {
                        // Cleared explicitly because a recycled holder may still carry the
                        // previous row's ID.
                        busRouteDirectionViewHolder.textViewRouteId.setText("");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                NativeAd nativeAd = (NativeAd) mRecyclerViewItems.get(position);
                // The ad layout must contain a NativeAdView with this ID. The ad is bound to that
                // view, not to the holder's root.
                populateUnifiedNativeAdView(nativeAd, holder.itemView.findViewById(R.id.unified_native_ad_view));
        }
    }

    public class BusRouteDirectionViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewItem;
        private TextView textViewRouteId;

        BusRouteDirectionViewHolder(View itemView) {
            super(itemView);

            textViewItem = itemView.findViewById(R.id.itemName);
            textViewRouteId = itemView.findViewById(R.id.itemRouteId);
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
        // Icon, body, price, store and rating are always hidden, so only headline and call to
        // action can show. None of these views is null-checked, so each must be present on the ad
        // view.
        adView.getIconView().setVisibility(View.GONE);
        adView.getBodyView().setVisibility(View.GONE);
        adView.getPriceView().setVisibility(View.GONE);
        adView.getStoreView().setVisibility(View.GONE);
        adView.getStarRatingView().setVisibility(View.GONE);

        if (nativeAd.getHeadline() == null) {
            // INVISIBLE rather than GONE keeps the space, so the card does not change size when an
            // ad lacks a headline.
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
