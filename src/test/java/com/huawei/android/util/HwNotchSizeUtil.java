package com.huawei.android.util;

/** Test fake of the vendor class a Huawei phone carries: a notch 120 wide and 80 high. */
public class HwNotchSizeUtil {

    public static boolean hasNotchInScreen() {
        return true;
    }

    /**
     * Width first, then height. The 80 is what getNotchBarHeight reports in JsBridgeTest.
     */
    public static int[] getNotchSize() {
        return new int[]{120, 80};
    }
}
