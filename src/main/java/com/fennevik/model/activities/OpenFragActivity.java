/*
 * Hosts one fragment chosen at launch: onCreate reads a fragment class name, a title, an argument
 * bundle and the isFragControlSelf flag from the starting intent, puts the fragment into the
 * container and sets the toolbar title. The toolbar's return button calls onBackPressed, so it and
 * the system back key take the same path. With the flag set and a DocumentFragment shown, back
 * first steps up through the fragment via goBack and closes the activity only at its root; without
 * the flag, default back handling applies.
 */
package com.fennevik.model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.fennevik.model.R;
import com.fennevik.model.frags.DocumentFragment;

public class OpenFragActivity extends BaseActivity {

    /**
     * Kept so onBackPressed can ask the shown fragment whether it is at its root.
     */
    private Fragment currentFragment;

    private boolean isFragControlSelf = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_frag);
        Intent intent = getIntent();
        String fragName = intent.getStringExtra("show_fragment");
        String title = getIntent().getStringExtra("title");
        isFragControlSelf = intent.getBooleanExtra("isFragControlSelf", false);
        showFragment(fragName, getIntent().getBundleExtra("extra_bundle"));
        setToolbarTitle(title);
    }

    private void setToolbarTitle(String title) {
        findViewById(R.id.jmui_return_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    private void showFragment(String fragName, Bundle bundle) {
        // Builds the fragment from its class name, the "show_fragment" extra, and hands it the
        // bundle as its arguments.
        currentFragment = Fragment.instantiate(this, fragName, bundle);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft =  manager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.container,currentFragment);
        // Lets the replace go through even after the activity state was saved.
        ft.commitAllowingStateLoss();
    }


    @Override
    public void onBackPressed() {
        if (isFragControlSelf) {
            if (currentFragment instanceof DocumentFragment) {
                if (((DocumentFragment) currentFragment).isAtRoot()) {
                    finish();
                } else {
                    ((DocumentFragment) currentFragment).goBack();
                }
            }
        } else {
            super.onBackPressed();
        }
    }
}
