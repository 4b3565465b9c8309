package com.atlassian.id.aidandroidlib;

public final class R {
    public static final class attr {
        public static final int scheme=0x7f01022c;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a002f;
        public static final int activity_vertical_margin=0x7f0a006a;
    }
    public static final class string {
        public static final int action_settings=0x7f0800a8;
        public static final int app_name=0x7f0800ae;
        public static final int hello_world=0x7f080125;
        public static final int title_activity_auth=0x7f0801d4;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_atlassian_id_android_ui_AIDWebView.
           @see #com_atlassian_id_android_ui_AIDWebView_scheme
         */
        public static final int[] com_atlassian_id_android_ui_AIDWebView={
            0x7f01022c
        };
        /**
          <p>This symbol is the offset where the {@link com.atlassian.id.aidandroidlib.R.attr#scheme}
          attribute's value can be found in the {@link #com_atlassian_id_android_ui_AIDWebView} array.
        */
        public static final int com_atlassian_id_android_ui_AIDWebView_scheme=0;
    };
}
