/*
 * Holds fixed integer resource ids in the shape of a generated R class. Layout holds three layout
 * ids. Styleable holds an attribute-id array for each of three view styles, plus one index
 * constant per attribute that gives its position in that array. Each index must match its array
 * entry's order, or styled attributes would be read from the wrong slot.
 */
package com.youzan.titan;

public final class ResourceIds {
    /**
     * Layout ids referenced directly by code, such as the default load-more layout that
     * HeaderFooterAdapter inflates.
     */
    public static final class Layout {
        public static final int layout_default_empty_view = 2130968695;
        public static final int layout_default_horizontal_more_view = 2130968696;
        public static final int layout_default_more_view = 2130968697;
    }

    /**
     * Each prefixed int constant indexes into the array of the same prefix, as when reading values
     * from a TypedArray.
     */
    public static final class Styleable {
        // ProgressWheel styleable
        public static final int ProgressWheel_progressIndeterminate = 0;
        public static final int ProgressWheel_barColor = 1;
        public static final int ProgressWheel_rimColor = 2;
        public static final int ProgressWheel_rimWidth = 3;
        public static final int ProgressWheel_spinSpeed = 4;
        public static final int ProgressWheel_barSpinCycleTime = 5;
        public static final int ProgressWheel_circleRadius = 6;
        public static final int ProgressWheel_fillRadius = 7;
        public static final int ProgressWheel_barWidth = 8;
        public static final int ProgressWheel_linearProgress = 9;

        /**
         * Ten attribute ids addressed by indices 0 (progressIndeterminate) to 9 (linearProgress);
         * reordering either side breaks every lookup.
         */
        public static final int[] ProgressWheel = new int[] {
                2130772437, 2130772438, 2130772439, 2130772440,
                2130772441, 2130772442, 2130772443, 2130772444,
                2130772445, 2130772446
        };

        // RecyclerView styleable
        public static final int RecyclerView_android_orientation   = 0;
        public static final int RecyclerView_android_descendantFocusability    = 1;
        public static final int RecyclerView_layoutManager   = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int RecyclerView_fastScrollEnabled =6;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable  = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable    = 8;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable    = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable    =10;

        /**
         * Eleven entries for indices 0 to 10; the first two belong to the android-prefixed
         * attributes orientation and descendantFocusability.
         */
        public static final int[] RecyclerView = new int[]{
                16842948, 16842993
                , 2130772449
                , 2130772450, 2130772451, 2130772452
                , 2130772453
                , 2130772454
                , 2130772455
                , 2130772456
                , 2130772457};

        // TitanRecyclerView styleable
        public static final int TitanRecyclerView_layout_empty   = 0;
        public static final int TitanRecyclerView_layout_more    = 1;
        public static final int TitanRecyclerView_scrollbarStyle = 2;

        /**
         * Three entries for indices 0 to 2: layout_empty, layout_more and scrollbarStyle.
         */
        public static final int[] TitanRecyclerView = new int[]{
                2130772540, 2130772541, 2130772542};
    }
}
