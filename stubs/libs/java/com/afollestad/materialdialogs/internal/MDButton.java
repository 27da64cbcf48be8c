// Stand-in for material-dialogs 0.9's MDButton (com.afollestad.materialdialogs.internal, not served for AndroidX): the
// Button class of a MaterialDialog's action buttons.
package com.afollestad.materialdialogs.internal;

import android.content.Context;
import android.widget.Button;

public class MDButton extends Button {

    public MDButton(Context context) {
        super(context);
    }
}
