// Stand-in for material-dialogs 0.9's DialogAction (com.afollestad.materialdialogs, not served for AndroidX): which of
// a MaterialDialog's buttons was meant.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
