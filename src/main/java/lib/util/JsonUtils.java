package lib.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON 序列化/反序列化工具类。
 */
public class JsonUtils {

    // Gson 是线程安全的，可以复用实例
    public static final Gson gson = new GsonBuilder().create();

    /* ---------------------- Serialization ---------------------- */

    /**
     * 对象 → JSON 字符串
     * 若 obj 为 null 则返回 null，防止异常。
     */
    @Nullable
    public static String toJson(Object obj) {
        // Null input gives null rather than the string "null".
        if (obj == null) return null;
        try {
            return gson.toJson(obj);
        } catch (Exception e) {
            // 序列化异常时返回 null，避免崩溃
            return null;
        }
    }

    /**
     * Whitespace-only strings count as blank.
     */
    public static boolean isBlank(String str) {
        return null == str || 0 == str.trim().length();
    }

    /* ---------------------- Deserialization ---------------------- */

    /**
     * JSON → 指定 Class
     * json 为空串/null 或类型参数 null 时返回 null。
     */
    @Nullable
    public static <T> T fromJsonClass(String json, Class<T> clazz) {
        // Whitespace-only JSON passes this check; Gson may then return null for it.
        if (TextUtils.isEmpty(json) || clazz == null) return null;
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            // 反序列化失败通常是 JSON 格式问题或类型不匹配
            return null;
        }
    }

    /**
     * JSON → 任意 Type（如集合、泛型）
     * 调用方需提供 Type 对象，例如 new TypeToken<List<User>>(){}.getType()
     */
    @Nullable
    public static <T> T fromJsonType(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) return null;
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

}
