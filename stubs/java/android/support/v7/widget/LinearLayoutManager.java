// Stands in for the support library's LinearLayoutManager: RecyclerView items one under another.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * orientation and reverseLayout are ignored; items always stack top to bottom.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
