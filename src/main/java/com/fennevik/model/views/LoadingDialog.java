/*
 * Alert dialog showing an animated icon above a text label, which defaults to the loading string.
 * Views and animation are created in onCreate, which runs when the dialog is first shown, so show
 * applies the stored text afterwards.
 */
package com.fennevik.model.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevik.model.R;

/**
 * 加载提示框
 */
public class LoadingDialog extends AlertDialog {

    private ImageView iconView;
    private TextView  titleView;

    private Animation animation = null;
    /**
     * Kept for loading the animation in onCreate, after construction.
     */
    private Context   context;

    private String loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.normal_dialog);
        this.context = context;
        this.loadingText = this.context.getString(R.string.loading);
    }

    private void initViews() {
        iconView = (ImageView) findViewById(R.id.im_loading_icon);
        titleView = (TextView) findViewById(R.id.tv_loading_title);
    }

    private void initAnimation() {
        animation = AnimationUtils.loadAnimation(context,R.anim.loading_animation);
    }

    private void startIconAnimation() {
        iconView.startAnimation(animation);
    }

    /**
     * Before onCreate titleView is null, so the text is only stored and applied by show.
     */
    public void setLoadingText(String text) {
        this.loadingText = text;
        if (titleView!=null) {
            titleView.setText(loadingText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_laoding);
        initViews();
        initAnimation();
    }

    @Override
    public void show() {
        // super.show() must run first, since it triggers onCreate, which sets iconView, titleView
        // and the animation that the next two lines use.
        super.show();
        startIconAnimation();
        titleView.setText(loadingText);
    }
}
