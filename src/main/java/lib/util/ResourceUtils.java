/*
 * Looks up a resource id by name and type in the context's own package. It returns 0 when the
 * context is null, nothing matches or the lookup throws.
 */
package lib.util;

import android.content.Context;

public class ResourceUtils {

    public static int getResId(Context context, String name) {
        return getResIdentifier(context, name, "id");
    }

    public static int getResIdentifier(Context context, String name, String defType) {
        try {
            return (null != context) ? context.getResources().getIdentifier(name, defType, context.getPackageName()) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
