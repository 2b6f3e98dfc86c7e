/*
 * Consent dialog that shows a notice with two tappable red document names, each opening xieyiBox
 * with that document's name as the "name" extra. Agreeing logs the tongyixieyi analytics event,
 * stores isShowXieYi as true in preferences, reports "真" to the XieYiBack callback and dismisses.
 * Refusing logs jujuexieyi and ends the whole process.
 */
package com.elrifen.wifi.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.elrifen.wifi.R;
import com.elrifen.wifi.ui.xieyiBox;
import com.elrifen.wifi.utils.PrefUtils;
import com.elrifen.wifi.utils.Utils;

public class xieyi extends Dialog {
    private Activity mContext;
    private XieYiBack mXieYiBack;
    private TextView xieyi_word;
    private Button xieyi_suer;
    private Button xieyi_close;

    public xieyi(Activity context, XieYiBack xieYiBack) {
        super(context, R.style.dialog);
        mContext = context;
        mXieYiBack = xieYiBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);

        xieyi_word = findViewById(R.id.xieyi_word);
        xieyi_suer = findViewById(R.id.xieyi_suer);
        xieyi_close = findViewById(R.id.xieyi_close);
        //设置可点击文字
        SpannableStringBuilder ss = new SpannableStringBuilder();
        String appName = Utils.getAppMetaData(mContext, "APP_NAME");
        // The link offsets below are counted from the fixed text, so they shift by this length;
        // appName must be non-null.
        int length = appName.length();
        ss.append("欢迎使用" + appName + "！请您务必审慎阅读、充分理解“服务协议”和“隐私条款”各条款，包括但不限于：\n\n" +
                "1、我们为实现特定功能而收集您的信息，例如：在征得您明示同意后，" +
                "我们会收集您的位置信息以便为您提供查找附近wifi功能；\n\n"+"您可以通过" +
                "阅读完整版《服务协议》和《隐私保护协议》，了解详细信息。如您同意，请点击“同意”开始接受我们的服务");

        // Each link starts a new xieyiBox activity from the host activity without dismissing this
        // dialog.
        ClickableSpan fuwuSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent (mContext, xieyiBox.class);
                it.putExtra("name", "服务协议");
                mContext.startActivity(it);

            }
        };
        ClickableSpan yinsiSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent (mContext, xieyiBox.class);
                it.putExtra("name", "隐私保护协议");
                mContext.startActivity(it);
            }
        };

        // Example: with a 4-character name, the first span runs from 121 up to 125, exactly 服务协议
        // inside 《》, and the second runs from 128 up to 134, covering 隐私保护协议. Editing the message
        // text means recounting these offsets.
        ss.setSpan(fuwuSpan, length+117, length+121, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(yinsiSpan, length+124, length+130, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#E80B00"));
        ss.setSpan(colorSpan, length+117, length+121, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A span object stands at one place only, so the second link gets a span of its own.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#E80B00")), length+124, length+130, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans are drawn, but taps on them do nothing.
        xieyi_word.setMovementMethod(LinkMovementMethod.getInstance());
        xieyi_word.setText(ss);

        xieyi_suer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"tongyixieyi");
                // Records consent under the isShowXieYi key before the caller is notified.
                PrefUtils.putBoolean(mContext, "isShowXieYi", true);
               mXieYiBack.callBackObj("真");
                dismiss();
            }
        });

        xieyi_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext,"jujuexieyi");
                // Refusal gives no callback and no dismiss: the process ends at once, so nothing
                // after this line runs.
                System.exit(0);
            }
        });
    }
    //定义回调接口
    public interface XieYiBack {
        /**
         * Receives only the fixed string "真", sent on agreement.
         */
        void callBackObj(String isALl);
    }
}
