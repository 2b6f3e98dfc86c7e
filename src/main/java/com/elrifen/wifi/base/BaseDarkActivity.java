/*
 * Base activity that draws dark status bar icons over content laid out full screen, and answers
 * the HttpInterface calls with its finishing state and itself.
 */
package com.elrifen.wifi.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elrifen.wifi.http.HttpInterface;

public class BaseDarkActivity extends Activity implements HttpInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Unlike BaseActivity, no stable-layout flag is set here, so insets may change as bars
        // show or hide.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }


    @Override
    public boolean isDiscardHttp() {
        return isFinishing();
    }

    @Override
    public BaseDarkActivity getActivity() {
        return this;
    }

}
