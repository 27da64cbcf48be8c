/*
 * Receives drag moves and swipe dismissals, by adapter position, from a touch callback.
 */
package com.obmevo.android.dcmetro.adapters;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
