/*
 * Holds integer constants for this package's resources: one nested class of dimension IDs, and one
 * of attribute arrays paired with index constants. Each index constant is named after the array it
 * belongs to and gives a position inside that array, so every index must stay below its array's
 * length.
 */
package android.support.v7.recyclerview;

/**
 * The class is final and holds only static constants, so it cannot be subclassed and serves purely
 * as a table of values.
 */
public final class RecyclerViewRes {
   /**
    * Each field is a separate dimension resource ID. The values are not one unbroken run, so a new
    * entry's value cannot be inferred from its neighbours.
    */
   public static final class DimenRes {
      public static final int compat_button_inset_horizontal_material = 2131034189;
      public static final int compat_button_inset_vertical_material = 2131034190;
      public static final int compat_button_padding_horizontal_material = 2131034191;
      public static final int compat_button_padding_vertical_material = 2131034192;
      public static final int compat_control_corner_material = 2131034193;
      public static final int fastscroll_default_thickness = 2131034200;
      public static final int fastscroll_margin = 2131034201;
      public static final int fastscroll_minimum_range = 2131034202;
      public static final int item_touch_helper_max_drag_scroll_per_frame = 2131034210;
      public static final int item_touch_helper_swipe_escape_max_velocity = 2131034211;
      public static final int item_touch_helper_swipe_escape_velocity = 2131034212;
      public static final int notification_action_icon_size = 2131034213;
      public static final int notification_action_text_size = 2131034214;
      public static final int notification_big_circle_margin = 2131034215;
      public static final int notification_content_margin_start = 2131034216;
      public static final int notification_large_icon_height = 2131034217;
      public static final int notification_large_icon_width = 2131034218;
      public static final int notification_main_column_padding_top = 2131034219;
      public static final int notification_media_narrow_margin = 2131034220;
      public static final int notification_right_icon_size = 2131034221;
      public static final int notification_right_side_padding_top = 2131034222;
      public static final int notification_small_icon_background_padding = 2131034223;
      public static final int notification_small_icon_size_as_large = 2131034224;
      public static final int notification_subtext_size = 2131034225;
      public static final int notification_top_pad = 2131034226;
      public static final int notification_top_pad_large_text = 2131034227;
   }

   /**
    * Pairs each int[] attribute set with index constants named Set_attribute. The index is the
    * slot of that attribute within the set, so reordering an array without renumbering its indices
    * makes a lookup read the wrong attribute.
    */
   public static final class StyleableRes {
      /**
       * Six entries, matched by the FontFamily_ indices 0 to 5 declared below.
       */
      public static final int[] FontFamily = new int[]{2130837637, 2130837638, 2130837639, 2130837640, 2130837641, 2130837642};
      /**
       * These indices into FontFamilyFont come before the array they refer to; Java allows this
       * because they are plain constants.
       */
      public static final int FontFamilyFont_font = 0;
      public static final int FontFamilyFont_fontStyle = 1;
      public static final int FontFamilyFont_fontWeight = 2;
      /**
       * Three entries, so only indices 0, 1 and 2 are valid, matching the three FontFamilyFont_
       * constants above.
       */
      public static final int[] FontFamilyFont = new int[]{2130837635, 2130837643, 2130837644};
      public static final int FontFamily_fontProviderAuthority = 0;
      public static final int FontFamily_fontProviderCerts = 1;
      public static final int FontFamily_fontProviderFetchStrategy = 2;
      public static final int FontFamily_fontProviderFetchTimeout = 3;
      public static final int FontFamily_fontProviderPackage = 4;
      public static final int FontFamily_fontProviderQuery = 5;
      /**
       * Eleven entries. The first two slots back the android_ prefixed indices, and the remaining
       * nine back the unprefixed ones, ending with stackFromEnd at index 10.
       */
      public static final int[] RecyclerView = new int[]{16842948, 16842993, 2130837630, 2130837631, 2130837632, 2130837633, 2130837634, 2130837677, 2130837799, 2130837829, 2130837835};
      /**
       * Declared out of numeric order: descendantFocusability is slot 1, while orientation on the
       * next line is slot 0.
       */
      public static final int RecyclerView_android_descendantFocusability = 1;
      public static final int RecyclerView_android_orientation = 0;
      public static final int RecyclerView_fastScrollEnabled = 2;
      public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
      public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
      public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
      public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
      public static final int RecyclerView_layoutManager = 7;
      public static final int RecyclerView_reverseLayout = 8;
      public static final int RecyclerView_spanCount = 9;
      /**
       * At 10, this is the highest index and the last slot of the 11-entry RecyclerView array. A
       * new attribute needs the array extended before index 11 can exist.
       */
      public static final int RecyclerView_stackFromEnd = 10;
   }
}
