package ixvalor.listener;

import com.jalbero.clean.activity.MemoryBoostActivity;

/**
 * Shows the boost counter's number and unit; runs on the UI thread.
 */
public class TitleSubtitleUpdater implements Runnable {
    public final MemoryBoostActivity activity;
    public final String number;
    public final String unit;

    public TitleSubtitleUpdater(MemoryBoostActivity activity, String number, String unit) {
        this.activity = activity;
        this.number = number;
        this.unit = unit;
    }

    @Override
    public void run() {
        activity.processSizeView.setText(number);
        activity.processUnitView.setText(unit);
    }
}
