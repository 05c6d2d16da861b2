package com.melsavio.focuslib;

public final class R {
    public static final class drawable {
        public static final int focus_highlight = 2131230884;
    }

    public static final class id {
        public static final int cz_focus_cursor_view = 2131361868;
        public static final int cz_focus_item_pivot_x = 2131361869;
        public static final int cz_focus_item_pivot_y = 2131361870;
    }

    public static final class integer {
        public static final int scale_down_duration = 2131427336;
        public static final int scale_up_duration = 2131427337;
        public static final int update_duration = 2131427343;
    }

    public static final class string {
        public static final int app_name = 2131623967;
    }
}
