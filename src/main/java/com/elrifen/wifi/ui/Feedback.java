/*
 * Collects a phone number and a feedback text, checks both, and posts them to the feedback URL
 * from settingData. The submit button runs saveInfo, which validates and sends. The network
 * listener hands the reply to processData on the UI thread, which clears the form on success or
 * shows the server's message. A text watcher keeps the character counter in step with the feedback
 * box, and the back icon closes the screen through onClick.
 */
package com.elrifen.wifi.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrifen.wifi.R;
import com.elrifen.wifi.base.BaseDarkActivity;
import com.elrifen.wifi.data.initData;
import com.elrifen.wifi.http.BaseBean;
import com.elrifen.wifi.http.HttpUtils;
import com.elrifen.wifi.http.MapUtils;
import com.elrifen.wifi.http.OKHttpListener;
import com.elrifen.wifi.settingsData.settingData;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.alertUtil;
import com.elrifen.wifi.utils.getNavigation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Feedback extends BaseDarkActivity implements View.OnClickListener {


    private EditText feedback_phone;
    private EditText feedback_word;
    private TextView feedback_count;
    private Button feedback_suer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initview();
        initData();
    }

    /**
     * Sizes the top bar to the status bar height plus 56 dp and pads its top by the status bar
     * height, so the bar's content sits below the status bar. The cast needs home_top's parent to
     * be a LinearLayout.
     */
    private void initData() {
        RelativeLayout view = findViewById(R.id.home_top);
        LinearLayout.LayoutParams infoLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        infoLayoutParams.height = getNavigation.getStatusBarHeight(this) + DensityUtil.dip2px(this, 56);
        view.setLayoutParams(infoLayoutParams);
        view.setPadding(DensityUtil.dip2px(this, 10), getNavigation.getStatusBarHeight(this), DensityUtil.dip2px(this, 10), 0);
        ImageView top_back = findViewById(R.id.top_back);
        top_back.setOnClickListener(Feedback.this);
    }

    private void saveInfo() {
        String s_content = feedback_word.getText().toString();
        String s_phone = feedback_phone.getText().toString();
        // The phone is checked first, so when both fields are wrong only the phone prompt appears.
        if (!isChinaPhoneLegal(s_phone)) {
            alertUtil.Go(Feedback.this, "请输入正确的手机号");
            return;
        }
        // Content must be 1 to 299 characters; an empty text and one of 300 or more get the same
        // prompt.
        if (s_content.length() >= 300 || s_content.length() <= 0) {
            alertUtil.Go(Feedback.this, "请输入您的宝贵意见");
            return;
        }
        // The content is sent with the prefix wifi_, so "slow" arrives as "wifi_slow", together
        // with feedType 1.
        MapUtils parmt = MapUtils.getNewInstance().put("mobile", s_phone)
                .put("content", "wifi_" + s_content)
                .put("feedType", "1");
        HttpUtils.postDefault(Feedback.this, settingData.feedbackUrl, parmt, BaseBean.class, new OKHttpListener<BaseBean>() {
            @Override
            public void onSuccess(final BaseBean baseBean) {
                // processData changes views, so it is posted to the UI thread rather than run
                // directly in the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processData(baseBean.response);
                    }
                });
            }
        });
    }

    /**
     * Parses the reply text into initData. errno 0 clears both fields and thanks the user; any
     * other errno shows errmsg as the server sent it.
     */
    public void processData(String jsonData) {
        initData data = new Gson().fromJson(jsonData, initData.class);
        if (data.errno == 0) {
            feedback_word.setText("");
            feedback_phone.setText("");
            alertUtil.Go(Feedback.this, "提交成功，感谢您的宝贵意见，我们客服会第一时间联系您");
        } else {
            alertUtil.Go(Feedback.this, data.errmsg);
        }
    }

    /**
     * Accepts a string only when the whole of it is one of the listed prefixes followed by exactly
     * eight digits. For example, 13800138000 matches 13[0-9] with 138 and then 00138000. The
     * pattern is compiled anew on every call.
     */
    public static boolean isChinaPhoneLegal(String str) throws PatternSyntaxException {
        String regExp = "^((13[0-9])|(14[5,7,9])|(15[0-3,5-9])|(166)|(17[3,5,6,7,8])|(18[0-9])|(19[8,9]))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    private void initview() {
        feedback_phone = findViewById(R.id.feedback_phone);
        feedback_word = findViewById(R.id.feedback_word);
        feedback_count = findViewById(R.id.feedback_count);
        feedback_suer = findViewById(R.id.feedback_suer);

        feedback_suer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });

        feedback_word.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the box again and shows its length over 300, so typing twelve characters
                // shows 12/300.
                feedback_count.setText(feedback_word.getText().toString().length() + "/300");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon reaches here; the submit button has its own listener.
        int id = v.getId();
        switch (id) {
            case R.id.top_back:
                finish();
                break;
        }

    }
}
