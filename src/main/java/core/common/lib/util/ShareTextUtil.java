package core.common.lib.util;

import android.text.TextUtils;

public class ShareTextUtil {

    /**
     * Title, message and link, one a line; empty parts are left out, so all empty gives "".
     */
    public static String buildShareLink(String title, String msg, String url) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, msg, url}) {
            if (!TextUtils.isEmpty(part)) {
                // The newline goes only before a part that follows another, e.g. title and url
                // give "title\nurl".
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }
}
