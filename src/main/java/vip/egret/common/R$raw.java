/*
 * Gives each named raw resource file a fixed int identifier as a compile-time constant. A private
 * constructor makes the class only a namespace for these values, so it is never instantiated.
 */
package vip.egret.common;

public final class R$raw {
  public static final int ksad_coupon_status_2_anim = 2131623936;
  
  public static final int ksad_coupon_status_5_anim = 2131623937;
  
  public static final int ksad_detail_center_like_anim_new_ui = 2131623938;
  
  public static final int ksad_detail_comment_like_anim_2 = 2131623939;
  
  public static final int ksad_detail_comment_unlike_anim_2 = 2131623940;
  
  public static final int ksad_detail_guider_slide_left = 2131623941;
  
  public static final int ksad_detail_guider_slide_up_new = 2131623942;
  
  public static final int ksad_detail_loading_amin_bottom = 2131623943;
  
  public static final int ksad_detail_loading_amin_new = 2131623944;
  
  public static final int ksad_detail_right_button_like_anim_2 = 2131623945;
  
  public static final int ksad_detail_right_button_unlike_anim_2 = 2131623946;
  
  public static final int ksad_live_author_icon = 2131623947;
  
  public static final int ksad_live_home_entry_icon = 2131623948;
  
  public static final int ksad_page_loading_light_anim = 2131623949;
  
  public static final int kwaiplayer_fragment_shader = 2131623950;
  
  public static final int kwaiplayer_vertex_shader = 2131623951;
  
  /**
   * From here the names come in pairs, each with a _test twin whose value is exactly one higher.
   * For example, netflow_audit is 2131623952 and netflow_audit_test is 2131623953.
   */
  public static final int netflow_audit = 2131623952;
  
  public static final int netflow_audit_test = 2131623953;
  
  public static final int netflow_default = 2131623954;
  
  public static final int netflow_default_test = 2131623955;
  
  public static final int redpacket_audit = 2131623956;
  
  public static final int redpacket_audit_test = 2131623957;
  
  public static final int redpacket_default = 2131623958;
  
  public static final int redpacket_default_test = 2131623959;
  
  public static final int walk_audit = 2131623960;
  
  public static final int walk_audit_test = 2131623961;
  
  public static final int walk_default = 2131623962;
  
  public static final int walk_default_test = 2131623963;
  
  /**
   * Private so the holder cannot be created. The values are inlined at compile time into the
   * classes that read them, so any edit here only takes effect once those classes are recompiled.
   */
  private R$raw() {}
}
