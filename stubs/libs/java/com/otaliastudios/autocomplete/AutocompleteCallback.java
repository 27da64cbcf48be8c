// Stand-in for otaliastudios Autocomplete's AutocompleteCallback (com.otaliastudios.autocomplete, not served here):
// told when a popup item is clicked and when the popup shows or hides.
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {

    /** Returns true when the click was handled; the popup then closes. */
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
