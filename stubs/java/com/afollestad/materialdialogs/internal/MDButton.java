// Stand-in for material-dialogs' MDButton: the text button a MaterialDialog hands out for an action.
package com.afollestad.materialdialogs.internal;

import android.content.Context;
import android.widget.TextView;

public class MDButton extends TextView {

    public MDButton(Context context) {
        super(context);
    }
}
