// Stand-in for the IM SDK's content of a message whose content could not be read.
package cn.jpush.im.android.api.content;

import com.google.gson.JsonElement;

public class FailedContent extends MessageContent {
    FailedContent(JsonElement json) {
        super(json);
    }
}
