/*
 * Boosting runs in initViewAndEvent at most once per three minutes: it walks running processes and
 * then running services, kills those of non-system or updated-system packages whose CleanPrefs
 * interval says a clean is due, and sums their PSS into targetSize. When that sum is zero, a
 * random figure scaled from /proc/meminfo is used instead. A positive targetSize waits for the
 * first layout, then BoostThread counts progress up to it off the UI thread, stores the boost time
 * and closes the screen through finishBoost two seconds later. The flags busy and hasResult,
 * shared with the thread, decide whether back navigation works and which listener callback fires.
 */
package com.jalbero.clean.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalbero.clean.IxvaLorManager;
import com.jalbero.clean.R;
import com.jalbero.clean.base.CleanBaseFragmentActivity;
import com.jalbero.clean.view.RotateLoadingView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ixvalor.listener.TitleSubtitleUpdater;
import ixvalor.util.GarbageDbUtils;
import ixvalor.util2.CleanPrefs;
import ixvalor.util2.DebugLog;

/**
 * Screen that kills eligible background processes once, then animates a freed-memory counter and
 * reports the outcome to the clean listener held by IxvaLorManager.
 */
public class MemoryBoostActivity extends CleanBaseFragmentActivity implements View.OnClickListener {
    public TextView processSizeView;
    public TextView processUnitView;
    public RotateLoadingView loadingView;
    public View resultView;
    public TextView resultDetailView;
    /**
     * Set when the animation starts and not cleared in this class, so from then on onBackPressed
     * and the back icon do nothing and the screen closes only through the delayed finishBoost.
     */
    public boolean busy = false;
    /**
     * Set on the UI thread after the results are stored; finishBoost sends RESULT_OK and onFinish
     * only when it is true, otherwise onCancel.
     */
    public boolean hasResult = false;
    /**
     * Byte count shown by the counter; written by BoostThread and formatted by updateProgressText
     * on that same thread.
     */
    public long progress;
    /**
     * Bytes reported as freed: the summed PSS of killed processes, the random estimate, or 0 when
     * the last boost was less than three minutes ago.
     */
    public long targetSize;

