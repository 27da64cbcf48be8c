/*
 * Backs a drawer list whose row 0 is a weather header and whose later rows show the entries of
 * itemNames, shifted down by one, with icons found by drawable name in itemIcons. The caller's
 * lists are kept by reference, so updateRewardCreditCount edits the same itemNames the caller
 * holds. setWeather and updateRewardCreditCount both call notifyDataSetChanged so the list
 * redraws. getView inflates a new row on every call and does not reuse convertView.
 */
package com.obmevo.android.dcmetro.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsarel.transitapis.model.openweathermap.Weather;
import com.obmevo.android.dcmetro.R;

import java.util.ArrayList;

/**
 * Filename: DrawerMenuWithIconsAdapter.java
 *
 * The drawer menu list adapter in the main activity
 *
 */
public class DrawerMenuWithIconsAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<String> itemNames;
    private ArrayList<String> itemIcons;
    /**
     * Stays null until setWeather is called, so until then the header shows only its inflated
     * layout.
     */
    private Weather weather;
    public DrawerMenuWithIconsAdapter(Context c, ArrayList<String> iNames, ArrayList<String> iIcons) {
        ctx = c;
        itemNames = iNames;
        itemIcons = iIcons;
    }

    /**
     * Relabels the first entry containing "Remove Ads", e.g. 5 gives "Remove Ads (5 credits)".
     * Because contains is used, an already relabelled entry still matches and is overwritten on
     * later calls. If no entry matches, nothing is refreshed.
     */
    public void updateRewardCreditCount(int numberOfCredits) {
        for (int i=0; i <itemNames.size(); i++) {
            if (itemNames.get(i).contains("Remove Ads")) {
                try {
                    itemNames.set(i, "Remove Ads (" + numberOfCredits + " credits)");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notifyDataSetChanged();
                break;
            }

        }

    }


    @Override
    public int getCount() {
        // The extra row is the header, e.g. 6 names give 7 rows, and positions 1 to 6 map to names
        // 0 to 5.
        return itemNames.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header row has no data item.
        if (position == 0) {
            return null;
        }
        return itemNames.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(position == 0)
        {
            // header
            view = inflater.inflate(R.layout.drawer_header, parent, false);
            TextView condition = view.findViewById(R.id.weather_condition);
            TextView temperature = view.findViewById(R.id.weather_temp);
            ImageView weatherIcon = view.findViewById(R.id.weather_icon);
            if (weather != null) {
                try {
                    condition.setText(weather.getWeather().get(0).getMain());
                    Log.d("weather", weather.toString());
                    // Rounds to the nearest whole number and adds a degree sign, e.g. 21.6 becomes
                    // "22°".
                    temperature.setText((int)Math.round(weather.getMain().getTemp()) + "\u00B0");
                    String iconString = weather.getWeather().get(0).getIcon();
                    // Map the weather icon code to a drawable suffix
                    String code = "";
                    // The first matching substring wins and picks the "ic_" drawable suffix, e.g.
                    // "04n" resolves to ic_26. The drawable is looked up by name at run time.
                    if (iconString.contains("01")) {
                        code = "32";
                    } else if (iconString.contains("02")) {
                        code = "30";
                    } else if (iconString.contains("03") || iconString.contains("04")) {
                        code = "26";
                    } else if (iconString.contains("09") || iconString.contains("10")) {
                        code = "01";
                    } else if (iconString.contains("11")) {
                        code = "17";
                    } else if (iconString.contains("13")) {
                        code = "43";
                    } else if (iconString.contains("50")) {
                        code = "20";
                    }
                    weatherIcon.setImageResource(ctx.getResources().getIdentifier("com.obmevo.android.dcmetro:drawable/" + "ic_" + code, null, null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // drawer items
            view = inflater.inflate(R.layout.drawer_list_item, parent, false);
            ImageView icon = view.findViewById(R.id.icon);
            TextView txtTitle = view.findViewById(R.id.text1);

            // Subtract one because position 0 is the header.
            txtTitle.setText(itemNames.get(position-1));
            // For rows 1 to 7 this lookup is outside any try, so itemIcons needs an entry at the
            // same shifted index.
            if (position <= 7) {
                Log.d("DrawerMenu", "com.obmevo.android.dcmetro:drawable/" + itemIcons.get(position-1));
                icon.setImageResource(ctx.getResources().getIdentifier("com.obmevo.android.dcmetro:drawable/" + itemIcons.get(position-1), null, null));
            } else {
                icon.setVisibility(View.GONE);
            }
            // Tints the icon with the secondary text color. A failed lookup, such as a missing
            // icon entry, hides the icon.
            try {
                icon.setImageResource(ctx.getResources().getIdentifier("com.obmevo.android.dcmetro:drawable/" + itemIcons.get(position-1), null, null));
                icon.setColorFilter(ctx.getResources().getColor(R.color.secondaryText));
            } catch (Exception e) {
                icon.setVisibility(View.GONE);
                e.printStackTrace();
            }

        }
        return view;
    }

    /**
     * Replaces the model and notifies the list so the header row is rebuilt with the new data.
     */
    public void setWeather(Weather weatherModel) {
        weather = weatherModel;
        notifyDataSetChanged();

    }
}
