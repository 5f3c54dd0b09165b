/*
 * Holds integer resource IDs for dimension resources named for fast scrolling and for item drag
 * and swipe handling; it stores only the IDs, not the sizes.
 */
package androidx.recyclerview;

public abstract class R$dimen {

    public static int fastscroll_default_thickness = 2131165457;
    public static int fastscroll_margin = 2131165458;
    public static int fastscroll_minimum_range = 2131165459;
    public static int item_touch_helper_max_drag_scroll_per_frame = 2131165467;
    public static int item_touch_helper_swipe_escape_max_velocity = 2131165468;
    public static int item_touch_helper_swipe_escape_velocity = 2131165469;

    public R$dimen() {
    }
}
