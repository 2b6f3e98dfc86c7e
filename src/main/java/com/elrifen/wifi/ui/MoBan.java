/*
 * Shows a bare page with a top bar and a back control. It sets the bar's height and padding from
 * the status bar and finishes when either the back icon or the back text is tapped. setView and
 * setData are empty, so nothing else is shown or loaded.
 */
package com.elrifen.wifi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrifen.wifi.R;
import com.elrifen.wifi.base.BaseActivity;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.getNavigation;

public class MoBan extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setPageTopPadding();
        setView();
        setData();
    }

    /**
     * The bar height is the status bar height plus 56 dp, and the top padding equals the status
     * bar height. The cast needs home_top's parent to be a LinearLayout.
     */
    private void setPageTopPadding() {
        RelativeLayout view = findViewById(R.id.home_top);
        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        infoLayoutParams.height = getNavigation.getStatusBarHeight(this) + DensityUtil.dip2px(this, 56);
        view.setLayoutParams(infoLayoutParams);
        view.setPadding(DensityUtil.dip2px(this, 10), getNavigation.getStatusBarHeight(this), DensityUtil.dip2px(this, 10), 0);
        ImageView top_back = findViewById(R.id.top_back);
        TextView top_back_word = findViewById(R.id.top_back_word);
        top_back.setOnClickListener(MoBan.this);
        top_back_word.setOnClickListener(MoBan.this);
    }

    private void setData() {

    }

    private void setView() {

    }

//--------------------------------------点击事件开始-------------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Both back controls fall through to the same finish call.
            case R.id.top_back:
            case R.id.top_back_word:
                finish();
                break;

        }
    }
    //--------------------------------------点击事件结束-------------------------------------------------
}
