// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A screen's widget list: a RecyclerView with a loading indicator over it. */
public abstract class BaseWidgetProvider2 {
    private RecyclerView recyclerView;
    private MyDynamicWidgetRecyclerAdapter adapter;
    private ProgressBar loading;

    public abstract MyDynamicWidgetRecyclerAdapter createAdapter();

    public void initAdditional() {
    }

    public void loadData() {
    }

    public View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView);
        loading = new ProgressBar(context);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        initAdditional();
        return root;
    }

    public RecyclerView getRecyclerView() { return recyclerView; }
    public MyDynamicWidgetRecyclerAdapter getAdapter() { return adapter; }

    public void showLoading() {
        if (loading != null) loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loading != null) loading.setVisibility(View.GONE);
    }
}
