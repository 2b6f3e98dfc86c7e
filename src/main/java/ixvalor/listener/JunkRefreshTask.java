/*
 * Switches the junk screen from scanning to results. The list is refreshed, the scan animation is
 * stopped, and the clean button replaces the stop button with updated size text.
 */
package ixvalor.listener;

import android.view.View;

import com.jalbero.clean.activity.JunkCleanActivity;

/**
 * 扫描结束后的界面刷新任务。
 * <p>负责：
 * <ul>
 *   <li>刷新列表</li>
 *   <li>结束扫描动画并隐藏扫描线</li>
 *   <li>隐藏停止按钮、更新大小文案并显示清理按钮</li>
 * </ul>
 */
public class JunkRefreshTask implements Runnable {
    public final JunkCleanActivity activity;

    public JunkRefreshTask(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.junkAdapter.notifyDataSetChanged();
        // The scan line is hidden and the animator ended only while it is still running; otherwise
        // these views are left as they are.
        if (activity.scanAnimator != null && activity.scanAnimator.isRunning()) {
            activity.scanLineView.clearAnimation();
            activity.scanLineView.setVisibility(View.INVISIBLE);
            activity.scanAnimator.end();
        }
        activity.stopScanButton.setVisibility(View.GONE);
        activity.updateSizeText();
        activity.cleanButton.setVisibility(View.VISIBLE);
        JunkCleanActivity.refreshCleanButton(activity);
    }
}
