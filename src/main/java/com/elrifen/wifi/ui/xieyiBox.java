/*
 * Sizes the top bar to sit beneath the status bar, then parses the chosen agreement JSON with
 * Gson. The entries' values are joined into the body text under the parsed title. The back arrow
 * closes the page.
 */
package com.elrifen.wifi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrifen.wifi.R;
import com.elrifen.wifi.base.BaseDarkActivity;
import com.elrifen.wifi.data.XieYiData;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.getNavigation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Agreement page: the document named by the "name" extra (服务协议 or 隐私保护协议), read from
 * assets/xieyi/fuwu.json or yinsi.json.
 */
public class xieyiBox extends BaseDarkActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi_box);
        RelativeLayout home_top = findViewById(R.id.home_top);
        // The cast requires home_top's parent to be a LinearLayout; any other parent throws
        // ClassCastException.
        LinearLayout.LayoutParams homeLayoutParams = (LinearLayout.LayoutParams) home_top.getLayoutParams();
        homeLayoutParams.height = getNavigation.getStatusBarHeight(this) + DensityUtil.dip2px(this, 56);
        home_top.setLayoutParams(homeLayoutParams);
        home_top.setPadding(DensityUtil.dip2px(this, 10), getNavigation.getStatusBarHeight(this), DensityUtil.dip2px(this, 10), 0);
        ImageView top_back = findViewById(R.id.top_back);
        top_back.setOnClickListener(this);

        XieYiData data;
        // Only the exact name 服务协议 selects fuwu.json; any other name, or no extra at all, opens
        // yinsi.json. try-with-resources closes the reader on both paths.
        try (Reader reader = new InputStreamReader(getAssets().open("服务协议".equals(getIntent().getStringExtra("name")) ? "xieyi/fuwu.json" : "xieyi/yinsi.json"), "UTF-8")) {
            data = new Gson().fromJson(reader, XieYiData.class);
        } catch (IOException e) {
            // A missing or unreadable asset closes the page. The return keeps the code below from
            // reading data, which is unset here.
            finish();
            return;
        }
        StringBuilder word = new StringBuilder();
        for (XieYiData.wordInfo info : data.list) {
            // Every value is followed by a blank line, and the trim below drops the last pair. For
            // example, "A" and "B" become "A\n\nB".
            word.append(info.value).append("\n\n");
        }
        ((TextView) findViewById(R.id.xieyi_box_title)).setText(data.title);
        ((TextView) findViewById(R.id.xieyi_box_word)).setText(word.toString().trim());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            finish();
        }
    }
}
