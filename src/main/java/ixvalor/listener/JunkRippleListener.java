/*
 * Links the end of the ripple animation to JunkCleanActivity's cleaning step, using the activity's
 * public views and its inner CleanThread class.
 */
package ixvalor.listener;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.jalbero.clean.activity.JunkCleanActivity;

/**
 * Once the ripple covers the page: shows the cleaning animation and starts the CleanThread.
 */
public class JunkRippleListener extends AnimatorListenerAdapter {
    public final JunkCleanActivity activity;

    public JunkRippleListener(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.resultLayout.setVisibility(View.VISIBLE);
        activity.loadingView.start();
        // CleanThread is an inner class, so it is created through the activity instance. startTime
        // is set before start, so the thread sees it.
        JunkCleanActivity.CleanThread thread = activity.new CleanThread();
        thread.startTime = System.currentTimeMillis();
        thread.start();
    }
}