    @Override
    public void initViewAndEvent() {
        processSizeView = findViewById(R.id.tv_process_size);
        processUnitView = findViewById(R.id.tv_process_unit);
        loadingView = findViewById(R.id.rotate_loading);
        resultView = findViewById(R.id.ll_result);
        resultView.setOnClickListener(this);
        resultDetailView = findViewById(R.id.tv_result_2);

        // A boost is attempted only if at least 180000 ms (3 × 60 × 1000) have passed since
        // last_boost_time, which BoostThread writes; a missing key reads as 0, so the first run
        // qualifies.
        boolean cleanEnough = System.currentTimeMillis() - context.getSharedPreferences("ly_config", Context.MODE_PRIVATE).getLong("last_boost_time", 0) >= 3 * 60 * 1000;
        if (cleanEnough) {
            ActivityManager mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager mPm = context.getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> mAppList = mAm != null ? mAm.getRunningAppProcesses() : null;
            // At most 100 running services are returned.
            List<ActivityManager.RunningServiceInfo> mServiceList = mAm != null ? mAm.getRunningServices(100) : null;
            List<String> whiteList = new ArrayList<>();
            // Pids already killed; the service loop checks it so a process handled in the first
            // pass is neither killed nor counted again.
            List<Integer> killProcess = new ArrayList<>();
            List<String> killedPackage = new ArrayList<>();
            long totalPss = 0;
            if (mAppList != null) {
                for (int i = 0; i < mAppList.size(); i++) {
                    ActivityManager.RunningAppProcessInfo info = mAppList.get(i);
                    // Only the first package of a process decides whether that process is killed.
                    if (info.pkgList == null || info.pkgList.length == 0) {
                        continue;
                    }
                    String packageName = info.pkgList[0];
                    // The app's own process is never killed.
                    if (packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    ApplicationInfo appInfo = null;
                    boolean keepProcess = true;
                    try {
                        appInfo = mPm.getApplicationInfo(packageName, 0);
                        // A system app that has not been updated keeps its process. A package that
                        // cannot be found leaves appInfo null and is skipped.
                        keepProcess = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;

                        // non-updated system apps are only cleaned when whitelisted
                        if (keepProcess) {
                            if (whiteList.contains(packageName)) {
                                keepProcess = false;
                            } else {
                                keepProcess = true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // A process is killed only if its package was found, it is not a kept system
                    // app and CleanPrefs says that package's clean interval has passed;
                    // saveCleanTime then restarts the interval.
                    if (appInfo != null && !keepProcess && CleanPrefs.isCleanDue(context, packageName)) {
                        Debug.MemoryInfo memoryInfo = mAm.getProcessMemoryInfo(new int[]{info.pid})[0];
                        // getTotalPss is in kilobytes, so multiplying by 1024 gives bytes; a
                        // process with 2048 KB adds 2097152.
                        totalPss += memoryInfo.getTotalPss() * 1024;
                        if (!killProcess.contains(info.pid))
                            killProcess.add(info.pid);
                        if (!killedPackage.contains(packageName)) {
                            killedPackage.add(packageName);
                            DebugLog.log("packageName", packageName);
                        }
                        CleanPrefs.saveCleanTime(context, packageName);
                        // The pid is killed directly, and killBackgroundProcesses also covers
                        // other background processes of the same package.
                        android.os.Process.killProcess(info.pid);
                        mAm.killBackgroundProcesses(packageName);
                    }

                }
            }

            if (mServiceList != null) {
                for (int i = 0; i < mServiceList.size(); i++) {
                    ActivityManager.RunningServiceInfo info = mServiceList.get(i);
                    ComponentName service = info.service;
                    if (service == null) {
                        continue;
                    }
                    String packageName = service.getPackageName();
                    // Services with no package, of this app, or in a process the first pass
                    // already killed are skipped.
                    if (TextUtils.isEmpty(packageName) || packageName.equals(context.getPackageName())
                            || killProcess.contains(info.pid)) {
                        continue;
                    }
                    ApplicationInfo appInfo = null;
                    boolean keepProcess = true;
                    try {
                        appInfo = mPm.getApplicationInfo(packageName, 0);
                        keepProcess = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;

                        // non-updated system apps are only cleaned when whitelisted
                        if (keepProcess) {
                            if (whiteList.contains(packageName)) {
                                keepProcess = false;
                            } else {
                                keepProcess = true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (appInfo != null && !keepProcess && CleanPrefs.isCleanDue(context, packageName)) {
                        if (!killProcess.contains(info.pid))
                            killProcess.add(info.pid);
                        if (!killedPackage.contains(packageName)) {
                            killedPackage.add(packageName);
                            DebugLog.log("packageName", packageName);
                        }
                        CleanPrefs.saveCleanTime(context, packageName);
                        // Memory is read before the kill so the dying process is still measurable.
                        Debug.MemoryInfo memoryInfo = mAm.getProcessMemoryInfo(new int[]{info.pid})[0];
                        totalPss += memoryInfo.getTotalPss() * 1024;
                        android.os.Process.killProcess(info.pid);
                        mAm.killBackgroundProcesses(packageName);
                    }
                }
            }

            targetSize = totalPss;
            // nothing measured: show an estimate derived from the total memory
            if (targetSize <= 0) {
                long totalMemory = 0;
                try {
                    FileReader fileReader = new FileReader("/proc/meminfo");
                    BufferedReader bufferedReader = new BufferedReader(
                            fileReader, 4096);
                    String firstLine = bufferedReader.readLine();// meminfo第一行是总内存信息
                    String[] fields = firstLine.split("\\s+");
                    totalMemory = Long.parseLong(fields[1]) * 1024L;// 获得系统总内存，以byte为单位
                    bufferedReader.close();
                    fileReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // total is a tenth of physical memory in MB; with 4294967296 bytes it is 409, so
                // number falls in 0–408 and targetSize becomes 100–508 MB.
                int total = (int) (totalMemory / 10 / (1024 * 1024));
                int number = (new Random()).nextInt(total);
                targetSize = (100 + number) * 1024 * 1024L;
            }
        } else {
            // Too soon since the last boost: nothing is killed and the no-clean view is shown
            // instead.
            targetSize = 0;
        }

        if (targetSize > 0) {
            // Waiting for the first global layout lets the loading view be measured before it
            // animates; the listener removes itself so a later relayout cannot start a second
            // thread.
            loadingView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // 布局不在绑定监听器
                            loadingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            BoostThread thread = new BoostThread();
                            busy = true;
                            if (IxvaLorManager.getInstance().getCleanListener() != null) {
                                IxvaLorManager.getInstance().getCleanListener().onStart();
                            }
                            loadingView.start();
                            // startTime is set before start so the thread can pad the animation to
                            // at least three seconds.
                            thread.startTime = System.currentTimeMillis();
                            thread.start();
                        }
                    });

        } else {
            findViewById(R.id.ll_no_clean).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (!busy) {
            finishBoost();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back && !busy) {
            finishBoost();
        }
    }

    public final void finishBoost() {
        if (hasResult) {
            Intent intent = new Intent();
            // The extra names this screen so the caller can tell which tool returned.
            intent.putExtra("class", MemoryBoostActivity.class.getSimpleName());
            setResult(RESULT_OK, intent);
            if (IxvaLorManager.getInstance().getCleanListener() != null) {
                IxvaLorManager.getInstance().getCleanListener().onFinish();
            }
        } else {
            if (IxvaLorManager.getInstance().getCleanListener() != null) {
                IxvaLorManager.getInstance().getCleanListener().onCancel();
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_ly_activity_memory_boost);
        setStatusBarColor(getResources().getColor(R.color.clean_yellow));
        setTitleBarColor(getResources().getColor(R.color.clean_yellow));
        GarbageDbUtils.setTitleResource(activity, R.string.clean_activity_boost);
        findViewById(R.id.iv_back).setOnClickListener(this);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * formatSizeMarked yields the number and unit joined by ##; the two parts go to
     * TitleSubtitleUpdater on the UI thread, because this runs on BoostThread.
     */
    public void updateProgressText() {
        String text = GarbageDbUtils.formatSizeMarked(progress);
        String[] array = text.split("##");
        final String number = array[0];
        String unit = array[1];
        runOnUiThread(new TitleSubtitleUpdater(this, number, unit));
    }

    public class BoostThread extends Thread {
        public long startTime;

        @Override
        public void run() {
            super.run();
            // The counter starts at the remainder of targetSize/30 and grows by targetSize/30 per
            // step, so it ends at targetSize. Example: 300 gives 10, 20, … 300.
            progress = targetSize % 30;
            for (int i = 0; i < 30; i++) {
                progress += targetSize / 30;
                updateProgressText();
                sleepQuietly(100);
            }
            updateProgressText();
            // Thirty 100 ms steps already take about three seconds, so the pad is usually short;
            // the 100 ms fallback applies if the time ran out between the check and the
            // subtraction.
            if (System.currentTimeMillis() - startTime < 3 * 1000) {
                long duration = 3000 - (System.currentTimeMillis() - startTime);
                sleepQuietly(duration > 0 ? duration : 100);
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stopping rotation on the UI thread lets the loading view settle during the
                    // following one-second pause.
                    loadingView.rotating = false;
                }
            });
            sleepQuietly(1000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results are stored only here, after the animation, so an early exit records
                    // no boost time and the three-minute check stays open.
                    CleanPrefs.addRubbishSize(context, targetSize);
                    context.getSharedPreferences("ly_config", Context.MODE_PRIVATE).edit().putLong("last_boost_time", System.currentTimeMillis()).apply();
                    context.getSharedPreferences("ly_config", Context.MODE_PRIVATE).edit().putInt("USER_PRESENT_COUNT", 0).apply();
                    GarbageDbUtils.putLongPref(context, "last_show_memory_notification", System.currentTimeMillis());
                    hasResult = true;

                    // The Handler is created on the UI thread, so finishBoost runs there two
                    // seconds after the result text is set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishBoost();
                        }
                    }, 2 * 1000);
                    resultDetailView.setText(GarbageDbUtils.formatSize(targetSize));
                }
            });
        }

        /**
         * An interruption is printed and the sleep simply ends early; the animation continues.
         */
        public final void sleepQuietly(long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
