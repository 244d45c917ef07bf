/*
 * Stand-in for the Umeng analytics SDK (not the real SDK): keeps what it is sent so a run can read it.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
