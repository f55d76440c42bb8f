/*
 * Groups four view identifiers as compile-time int constants, which callers inline, so changed
 * values need callers recompiled.
 */
package com.gyf.barlibrary;

public final class ImmersionIds {

    public static final class ViewIds {
        public static final int action_bar_container = 2131165205;
        public static final int immersion_fits_layout_overlap = 2131165321;
        public static final int immersion_navigation_bar_view = 2131165322;
        public static final int immersion_status_bar_view = 2131165323;
    }

}
