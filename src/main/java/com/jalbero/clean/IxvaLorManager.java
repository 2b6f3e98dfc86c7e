/*
 * Keeps one shared instance that sends a caller to one of three cleaning screens and holds the
 * callback listener that those screens read back through getCleanListener. startCleanPage stores
 * the listener before choosing a screen, so each call replaces the earlier listener.
 */
package com.jalbero.clean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.LruCache;

import com.jalbero.clean.activity.CpuCoolerActivity;
import com.jalbero.clean.activity.JunkCleanActivity;
import com.jalbero.clean.activity.MemoryBoostActivity;
import com.jalbero.clean.impl.IxvaLorListener;

import ixvalor.util2.DebugLog;

/**
 * 清理相关功能的管理类
 * 请使用单例模式
 */
public final class IxvaLorManager {
    /**
     * LruCache's default sizeOf counts each entry as 1, so this keeps at most six typefaces and
     * drops the least recently used one.
     */
    public static LruCache<String, Typeface> typefaceCache = new LruCache<>(6);
    private static IxvaLorManager instance;
    private IxvaLorListener cleanListener;

    /**
     * Synchronized, so two threads making the first call at the same moment still get a single
     * instance.
     */
    public static synchronized IxvaLorManager getInstance() {
        if (instance == null) {
            instance = new IxvaLorManager();
        }
        return instance;
    }

    /**
     * 设置日志是否打印
     */
    public static void setDebug(boolean enable) {
        DebugLog.enabled = enable;
    }

    public IxvaLorListener getCleanListener() {
        return this.cleanListener;
    }

    /**
     * 启动相应清理页面
     *
     * @param activity  发起跳转的页面
     * @param pageValue 页面类型：12 垃圾清理，13 内存加速，14 CPU降温
     * @param listener  清理回调
     */
    public void startCleanPage(Activity activity, int pageValue, IxvaLorListener listener) {
        // Stored before the branch, so a pageValue other than 12, 13 or 14 still replaces the
        // listener but opens no page.
        cleanListener = listener;
        if (pageValue == 12) {
            Intent intent = new Intent(activity, JunkCleanActivity.class);
            // All three pages use request code 9001. CpuCoolerActivity identifies its result by
            // putting its simple class name in the "class" extra.
            activity.startActivityForResult(intent, 9001);
        } else if (pageValue == 13) {
            Intent intent = new Intent(activity, MemoryBoostActivity.class);
            activity.startActivityForResult(intent, 9001);
        } else if (pageValue == 14) {
            Intent intent = new Intent(activity, CpuCoolerActivity.class);
            activity.startActivityForResult(intent, 9001);
        }
    }
}
