// Stands in for the support library's SimpleItemAnimator: the RecyclerView stand-in animates nothing.
package android.support.v7.widget;

public class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    /**
     * Does nothing here, unlike SimpleItemAnimator; this RecyclerView animates nothing anyway.
     */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
    }
}
