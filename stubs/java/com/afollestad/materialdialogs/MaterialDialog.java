// Stand-in for material-dialogs' MaterialDialog and its Builder, shown through a platform AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.internal.MDButton;

public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final AlertDialog dialog;
    private final MDButton positiveButton;
    private final MDButton negativeButton;

    private MaterialDialog(final Builder builder) {
        Context context = builder.context;
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        if (builder.title != null) {
            b.setTitle(builder.title);
        }
        if (builder.customView != null) {
            b.setView(builder.customView);
        } else if (builder.content != null) {
            b.setMessage(builder.content);
        }
        b.setCancelable(builder.cancelable);
        positiveButton = actionButton(context, builder.positiveText, builder.positiveColor, DialogAction.POSITIVE, builder.onPositive);
        negativeButton = actionButton(context, builder.negativeText, builder.negativeColor, DialogAction.NEGATIVE, builder.onNegative);
        // The platform buttons are given no listener here: on show they are rewired to click the
        // MDButtons, so a listener the app sets on getActionButton(...) takes over the button.
        if (builder.positiveText != null) {
            b.setPositiveButton(builder.positiveText, null);
        }
        if (builder.negativeText != null) {
            b.setNegativeButton(builder.negativeText, null);
        }
        dialog = b.create();
        // A colour of 0 counts as unset, so a fully transparent background is never applied,
        // unlike MaterialDialog.
        if (builder.backgroundColor != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                wire(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveButton, builder.positiveColor);
                wire(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeButton, builder.negativeColor);
            }
        });
    }

    /**
     * The MDButton made here is never shown: the dialog's own button forwards clicks to it. Its
     * text or colour set later does not reach the screen, unlike MaterialDialog, whose action
     * buttons are the shown ones.
     */
    private MDButton actionButton(Context context, CharSequence text, int color, final DialogAction action,
                                  final SingleButtonCallback callback) {
        MDButton button = new MDButton(context);
        button.setText(text);
        if (color != 0) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, action);
                }
                dialog.dismiss();
            }
        });
        return button;
    }

    private static void wire(Button shown, final MDButton action, int color) {
        if (shown == null) {
            return;
        }
        if (color != 0) {
            shown.setTextColor(color);
        }
        shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performClick();
            }
        });
    }

    /**
     * NEUTRAL gives null here, unlike MaterialDialog, which returns its neutral button.
     */
    public MDButton getActionButton(DialogAction which) {
        if (which == DialogAction.POSITIVE) {
            return positiveButton;
        }
        if (which == DialogAction.NEGATIVE) {
            return negativeButton;
        }
        return null;
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private View customView;
        private boolean cancelable = true;
        private int backgroundColor;
        private int positiveColor;
        private int negativeColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The view replaces the content; wrapInScrollView is not honoured by this stand-in. */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            this.backgroundColor = context.getResources().getColor(colorRes);
            return this;
        }

        /** Title, content, divider and ripple colours are taken and not applied by this stand-in. */
        public Builder titleColorRes(int colorRes) {
            return this;
        }

        public Builder contentColor(int color) {
            return this;
        }

        public Builder dividerColorRes(int colorRes) {
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = context.getResources().getColor(colorRes);
            return this;
        }

        public Builder buttonRippleColorRes(int colorRes) {
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
