// Stand-in for otaliastudios Autocomplete's Autocomplete (com.otaliastudios.autocomplete, not served here): while the
// EditText holds text, a PopupWindow under it shows the presenter's list filtered by that text; it closes when the text
// is emptied or a clicked item is handled by the callback.
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

public final class Autocomplete<T> {

    private final EditText source;
    private final RecyclerViewPresenter<T> presenter;
    private final AutocompleteCallback<T> callback;
    private final PopupWindow popup;
    private boolean handlingClick;

    private Autocomplete(Builder<T> builder) {
        source = builder.source;
        presenter = builder.presenter;
        callback = builder.callback;
        popup = new PopupWindow(source.getContext());
        popup.setContentView(presenter.getView());
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setElevation(builder.elevation);
        popup.setBackgroundDrawable(builder.background);
        // The field keeps the focus and the keyboard while the popup shows.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callback != null) {
                    callback.onPopupVisibilityChanged(false);
                }
            }
        });
        presenter.setClickListener(new RecyclerViewPresenter.ClickListener<T>() {
            @Override
            public void onClick(T item) {
                if (callback == null) {
                    return;
                }
                // The callback may change the text; that must not reopen the popup.
                handlingClick = true;
                try {
                    if (callback.onPopupItemClicked(source.getText(), item)) {
                        popup.dismiss();
                    }
                } finally {
                    handlingClick = false;
                }
            }
        });
        source.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (handlingClick) {
                    return;
                }
                if (text.length() == 0) {
                    popup.dismiss();
                    return;
                }
                presenter.onQuery(text);
                if (!popup.isShowing() && source.getWindowToken() != null) {
                    popup.setWidth(source.getWidth());
                    popup.showAsDropDown(source);
                    if (callback != null) {
                        callback.onPopupVisibilityChanged(true);
                    }
                }
            }
        });
    }

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    public static final class Builder<T> {

        private final EditText source;
        private float elevation;
        private Drawable background;
        private RecyclerViewPresenter<T> presenter;
        private AutocompleteCallback<T> callback;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder<T> with(RecyclerViewPresenter<T> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Autocomplete<T> build() {
            return new Autocomplete<>(this);
        }
    }
}
