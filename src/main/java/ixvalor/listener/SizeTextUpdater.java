package ixvalor.listener;

import com.jalbero.clean.activity.JunkCleanActivity;

import ixvalor.util.GarbageDbUtils;

/**
 * Shows the bytes the clean thread has cleaned so far; runs on the UI thread.
 */
public class SizeTextUpdater implements Runnable {
    public final JunkCleanActivity.CleanThread thread;

    public SizeTextUpdater(JunkCleanActivity.CleanThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        thread.getOuterActivity().cleanedSizeText.setText(GarbageDbUtils.formatSize(thread.cleanedBytes));
    }
}
