package q.rorbin.verticaltablayout;

public final class R {
    public static final class attr {
        public static final int indicator_color = 2130968808;
        public static final int indicator_corners = 2130968809;
        public static final int indicator_gravity = 2130968810;
        public static final int indicator_width = 2130968811;
        public static final int tab_height = 2130969148;
        public static final int tab_margin = 2130969149;
        public static final int tab_mode = 2130969150;
    }

    public static final class color {
        public static final int colorAccent = 2131099723;
        public static final int colorPrimary = 2131099724;
        public static final int colorPrimaryDark = 2131099725;
    }

    public static final class drawable {
        public static final int man_01_none = 2131231091;
        public static final int man_01_pressed = 2131231092;
        public static final int man_02_none = 2131231093;
        public static final int man_02_pressed = 2131231094;
        public static final int man_03_none = 2131231095;
        public static final int man_03_pressed = 2131231096;
        public static final int man_04_none = 2131231097;
        public static final int man_04_pressed = 2131231098;
    }

    public static final class id {
        public static final int fill = 2131296508;
        public static final int fixed = 2131296511;
        public static final int left = 2131296575;
        public static final int right = 2131296701;
        public static final int scrollable = 2131296733;
    }

    public static final class layout {
        public static final int item_qtabview = 2131427453;
    }

    public static final class string {
        public static final int app_name = 2131689520;
    }

    public static final class styleable {
        public static final int[] VerticalTabLayout = new int[]{attr.indicator_color,
                attr.indicator_corners,
                attr.indicator_gravity,
                attr.indicator_width,
                attr.tab_height,
                attr.tab_margin,
                attr.tab_mode};
        public static final int VerticalTabLayout_indicator_color = 0;
        public static final int VerticalTabLayout_indicator_corners = 1;
        public static final int VerticalTabLayout_indicator_gravity = 2;
        public static final int VerticalTabLayout_indicator_width = 3;
        public static final int VerticalTabLayout_tab_height = 4;
        public static final int VerticalTabLayout_tab_margin = 5;
        public static final int VerticalTabLayout_tab_mode = 6;
    }
}
