/*
 * Puts a 50 dp round label at the right edge of the screen, vertically centred, over other apps
 * for as long as the service lives. onCreate builds the label, works out the percentage once from
 * RAMiNFO and adds the view to the WindowManager. onDestroy removes that same view. The number is
 * never refreshed, so it shows the value from when the service was created.
 */
package com.elrifen.wifi.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrifen.wifi.MainActivity;
import com.elrifen.wifi.utils.DensityUtil;
import com.elrifen.wifi.utils.RAMiNFO;

/**
 * While it runs, a ball over other apps shows the share of memory in use; a tap opens the main
 * screen. Callers start it only with the overlay permission.
 */
public class FloatingService extends Service {
    private WindowManager windowManager;
    private TextView ball;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ball = new TextView(this);
        ball.setGravity(Gravity.CENTER);
        ball.setTextColor(0xFFFFFFFF);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xCC1E88E5);
        ball.setBackground(circle);
        long total = RAMiNFO.getRomTotalSize() * 1024;
        long used = total - RAMiNFO.getRomAvailableSize(this);
        // A total of 0 shows 0% rather than dividing by zero.
        ball.setText((total > 0 ? used * 100 / total : 0) + "%");
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(FloatingService.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        int size = DensityUtil.dip2px(this, 50);
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE covers
        // older versions. FLAG_NOT_FOCUSABLE lets key input pass to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(ball, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call, the overlay window would stay on screen after the service stops.
        windowManager.removeView(ball);
    }
}
