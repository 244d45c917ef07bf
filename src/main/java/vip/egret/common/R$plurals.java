/*
 * Holds the single int identifier for one plural-form string resource.
 */
package vip.egret.common;

public final class R$plurals {
  public static final int mtrl_badge_content_description = 2131558400;
  
  private R$plurals() {}
}
