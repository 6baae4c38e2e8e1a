// Stand-in for material-dialogs' DialogAction: which button of a MaterialDialog.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
