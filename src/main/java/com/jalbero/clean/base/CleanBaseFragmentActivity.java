package com.jalbero.clean.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.jalbero.clean.R;

/**
 * Base of the clean pages. setContentView finds the title bar and then runs initViewAndEvent.
 */
public abstract class CleanBaseFragmentActivity extends FragmentActivity {
    public Context context;
    public Activity activity;
    public Activity host;
    public TextView titleView;

    /**
     * Looks up the page's views and starts its work; runs inside setContentView.
     */
    public abstract void initViewAndEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        activity = this;
        host = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleView = findViewById(R.id.clean_tv_title);
        initViewAndEvent();
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public void setStatusColor(int color) {
        setStatusBarColor(color);
    }

    public void setTitleBarColor(int color) {
        View titleBar = findViewById(R.id.clean_title_bar);
        if (titleBar != null) {
            titleBar.setBackgroundColor(color);
        }
    }

    /**
     * Colours the title bar (not the title text, as Activity's own method does).
     */
    @Override
    public void setTitleColor(int color) {
        setTitleBarColor(color);
    }
}
