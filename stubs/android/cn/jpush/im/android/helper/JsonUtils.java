// Stand-in for the IM SDK's JSON helper: Gson.
package cn.jpush.im.android.helper;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
