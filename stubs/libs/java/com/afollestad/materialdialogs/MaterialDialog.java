// Stand-in for material-dialogs 0.9's MaterialDialog (com.afollestad.materialdialogs, not served for AndroidX): an
// android.app.AlertDialog built by MaterialDialog.Builder with a title, a text or a custom view, and positive and
// negative MDButtons; a button runs its callback, then closes the dialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.internal.MDButton;

/**
 * MaterialDialog extends AlertDialog in this stub. In material-dialogs 0.9, MaterialDialog derives
 * from plain Dialog through its DialogBase class, so code that calls AlertDialog-only methods
 * compiles against this stub but not against the library.
 */
public class MaterialDialog extends AlertDialog {

    private final View customView;
    private final MDButton positiveButton;
    private final MDButton negativeButton;

    private MaterialDialog(Builder builder) {
        super(builder.context, builder.theme == Theme.LIGHT ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : 0);
        Context context = getContext();
        if (builder.title != null) {
            setTitle(builder.title);
        }
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding / 2, padding, padding / 4);

        if (builder.customViewResource != 0) {
            customView = LayoutInflater.from(context).inflate(builder.customViewResource, root, false);
        } else {
            customView = builder.customView;
        }
        // If both a custom view and content are given, this stub silently shows the custom view
        // and drops the content. The library's Builder instead throws IllegalStateException from
        // content() or customView() when the other one was already set.
        if (customView != null && builder.wrapInScrollView) {
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(customView);
            root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        } else if (customView != null) {
            root.addView(customView);
        } else if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            root.addView(content);
        }

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        negativeButton = actionButton(builder.negativeText, builder.negativeColor, builder.onNegative, DialogAction.NEGATIVE);
        positiveButton = actionButton(builder.positiveText, builder.positiveColor, builder.onPositive, DialogAction.POSITIVE);
        buttonBar.addView(negativeButton);
        buttonBar.addView(positiveButton);
        root.addView(buttonBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setView(root);
    }

    private MDButton actionButton(CharSequence text, Integer color, final SingleButtonCallback callback, final DialogAction action) {
        MDButton button = new MDButton(getContext());
        button.setText(text);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (color != null) {
            button.setTextColor(color);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, action);
                }
                dismiss();
            }
        });
        return button;
    }

    public View getCustomView() {
        return customView;
    }

    public MDButton getActionButton(DialogAction which) {
        return which == DialogAction.POSITIVE ? positiveButton : negativeButton;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private View customView;
        private int customViewResource;
        private boolean wrapInScrollView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private Integer positiveColor;
        private Integer negativeColor;
        private Theme theme;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleResource) {
            return title(context.getText(titleResource));
        }

        public Builder content(int contentResource) {
            content = context.getText(contentResource);
            return this;
        }

        public Builder customView(int layoutResource, boolean wrapInScrollView) {
            customViewResource = layoutResource;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textResource) {
            return positiveText(context.getText(textResource));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int textResource) {
            return negativeText(context.getText(textResource));
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
