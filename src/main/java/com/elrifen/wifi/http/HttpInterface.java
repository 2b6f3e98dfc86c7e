package com.elrifen.wifi.http;

import android.app.Activity;

/**
 * What a screen tells HttpUtils: whether a late answer is to be dropped, and the screen itself.
 */
public interface HttpInterface {
    boolean isDiscardHttp();

    Activity getActivity();
}
