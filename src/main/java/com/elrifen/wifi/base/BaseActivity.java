/*
 * Base activity that, on creation, lets its content lay out behind the status bar with stable
 * insets, and answers the HttpInterface calls with its own finishing state and with itself.
 */
package com.elrifen.wifi.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elrifen.wifi.http.HttpInterface;

public class BaseActivity extends Activity implements HttpInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }


    @Override
    public boolean isDiscardHttp() {
        // Turns true once finish() has been called on this activity.
        return isFinishing();
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

}
