/*
 * Centered dialog that asks for one line of text and hands it to an InputDialogBack. Pressing
 * confirm runs saveBack, which passes on only non-empty text and, for numeric input, only values
 * no greater than maxCount. The close button dismisses without a callback.
 */
package com.elrifen.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrifen.wifi.R;
import com.elrifen.wifi.settingsData.CashierInputFilter;
import com.elrifen.wifi.utils.DensityUtil;

import java.math.BigInteger;

public class inputDialog extends Dialog {
    private Context mContext;
    private InputDialogBack listener;
    private TextView input_title;
    private EditText input_input;
    private Button input_suer;
    private Button input_close;
    private String title;
    private String hitWord;
    private int nType;//输入类型 0是普通输入 1是输入CNY 2是输入数字
    private int maxCount;
    /**
     * hitstr must not be null, since onCreate calls equals on it.
     */
    public inputDialog(Context context, String title, String hitstr, int maxCounts, int nType, InputDialogBack listener) {
        super(context, R.style.BottomDialog);
        this.mContext = context;
        this.title = title;
        this.listener=listener;
        this.nType=nType;
        this.hitWord=hitstr;
        this.maxCount=maxCounts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = DensityUtil.dip2px(mContext,300.0F); // 宽度
        window.setAttributes(lp);
        // Must come before the lines below, which use the views initView looks up.
        initView();

        // An empty hint string leaves the layout's own hint in place.
        if(!hitWord.equals("")){
            input_input.setHint(hitWord);
        }
        // Any nType other than 1 or 2 keeps plain text entry. setFilters replaces the whole filter
        // array, so filters set in the layout no longer apply.
        if(nType==1){
            InputFilter[] filters = {new CashierInputFilter()};
            input_input.setFilters(filters);
        }else if(nType==2){
            // Only the ten digit characters are accepted as keys, which saveBack relies on when it
            // parses the text.
            input_input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }

        input_title.setText(title);
    }

    private void saveBack(){
        String inputStr=input_input.getText().toString();
        // Empty text does nothing: there is no callback and the dialog stays open.
        if(!TextUtils.equals(inputStr,"")) {
            if (nType == 2) {
                // Read as a BigInteger, so a number too long for an int is only above maxCount.
                BigInteger inputNum = new BigInteger(inputStr);
                // Example with maxCount 100: "100" passes and is sent back, while "250" compares
                // greater, so nothing happens and the dialog stays open without a message.
                if (inputNum.compareTo(BigInteger.valueOf(maxCount)) <= 0) {
                    // The text goes back as typed, leading zeros included, not as the parsed
                    // number.
                    listener.callBackObj(inputStr);
                    dismiss();
                }
            } else {
                listener.callBackObj(inputStr);
                dismiss();
            }
        }
    }

    private void initView() {
        input_title=findViewById(R.id.input_title);
        input_input=findViewById(R.id.input_input);
        input_suer=findViewById(R.id.input_suer);
        input_close=findViewById(R.id.input_close);
        input_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        input_suer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBack();
            }
        });
    }
    //定义回调接口
    public interface InputDialogBack {
        void callBackObj(String inputStr);
    }


}
