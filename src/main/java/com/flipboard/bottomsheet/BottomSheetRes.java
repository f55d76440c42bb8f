/*
 * Holds fixed integer constants, grouped by kind into nested classes; the class carries no state
 * or logic.
 */
package com.flipboard.bottomsheet;

public final class BottomSheetRes {

    //Dimen
    public static final class DimenRes {
        public static final int bottomsheet_default_sheet_width = 2131034186;
    }

    //Boolean
    public static final class BoolRes {
        public static final int bottomsheet_is_tablet = 2130903045;
    }


}
