// Stand-in for drakeet's MaterialDialog: a view with two buttons, shown through a platform AlertDialog.
package me.drakeet.materialdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class MaterialDialog {
    private final Context context;
    private View view;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    private AlertDialog dialog;

    public MaterialDialog(Context context) {
        this.context = context;
    }

    public MaterialDialog setView(View view) {
        this.view = view;
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(context.getString(resId), listener);
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(context.getString(resId), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public void show() {
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (view != null) {
                builder.setView(view);
            }
            // Listeners are set on show, so a click reaches the app's listener with the button
            // view and the dialog stays open until the app dismisses it.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, null);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, null);
            }
            dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    wire(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
                    wire(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
                }
            });
        }
        dialog.show();
    }

    private static void wire(Button button, View.OnClickListener listener) {
        if (button != null && listener != null) {
            button.setOnClickListener(listener);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
