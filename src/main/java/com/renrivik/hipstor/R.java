package com.renrivik.hipstor;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 2130771969;
        public static final int fastScrollEnabled = 2130772415;
        public static final int fastScrollHorizontalThumbDrawable = 2130772418;
        public static final int fastScrollHorizontalTrackDrawable = 2130772419;
        public static final int fastScrollVerticalThumbDrawable = 2130772416;
        public static final int fastScrollVerticalTrackDrawable = 2130772417;
        public static final int font = 2130772330;
        public static final int fontProviderAuthority = 2130772323;
        public static final int fontProviderCerts = 2130772326;
        public static final int fontProviderFetchStrategy = 2130772327;
        public static final int fontProviderFetchTimeout = 2130772328;
        public static final int fontProviderPackage = 2130772324;
        public static final int fontProviderQuery = 2130772325;
        public static final int fontStyle = 2130772329;
        public static final int fontWeight = 2130772331;
        public static final int keylines = 2130772265;
        public static final int layoutManager = 2130772411;
        public static final int layout_anchor = 2130772268;
        public static final int layout_anchorGravity = 2130772270;
        public static final int layout_behavior = 2130772267;
        public static final int layout_dodgeInsetEdges = 2130772272;
        public static final int layout_insetEdge = 2130772271;
        public static final int layout_keyline = 2130772269;
        public static final int reverseLayout = 2130772413;
        public static final int spanCount = 2130772412;
        public static final int stackFromEnd = 2130772414;
        public static final int statusBarBackground = 2130772266;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131623936;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131689473;
        public static final int notification_icon_bg_color = 2131689636;
        public static final int ripple_material_light = 2131689674;
        public static final int secondary_text_default_material_light = 2131689676;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131361984;
        public static final int compat_button_inset_vertical_material = 2131361985;
        public static final int compat_button_padding_horizontal_material = 2131361986;
        public static final int compat_button_padding_vertical_material = 2131361987;
        public static final int compat_control_corner_material = 2131361988;
        public static final int fastscroll_default_thickness = 2131362064;
        public static final int fastscroll_margin = 2131362065;
        public static final int fastscroll_minimum_range = 2131362066;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131362096;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131362097;
        public static final int item_touch_helper_swipe_escape_velocity = 2131362098;
        public static final int notification_action_icon_size = 2131362122;
        public static final int notification_action_text_size = 2131362123;
        public static final int notification_big_circle_margin = 2131362124;
        public static final int notification_content_margin_start = 2131361835;
        public static final int notification_large_icon_height = 2131362125;
        public static final int notification_large_icon_width = 2131362126;
        public static final int notification_main_column_padding_top = 2131361836;
        public static final int notification_media_narrow_margin = 2131361837;
        public static final int notification_right_icon_size = 2131362127;
        public static final int notification_right_side_padding_top = 2131361823;
        public static final int notification_small_icon_background_padding = 2131362128;
        public static final int notification_small_icon_size_as_large = 2131362129;
        public static final int notification_subtext_size = 2131362130;
        public static final int notification_top_pad = 2131362131;
        public static final int notification_top_pad_large_text = 2131362132;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837854;
        public static final int notification_bg = 2130837855;
        public static final int notification_bg_low = 2130837856;
        public static final int notification_bg_low_normal = 2130837857;
        public static final int notification_bg_low_pressed = 2130837858;
        public static final int notification_bg_normal = 2130837859;
        public static final int notification_bg_normal_pressed = 2130837860;
        public static final int notification_icon_background = 2130837861;
        public static final int notification_template_icon_bg = 2130837956;
        public static final int notification_template_icon_low_bg = 2130837957;
        public static final int notification_tile_bg = 2130837862;
        public static final int notify_panel_notification_icon_bg = 2130837863;
    }

    public static final class id {
        public static final int action_container = 2131821008;
        public static final int action_divider = 2131821016;
        public static final int action_image = 2131821009;
        public static final int action_text = 2131821010;
        public static final int actions = 2131821024;
        public static final int async = 2131820688;
        public static final int blocking = 2131820689;
        public static final int bottom = 2131820663;
        public static final int chronometer = 2131821020;
        public static final int end = 2131820667;
        public static final int forever = 2131820690;
        public static final int icon = 2131820726;
        public static final int icon_group = 2131821025;
        public static final int info = 2131821021;
        public static final int italic = 2131820691;
        public static final int item_touch_helper_previous_elevation = 2131820556;
        public static final int left = 2131820669;
        public static final int line1 = 2131820557;
        public static final int line3 = 2131820558;
        public static final int none = 2131820644;
        public static final int normal = 2131820640;
        public static final int notification_background = 2131821022;
        public static final int notification_main_column = 2131821018;
        public static final int notification_main_column_container = 2131821017;
        public static final int right = 2131820670;
        public static final int right_icon = 2131821023;
        public static final int right_side = 2131821019;
        public static final int start = 2131820671;
        public static final int tag_transition_group = 2131820626;
        public static final int text = 2131820627;
        public static final int text2 = 2131820628;
        public static final int time = 2131820877;
        public static final int title = 2131820631;
        public static final int top = 2131820672;
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131558425;
    }

    public static final class layout {
        public static final int notification_action = 2130903158;
        public static final int notification_action_tombstone = 2130903159;
        public static final int notification_template_custom_big = 2130903167;
        public static final int notification_template_icon_group = 2130903168;
        public static final int notification_template_part_chronometer = 2130903172;
        public static final int notification_template_part_time = 2130903173;
    }

    public static final class raw {
        public static final int create = 2131165184;
        public static final int upgrade_10 = 2131165185;
        public static final int upgrade_2 = 2131165186;
        public static final int upgrade_3 = 2131165187;
        public static final int upgrade_4 = 2131165188;
        public static final int upgrade_5 = 2131165189;
        public static final int upgrade_6 = 2131165190;
        public static final int upgrade_7 = 2131165191;
        public static final int upgrade_8 = 2131165192;
        public static final int upgrade_9 = 2131165193;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131230757;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131427455;
        public static final int TextAppearance_Compat_Notification_Info = 2131427456;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427677;
        public static final int TextAppearance_Compat_Notification_Time = 2131427459;
        public static final int TextAppearance_Compat_Notification_Title = 2131427461;
        public static final int Widget_Compat_NotificationActionContainer = 2131427464;
        public static final int Widget_Compat_NotificationActionText = 2131427465;
        public static final int Widget_Support_CoordinatorLayout = 2131427803;
    }

    public static final class styleable {
        public static final int[] CoordinatorLayout = { 2130772265, 2130772266 };
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] CoordinatorLayout_Layout = { 16842931, 2130772267,
                2130772268, 2130772269, 2130772270, 2130772271, 2130772272 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_behavior = 1;
        public static final int CoordinatorLayout_Layout_layout_anchor = 2;
        public static final int CoordinatorLayout_Layout_layout_keyline = 3;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 6;
        public static final int[] FontFamily = { 2130772323, 2130772324, 2130772325,
                2130772326, 2130772327, 2130772328 };
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095,
                2130772329, 2130772330, 2130772331 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_fontStyle = 3;
        public static final int FontFamilyFont_font = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int[] RecyclerView = { 16842948, 16842993, 2130772411,
                2130772412, 2130772413, 2130772414, 2130772415, 2130772416,
                2130772417, 2130772418, 2130772419 };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_stackFromEnd = 5;
        public static final int RecyclerView_fastScrollEnabled = 6;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 7;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 8;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 9;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 10;
    }
}
