/*
 * Lets a row holder react when a drag or swipe starts and ends.
 */
package com.obmevo.android.dcmetro.adapters;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
