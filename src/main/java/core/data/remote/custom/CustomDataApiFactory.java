/*
 * Gives the API base address exactly as ApiUrl.getBaseUrl returns it.
 */
package core.data.remote.custom;

import api.ApiUrl;

public class CustomDataApiFactory {

    public static String create() {
        return ApiUrl.getBaseUrl();
    }
}
