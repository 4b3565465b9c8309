package com.milatix.android.consent;

public final class R {
  public static final class string {
    public static final int abc_action_bar_home_description = 0x7f080000;
    public static final int abc_action_bar_up_description = 0x7f080001;
    public static final int abc_action_menu_overflow_description = 0x7f080002;
    public static final int abc_action_mode_done = 0x7f080003;
    public static final int abc_activity_chooser_view_see_all = 0x7f080004;
    public static final int abc_activitychooserview_choose_application = 0x7f080005;
    public static final int abc_capital_off = 0x7f080006;
    public static final int abc_capital_on = 0x7f080007;
    public static final int abc_search_hint = 0x7f080008;
    public static final int abc_searchview_description_clear = 0x7f080009;
    public static final int abc_searchview_description_query = 0x7f08000a;
    public static final int abc_searchview_description_search = 0x7f08000b;
    public static final int abc_searchview_description_submit = 0x7f08000c;
    public static final int abc_searchview_description_voice = 0x7f08000d;
    public static final int abc_shareactionprovider_share_with = 0x7f08000e;
    public static final int abc_shareactionprovider_share_with_application = 0x7f08000f;
    public static final int abc_toolbar_collapse_description = 0x7f080010;
    public static final int status_bar_notification_info_overflow = 0x7f080025;

    /**
     * Title for the explanation dialog text.
     */
    public static final int default_explanation_title = 0x7f0800e1;

    /**
     * Body for the explanation dialog.
     */
    public static final int default_explanation_message = 0x7f0800e0;

    /**
     * Confirmation button text for the explanation dialog.
     */
    public static final int default_explanation_confirm = 0x7f0800df;
  }
}
