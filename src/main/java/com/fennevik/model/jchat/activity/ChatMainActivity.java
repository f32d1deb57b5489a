package com.fennevik.model.jchat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.activities.BaseActivity;
import com.fennevik.model.jchat.utils.JChatPrefs;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

/**
 * The chat main screen: shows the signed-in chat user. Logging out signs out of chat and returns
 * result 0x10, which MainActivity turns into a new login.
 */
public class ChatMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        UserInfo myInfo = JMessageClient.getMyInfo();
        TextView usernameText = (TextView) findViewById(R.id.tv_chat_username);
        usernameText.setText(myInfo != null ? myInfo.getUserName() : JChatPrefs.getCachedUsername());
        findViewById(R.id.btn_chat_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JMessageClient.logout();
                setResult(0x10);
                finish();
            }
        });
    }
}
