/*
 * Dialog built from activity_float with two controls. The openNow button reports the fixed string
 * "真" to the FloatBack given at construction and then dismisses. The close image only dismisses,
 * with no callback.
 */
package com.elrifen.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elrifen.wifi.R;

public class FloatDialog extends Dialog {
    private Context mContext;
    private FloatBack mFloatBack;
    public FloatDialog(Context context,FloatBack floatBack) {
        super(context, R.style.dialog);
        mContext=context;
        mFloatBack=floatBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float);

        Button openNow = findViewById(R.id.openNow);
        ImageView float_close = findViewById(R.id.float_close);
       openNow.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The callback runs before dismiss(), so the caller acts while the dialog is still
               // showing; a null floatBack would throw here on click.
               mFloatBack.callBackObj("真");
               dismiss();
           }
       });


        float_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    //定义回调接口
    public interface FloatBack {
        /**
         * Called only from openNow, and always with "真".
         */
        void callBackObj(String inputStr);
    }


}
