// Stand-in for the IM SDK's message content: the content JSON of a message.
package cn.jpush.im.android.api.content;

import com.google.gson.JsonElement;

public class MessageContent {
    final JsonElement json;

    MessageContent(JsonElement json) {
        this.json = json;
    }
}
