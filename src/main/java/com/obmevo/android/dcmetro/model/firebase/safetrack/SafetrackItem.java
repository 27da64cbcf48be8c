package com.obmevo.android.dcmetro.model.firebase.safetrack;

/**
 * A track-work notice. Only its type is used: TrainLineListFragment keeps an unused field of it.
 */
public class SafetrackItem {
}
