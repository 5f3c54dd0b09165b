/*
 * Holds integer resource IDs for the RecyclerView attributes; R$styleable reads these static,
 * non-final fields in its static block to build its attribute array.
 */
package androidx.recyclerview;

public abstract class R$attr {

    public static int fastScrollEnabled = 2130969075;
    public static int fastScrollHorizontalThumbDrawable = 2130969076;
    public static int fastScrollHorizontalTrackDrawable = 2130969077;
    public static int fastScrollVerticalThumbDrawable = 2130969078;
    public static int fastScrollVerticalTrackDrawable = 2130969079;
    public static int layoutManager = 2130969239;
    public static int recyclerViewStyle = 2130969559;
    public static int reverseLayout = 2130969570;
    public static int spanCount = 2130969647;
    public static int stackFromEnd = 2130969658;

    public R$attr() {
    }
}
