package com.drasania.hijrical;

public final class R {

    public static final class color {
        public static final int caldroid_black = 2131165185;
        public static final int caldroid_darker_gray = 2131165189;
        public static final int caldroid_gray = 2131165188;
        public static final int caldroid_holo_blue_dark = 2131165191;
        public static final int caldroid_holo_blue_light = 2131165190;
        public static final int caldroid_lighter_gray = 2131165187;
        public static final int caldroid_sky_blue = 2131165192;
        public static final int caldroid_transparent = 2131165186;
        public static final int caldroid_white = 2131165184;
    }

    public static final class drawable {
        public static final int blue_border_blue_bg = 2130837517;
        public static final int calendar_next_arrow = 2130837536;
        public static final int calendar_prev_arrow = 2130837537;
        public static final int cell_bg = 2130837539;
        public static final int disable_cell = 2130837572;
        public static final int ic_launcher = 2130837624;
        public static final int left_arrow = 2130837683;
        public static final int red_border = 2130837726;
        public static final int red_border_gray_bg = 2130837727;
        public static final int right_arrow = 2130837728;
    }

    public static final class string {
        public static final int app_name = 2131230720;
    }

    public static final class id {
        public static final int months_infinite_pager = 2131361900;
        public static final int weekday_gridview = 2131361899;
        public static final int calendar_tv = 2131361903;
        public static final int cell_layout = 2131361901;
        public static final int tv1 = 2131361902;
        public static final int hijri_month_year_textview = 2131361896;
        public static final int calendar_gridview = 2131361904;
        public static final int calendar_left_arrow = 2131361895;
        public static final int calendar_right_arrow = 2131361898;
        public static final int calendar_month_year_textview = 2131361897;
        public static final int calendar_title_view = 2131361894;
    }

    public static final class layout {
        public static final int calendar_view = 2130903072;
        public static final int date_cell = 2130903077;
        public static final int date_grid_fragment = 2130903078;
    }

    public static final class style {
        public static final int AppBaseThemes = 2131296256;
        public static final int AppTheme = 2131296257;
    }
}
