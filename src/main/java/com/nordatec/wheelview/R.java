package com.nordatec.wheelview;

public final class R {
   public static final class anim {
      public static final int dialog_bottom_enter = 2131034130;
      public static final int dialog_bottom_exit = 2131034131;
   }

   public static final class color {
      public static final int colorAccent = 2131427418;
      public static final int colorPrimary = 2131427419;
      public static final int colorPrimaryDark = 2131427420;
      public static final int gray_bg = 2131427446;
      public static final int line = 2131427447;
      public static final int text_10 = 2131427449;
      public static final int text_11 = 2131427450;
      public static final int text_blue = 2131427451;
      public static final int topbar_3 = 2131427470;
      public static final int transparent = 2131427471;
      public static final int white = 2131427485;
   }

   public static final class dimen {
      public static final int activity_horizontal_margin = 2131361792;
      public static final int activity_vertical_margin = 2131361793;
   }

   public static final class drawable {
      public static final int wheel_bg = 2130838125;
      public static final int wheel_date_bg = 2130838126;
      public static final int wheel_date_val = 2130838127;
      public static final int wheel_val = 2130838128;
   }

   public static final class id {
      public static final int close_btn = 2131493964;
      public static final int date_view_layout = 2131493959;
      public static final int date_wv = 2131493961;
      public static final int hour_wv = 2131493962;
      public static final int minute_wv = 2131493963;
      public static final int sure_btn = 2131493965;
      public static final int tempValue = 2131494110;
      public static final int title_tv = 2131493958;
      public static final int year_wv = 2131493960;
   }

   public static final class layout {
      public static final int dialog_date_choose = 2130968808;
      public static final int item_birth_year = 2130968837;
   }

   public static final class string {
      public static final int app_name = 2131296557;
   }

   public static final class style {
      public static final int AppTheme = 2131623961;
      public static final int DialogFullScreen = 2131623963;
      public static final int bottomAnim = 2131624029;
   }
}
