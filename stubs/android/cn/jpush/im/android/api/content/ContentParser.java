// Stand-in for the IM SDK's content parser: content must be a JSON object.
package cn.jpush.im.android.api.content;

import com.google.gson.JsonElement;

import cn.jpush.im.android.api.enums.ContentType;

public class ContentParser {
    public static MessageContent parse(JsonElement json, ContentType type) {
        return json.isJsonObject() ? new MessageContent(json) : new FailedContent(json);
    }
}
