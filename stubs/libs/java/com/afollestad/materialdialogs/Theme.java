// Stand-in for material-dialogs 0.9's Theme (com.afollestad.materialdialogs, not served for AndroidX): the light
// theme a MaterialDialog can be given.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT
}
