/*
 * Binds the device's user through the backend and turns the stored user into QfqUserInfo. Both
 * bind entry points lead to bindUserWithParams, which checks initialization, adds the Android ID
 * and MAC address when present, and posts to the binduser endpoint through ApiClient. A response
 * with status 0 and a model becomes the current user in AppContext and is passed to the callback
 * after conversion. getCurrentUserInfo reads that stored user; the listener and mini program
 * launcher are only stored, and notifyError forwards to the listener.
 */
package ad.provider;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.tortaren.sdk.tool.model.QfqUser;
import com.tortaren.sdk.tool.model.QfqUserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ad.sdk.lib.core.UserServiceApi;
import ad.sdk.lib.core.util.DeviceUtil;
import ad.sdk.lib.core.http.base.ApiError;
import ad.sdk.lib.core.http.base.callback.ErrorListener;
import ad.sdk.lib.core.http.base.callback.ResponseListener;
import ad.sdk.lib.core.manager.AppContext;
import ad.sdk.lib.core.net.ApiClient;

public class UserService implements UserServiceApi {

    public UserListener listener;
    public MiniProgramLauncher miniProgramLauncher;

    @Override
    public QfqUserInfo getCurrentUserInfo() {
        // Returns null when no user or model is stored; convertUser also returns null before
        // initialization.
        if (AppContext.getInstance().getCurrentUser() != null && AppContext.getInstance().getCurrentUser().getModel() != null) {
            return convertUser(AppContext.getInstance().getCurrentUser());
        }
        return null;
    }

    @Override
    public void bindUser(UserCallback callback) {
        // Passing null makes bindUserWithParams start from an empty JSON object.
        bindUserWithParams(null, callback);
    }

    @Override
    public void bindUserWithId(String userId, JSONObject params, final UserCallback callback) {
        // Unlike bindUser, null params are an error here.
        if (params == null) {
            callback.onError("params为空");
            return;
        }
        // An empty id leaves params unchanged; otherwise put replaces any existing id key in the
        // caller's object.
        if (!TextUtils.isEmpty(userId)) {
            try {
                params.put("id", userId);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError("参数出错");
                return;
            }
        }
        bindUserWithParams(params, callback);
    }

    public final void bindUserWithParams(JSONObject params, final UserCallback callback) {
        // Nothing is sent until the SDK's initialized flag is set.
        if (!AppContext.getInstance().getInitialized().get()) {
            callback.onError("SDK初始化失败");
            return;
        }
        if (params == null) {
            params = new JSONObject();
        }
        // A JSON failure here is only printed; the request is still sent without the device ids.
        try {
            String androidId = DeviceUtil.getAndroidId(AppContext.getInstance().getContext());
            String mac = DeviceUtil.getMacAddress(AppContext.getInstance().getContext());
            if (!TextUtils.isEmpty(androidId)) {
                params.put("androidId", androidId);
            }
            if (!TextUtils.isEmpty(mac)) {
                params.put("mac", mac);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().post(null, "binduser", params, new ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = false;
                if (response != null) {
                    // The user is stored before the callback runs, so getCurrentUserInfo already
                    // returns it inside onSuccess.
                    QfqUser user = new Gson().fromJson(response.toString(), QfqUser.class);
                    if (user != null && user.getModel() != null && user.getStatus() == 0) {
                        success = true;
                        AppContext.getInstance().setCurrentUser(user);
                        callback.onSuccess(convertUser(user), response.toString());
                    }
                }
                // A null response, a parse that yields no user, a missing model or a non-zero
                // status all lead to the same single error.
                if (!success) {
                    callback.onError("数据返回出错");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(ApiError error) {
                // Network errors collapse into one message, and the ApiError details are not
                // passed on.
                callback.onError("请求错误");
            }
        });
    }

    @Override
    public void setListener(UserListener listener) {
        this.listener = listener;
    }

    @Override
    public void setMiniProgramLauncher(MiniProgramLauncher launcher) {
        this.miniProgramLauncher = launcher;
    }

    @Override
    public MiniProgramLauncher getMiniProgramLauncher() {
        return miniProgramLauncher;
    }

    @Override
    public void notifyError(String code, String message) {
        // With no listener set, the error is silently dropped.
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Returns null before initialization; otherwise user.getModel() must be non-null. A missing
     * ext leaves the coin unset.
     */
    public final QfqUserInfo convertUser(QfqUser user) {
        if (!AppContext.getInstance().getInitialized().get()) {
            return null;
        }
        QfqUserInfo info = new QfqUserInfo();
        if (user.getExt() != null) {
            info.setCoin(user.getExt().getCoin());
        }
        info.setId(user.getModel().getId());
        info.setNewMember(user.getModel().isNewMember());
        // If the time is missing or cannot be parsed, the registration time is left unset instead of
        // failing the conversion.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // parse reads from the start of the string, so text after the seconds field is ignored
            // instead of causing a ParseException.
            Date registerTime = format.parse(user.getModel().getTime());
            info.setRegistTime(registerTime);
        } catch (ParseException | NullPointerException ignore) {

        }
        return info;
    }

}
