// Stands in for the support library's RecyclerView: a scrolling list that creates and binds every item through its adapter, at layout as the real one does.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {
    private final LinearLayout column;
    private Adapter adapter;
    private LayoutManager layoutManager;
    private ItemAnimator itemAnimator = new SimpleItemAnimator();
    private final List<ViewHolder> holders = new ArrayList<>();
    private boolean dirty;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    /** Items are made and bound at the next layout, not at once: a listener set after setAdapter hears the binds. */
    void rebuild() {
        dirty = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dirty) {
            dirty = false;
            build();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressWarnings("unchecked")
    private void build() {
        column.removeAllViews();
        holders.clear();
        if (adapter == null || layoutManager == null) {
            return;
        }
        int spans = layoutManager.spanCount();
        LinearLayout row = null;
        // A holder is made and bound for every position and none is reused, unlike RecyclerView,
        // which binds only visible items and recycles holders.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            if (spans == 1) {
                column.addView(holder.itemView);
                continue;
            }
            if (position % spans == 0) {
                row = new LinearLayout(getContext());
                column.addView(row, new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(holder.itemView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (dirty || position < 0 || position >= holders.size() || holders.size() != adapter.getItemCount()) {
            rebuild();
            return;
        }
        adapter.onBindViewHolder(holders.get(position), position);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.rebind(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        int spanCount() {
            return 1;
        }
    }

    public abstract static class ItemAnimator {
    }
}
