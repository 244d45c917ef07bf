/*
 * Contract for SDK user login: binding the current user or a given user id, with results through
 * UserCallback, a listener for errors passed to notifyError, and a settable launcher used to open
 * mini programs by origin id and path.
 */
package ad.sdk.lib.core;

import com.tortaren.sdk.tool.model.QfqUserInfo;

import org.json.JSONObject;

/**
 * SDK 用户登录（binduser）
 */
public interface UserServiceApi {

    QfqUserInfo getCurrentUserInfo();

    void bindUser(UserCallback callback);

    void bindUserWithId(String userId, JSONObject params, UserCallback callback);

    void setListener(UserListener listener);

    void notifyError(String code, String message);

    void setMiniProgramLauncher(MiniProgramLauncher launcher);

    MiniProgramLauncher getMiniProgramLauncher();

    interface UserCallback {
        void onSuccess(QfqUserInfo userInfo, String data);

        void onError(String errMsg);
    }

    interface UserListener {
        void onError(String code, String message);
    }

    /**
     * 打开微信小程序
     */
    interface MiniProgramLauncher {
        void launch(String originId, String path);
    }
}
