// Stand-in for the maker's library cz.jalmevel.et_kutils (not served anywhere), written from its callers here.
package cz.jalmevel.et_kutils.widgetBase;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Each widget has a view of its own (its view type is the widget), so a row never shows another
 * widget's state; updateData drops the old rows' views.
 */
public class MyDynamicWidgetRecyclerAdapter extends RecyclerView.Adapter<MyDynamicWidget.DynamicViewHolder> {
    private final Activity activity;
    private List<MyDynamicWidget<?>> widgets = new ArrayList<>();
    private RecyclerView recyclerView;

    public MyDynamicWidgetRecyclerAdapter(Activity activity, MyMapperContext mapperContext) {
        this.activity = activity;
    }

    public void updateData(MyDynamicWidgetListModel model) {
        widgets = new ArrayList<>(model.getWidgets());
        if (recyclerView != null) recyclerView.getRecycledViewPool().clear();
        notifyDataSetChanged();
    }

    public void updateWidget(MyDynamicWidget<?> widget) {
        notifyItemChanged(widgets.indexOf(widget));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        return System.identityHashCode(widgets.get(position));
    }

    @NonNull
    @Override
    public MyDynamicWidget.DynamicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (MyDynamicWidget<?> widget : widgets) {
            if (System.identityHashCode(widget) == viewType) return new MyDynamicWidget.DynamicViewHolder(widget.createRowView(activity));
        }
        throw new IllegalStateException("No widget for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MyDynamicWidget.DynamicViewHolder holder, int position) {
        widgets.get(position).bindRow(holder.itemView);
    }

    @Override
    public int getItemCount() {
        return widgets.size();
    }
}
