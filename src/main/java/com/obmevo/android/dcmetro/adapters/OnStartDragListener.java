/*
 * Lets a row holder ask for a drag to start on its row.
 */
package com.obmevo.android.dcmetro.adapters;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
