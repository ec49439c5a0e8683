/*
 * Sets up a full-screen player screen on black and hands the video address from the intent to a
 * VideoPlayerFragment. The enter animation is set before the base class is created, and the
 * matching pop animation is set when the screen finishes.
 */
package com.dorrifen.menuwhite.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.dorrifen.menuwhite.fragments.videoplayer.VideoPlayerFragment;
import com.dorrifen.menuwhite.views.Animation;

/**
 * Plays the video of an inbox message full screen, on black, with a close button.
 */
public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(Animation.POP.getAnimationEnter(), Animation.POP.getAnimationExit());
        super.onCreate(savedInstanceState);
        initViews(savedInstanceState);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        frameLayout.setBackgroundColor(Color.BLACK);
        setActionbarColor(Color.BLACK);
        setStatusbarColor(Color.BLACK);
        setStatusbarStyle(false);
        setActionbarClose(true);
        setToolbarDividerVisibility(View.GONE);

        // The fragment is added only on a fresh start, so a recreated screen does not build the
        // player a second time.
        if (savedInstanceState == null) {
            String url = getIntent().getStringExtra("rich_message_video_url");
            // A missing extra becomes an empty string.
            replaceFragment(VideoPlayerFragment.Companion.newInstance(url != null ? url : ""));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so it sets the closing transition.
        overridePendingTransition(Animation.POP.getAnimationPopEnter(), Animation.POP.getAnimationPopExit());
    }
}
