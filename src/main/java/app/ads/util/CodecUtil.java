/*
 * Signs text as the MD5 of the text followed by the SDK config's app md5. Null text, a missing
 * config or a missing key each add nothing to the input.
 */
package app.ads.util;

import com.qq.e.comm.util.Md5Util;

import corelib.sdk.business.config.SdkConfig;
import vip.qqf.component.sdk.QfqManager;

/**
 * JS 请求的签名：内容加应用密钥（QFQ_APP_MD5）的 MD5
 */
public class CodecUtil {

    public static String sign(String text) {
        SdkConfig config = QfqManager.getInstance().getConfig();
        String key = config == null || config.getAppMd5() == null ? "" : config.getAppMd5();
        return Md5Util.encode((text == null ? "" : text) + key);
    }
}
