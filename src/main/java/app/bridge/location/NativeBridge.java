/*
 * Receives Base64-encoded JSON calls from the game's JavaScript on the qfqSendToNative channel and
 * answers them. QFQ2019 messages are first matched against a fixed set of names served by
 * AdManager. Replies go out through EgretGameManager as qfqActiveSendToJS with the same namespace,
 * method name and funId. Other names and namespaces fall through to objects added with
 * registerObject. Their public @ExposedMethod methods are found by reflection, cached, and invoked
 * with the string arguments.
 */
package app.bridge.location;

import android.app.Activity;
import android.util.Base64;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.stats.AdManager;
import app.valvoria.annotation.ExposedMethod;

public class NativeBridge implements INativePlayer.INativeInterface {

    /**
     * One object per namespace; the first registration wins.
     */
    public Map<String, Object> registeredObjects = new HashMap<>();
    /**
     * Held weakly so the bridge does not keep a finished Activity alive; isActivityFinished treats
     * a cleared reference as finished.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Keys are namespace.methodName, filled the first time a namespace's object is scanned.
     */
    public HashMap<String, Method> methodCache = new HashMap<>();

    public NativeBridge(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void callback(String content) {
        try {
            // Expects the envelope built by EgretGameManager.buildJsonMessage. nameSpace, funName
            // and funId are required, so a message missing one throws JSONException and is only
            // logged.
            String message = new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
            JSONObject json = new JSONObject(message);
            String namespace = json.getString("nameSpace");
            String method = json.getString("funName");
            String funId = json.getString("funId");
            if ("QFQ2019".equals(namespace)) {
                String attach;
                // With the Activity gone, every QFQ2019 call, including ones that normally send
                // nothing back, gets "error" as its reply.
                if (isActivityFinished()) {
                    attach = "error";
                } else {
                    switch (method) {
                        case "readData":
                            attach = AdManager.readData(activityRef.get(), json.optString
                                    ("arg1"));
                            break;
                        case "sign":
                            attach = AdManager.sign(json.optString("arg1"));
                            break;
                        case "getToken":
                            attach = AdManager.getToken();
                            break;
                        case "getMemberId":
                            attach = AdManager.getMemberId();
                            break;
                        // This case and the next two perform an action and return before the reply
                        // step, so JavaScript gets no answer.
                        case "openWechatMicrApp":
                            AdManager.openMiniProgram(json.optString("arg1"), json.optString("arg2"));
                            return;
                        case "openXqActivity":
                            AdManager.showInterstitial(activityRef.get());
                            return;
                        case "writeData":
                            AdManager.writeData(activityRef.get(), json.optString("arg1"), json
                                    .optString("arg2"));
                            return;
                        case "getVideoCountWithType":
                            // Replies with the converted value as a decimal string; a missing arg1
                            // reads as 0.
                            attach = String.valueOf(AdManager.toPlatformType(json.optInt("arg1")));
                            break;
                        default:
                            // The marker makes unknown QFQ2019 names fall through to the
                            // reflection path instead of getting a reply.
                            attach = "NoSuchMethod";
                            break;

                    }
                }
                if (!"NoSuchMethod".equals(attach)) {
                    // 将结果回传给JS
                    EgretGameManager.getInstance().sendToJsWithArgs("qfqActiveSendToJS", namespace,
                            method, funId, attach);
                    return;
                }
            }
            // Reached for other namespaces and unhandled QFQ2019 names; with no registered object
            // the call is ignored.
            Object module = registeredObjects.get(namespace);
            if (module == null) {
                return;
            }
            // The cache is keyed by namespace and method name, so two registered objects with a
            // same-named exposed method each keep their own entry.
            Method meth = methodCache.get(namespace + "." + method);
            if (meth == null) {
                // getMethods lists public methods, inherited ones included. Every annotated method
                // is cached during the scan, so later calls to any of them skip it. If two
                // annotated methods share a name, the last one seen wins both here and in the
                // cache.
                Method[] methods = module.getClass().getMethods();
                for (Method tmp : methods) {
                    ExposedMethod annotation = tmp.getAnnotation(ExposedMethod.class);
                    if (annotation == null) {
                        continue;
                    }
                    if (tmp.getName().equals(method)) {
                        meth = tmp;
                    }
                    methodCache.put(namespace + "." + tmp.getName(), tmp);
                }
            }
            if (meth == null) {
                return;
            }
            List<String> argsList = new ArrayList<>();
            // The string arguments arg1, arg2, ... are passed in order, and the call is skipped
            // unless their count matches the method's parameter count exactly.
            for (int i = 1; json.has("arg" + i); i++) {
                // getString turns non-string values into text, so every argument is passed as a
                // String.
                argsList.add(json.getString("arg" + i));
            }
            // For example, a message with arg1 and arg3 but no arg2 yields one argument, so a
            // two-parameter method is skipped.
            int argCount = meth.getParameterTypes().length;
            if (argsList.size() != argCount) {
                return;
            }
            Class<?> returnType = meth.getReturnType();
            // Lets the call go through even when the declaring class is not public.
            meth.setAccessible(true);
            // Parameters must accept String, since every argument is a String.
            Object result = meth.invoke(module, argsList.toArray());
            if (returnType == Void.class) {
                //void no callback
                return;
            }
            // A null result sends no reply; any other result is sent as its toString with the
            // original funId.
            if (result == null) {
                return;
            }
            EgretGameManager.getInstance().sendToJsWithArgs("qfqActiveSendToJS", namespace, method,
                    funId, result.toString());
        } catch (JSONException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception during the check counts as finished, so callers fall back to the error reply.
     */
    public final boolean isActivityFinished() {
        try {
            Activity activity = activityRef == null ? null : activityRef.get();
            return activity == null || activity.isFinishing() || activity.isDestroyed();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Null objects are ignored and an existing namespace is never replaced; clear must run before
     * a namespace can be registered again.
     */
    public void registerObject(String namespace, Object object) {
        if (object == null) {
            return;
        }
        if (registeredObjects.containsKey(namespace)) {
            return;
        }
        registeredObjects.put(namespace, object);
    }

    /**
     * Both maps are cleared together so no cached Method outlives its registered object.
     */
    public void clear() {
        registeredObjects.clear();
        methodCache.clear();
    }
}
