// Stand-in for otaliastudios Autocomplete's RecyclerViewPresenter (com.otaliastudios.autocomplete, not served here):
// the popup's content, a vertical RecyclerView with the adapter the subclass makes; the subclass filters it in onQuery
// and reports a chosen item through dispatchClick.
package com.otaliastudios.autocomplete;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewPresenter<T> {

    interface ClickListener<T> {
        void onClick(T item);
    }

    private final Context context;
    private RecyclerView recyclerView;
    private ClickListener<T> clickListener;

    public RecyclerViewPresenter(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();

    protected abstract void onQuery(CharSequence query);

    protected final void dispatchClick(T item) {
        if (clickListener != null) {
            clickListener.onClick(item);
        }
    }

    RecyclerView getView() {
        if (recyclerView == null) {
            recyclerView = new RecyclerView(context);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(instantiateAdapter());
        }
        return recyclerView;
    }

    void setClickListener(ClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }
}
