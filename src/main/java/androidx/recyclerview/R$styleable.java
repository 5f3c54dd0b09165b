/*
 * Builds the array of attribute IDs used when reading RecyclerView's styled attributes, plus one
 * index constant per attribute giving its position in that array. The static block fills the array
 * from platform IDs and R$attr fields, then assigns the indexes, so a caller reads an attribute by
 * passing its index constant to the values obtained for this array.
 */
package androidx.recyclerview;

public abstract class R$styleable {

    public static int[] RecyclerView;
    public static int RecyclerView_android_clipToPadding;
    public static int RecyclerView_android_descendantFocusability;
    public static int RecyclerView_android_orientation;
    public static int RecyclerView_fastScrollEnabled;
    public static int RecyclerView_fastScrollHorizontalThumbDrawable;
    public static int RecyclerView_fastScrollHorizontalTrackDrawable;
    public static int RecyclerView_fastScrollVerticalThumbDrawable;
    public static int RecyclerView_fastScrollVerticalTrackDrawable;
    public static int RecyclerView_layoutManager;
    public static int RecyclerView_reverseLayout;
    public static int RecyclerView_spanCount;
    public static int RecyclerView_stackFromEnd;

    static {
        // Order matters: each index constant below is the position of its attribute here, so
        // inserting or moving an entry means renumbering them. The three platform attributes come
        // first.
        int[] attr = {
                android.R.attr.orientation,
                android.R.attr.clipToPadding,
                android.R.attr.descendantFocusability,
                R$attr.fastScrollEnabled,
                R$attr.fastScrollHorizontalThumbDrawable,
                R$attr.fastScrollHorizontalTrackDrawable,
                R$attr.fastScrollVerticalThumbDrawable,
                R$attr.fastScrollVerticalTrackDrawable,
                R$attr.layoutManager,
                R$attr.reverseLayout,
                R$attr.spanCount,
                R$attr.stackFromEnd
        };
        // The R$attr fields are not final, so this array captures the values they hold when this
        // class first initializes.
        RecyclerView = attr;
        // For example, RecyclerView_spanCount = 10 selects R$attr.spanCount, the eleventh entry of
        // the array above.
        RecyclerView_android_orientation = 0;
        RecyclerView_android_clipToPadding = 1;
        RecyclerView_android_descendantFocusability = 2;
        RecyclerView_fastScrollEnabled = 3;
        RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        RecyclerView_fastScrollVerticalThumbDrawable = 6;
        RecyclerView_fastScrollVerticalTrackDrawable = 7;
        RecyclerView_layoutManager = 8;
        RecyclerView_reverseLayout = 9;
        RecyclerView_spanCount = 10;
        RecyclerView_stackFromEnd = 11;
    }

    public R$styleable() {
    }
}
