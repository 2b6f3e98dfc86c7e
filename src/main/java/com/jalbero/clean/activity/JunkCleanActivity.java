/*
 * Scans for junk files in four groups (system, cache, APK and residual), lists them for selection,
 * and deletes the selected ones behind a ripple and loading animation. Once the first layout pass
 * is done, two background scan tasks are started with this activity. checkScanFinished waits for
 * both done flags before posting a refresh to the UI thread. The clean button sums group.size
 * through GroupAdapter and starts the ripple, and CleanThread walks the same groups to delete
 * paths. The stopRequested, scanning and cleaning flags are shared between the UI thread and the
 * worker threads, and finishActivity reports the outcome to the IxvaLorManager clean listener.
 */
package com.jalbero.clean.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.clean.IxvaLorManager;
import com.jalbero.clean.R;
import com.jalbero.clean.base.CleanBaseFragmentActivity;
import com.jalbero.clean.view.RippleView;
import com.jalbero.clean.view.RotateLoadingView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ixvalor.anim.RippleAnimatorListener;
import ixvalor.anim.RippleUpdateListener;
import ixvalor.listener.JunkRefreshTask;
import ixvalor.listener.JunkRippleListener;
import ixvalor.listener.JunkScanTask;
import ixvalor.listener.ResidualScanTask;
import ixvalor.listener.SizeTextUpdater;
import ixvalor.model.JunkFile;
import ixvalor.model.JunkGroup;
import ixvalor.model.JunkItem;
import ixvalor.util.GarbageDbUtils;
import ixvalor.util2.FileDeleter;
import ixvalor.util2.ObjectCache;

public class JunkCleanActivity extends CleanBaseFragmentActivity implements View.OnClickListener {

    public static final int INITIAL_VALUE = 0;
    public View headerView, resultLayout;
    public TextView sizeText, unitText, cleanButton, stopScanButton, cleanedSizeText;
    /**
     * Set to true only after cleaning completes; finishActivity then returns RESULT_OK and calls
     * onFinish instead of onCancel.
     */
    public boolean resultPending = false;
    public View scanLineView;
    public ObjectAnimator scanAnimator;
    /**
     * This flag and apkScanDone are both reset before the scan threads start, so checkScanFinished
     * proceeds only after each has been set again.
     */
    public boolean systemScanDone = false;
    public boolean apkScanDone = false;
    /**
     * Absolute paths already added by collectApkFiles, so a file reached through more than one
     * scanned folder is listed once.
     */
    public List<String> apkPaths = new ArrayList<>();

    /**
     * True from the start of the scan animation until checkScanFinished clears it; while true,
     * group rows show a progress bar and ignore taps.
     */
    public boolean scanning = false;
    /**
     * Set once a clean starts and never cleared here, which is what blocks back navigation and a
     * second clean.
     */
    public boolean cleaning = false;
    public RippleView bgView_ripple;
    public RotateLoadingView loadingView;
    public GroupAdapter junkAdapter;
    /**
     * Byte count shown in the header by updateSizeText.
     */
    public long junkSize;
    /**
     * Polled by collectApkFiles to end the scan early; set by the stop button and by onDestroy.
     */
    public boolean stopRequested;

    /**
     * Read by checkScanFinished to hold the scan animation for a minimum time.
     */
    public long scanStartTime;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_clean) {
            // Nothing happens unless at least one byte is selected, so an empty selection leaves
            // the button enabled and writes no timestamp.
            long totalSize = junkAdapter.getTotalSize();
            if (totalSize > 0) {
                cleanButton.setEnabled(false);
                // The cleaning guard stops a second tap from starting a second ripple and another
                // onStart call.
                if (!cleaning) {
                    cleaning = true;
                    if (IxvaLorManager.getInstance().getCleanListener() != null)
                        IxvaLorManager.getInstance().getCleanListener().onStart();
                    bgView_ripple.setVisibility(View.VISIBLE);
                    JunkRippleListener rippleListener = new JunkRippleListener(this);
                    // A ripple that is still running keeps its current listener and animation.
                    if (!bgView_ripple.animating) {
                        bgView_ripple.listener = rippleListener;
                        if (headerView != null) {
                            // the ripple spreads from the centre of the header
                            bgView_ripple.centerX = headerView.getLeft() + headerView.getWidth() / 2;
                            bgView_ripple.centerY = headerView.getTop() + headerView.getHeight() / 2;
                            ViewGroup parent = (ViewGroup) headerView.getParent();
                            if (parent != null) {
                                // The ripple radius grows to 10% beyond the parent's height, so
                                // the circle spreads past the screen edges. For example, a parent
                                // 1600 px tall gives a target radius of 1760 px.
                                float maxRadius = parent.getHeight() * 1.1f;
                                bgView_ripple.animating = true;
                                // With a single value, ValueAnimator treats it as the end value,
                                // and each frame is passed to the ripple through
                                // RippleUpdateListener.
                                ValueAnimator animator = ValueAnimator.ofFloat(maxRadius);
                                animator.setDuration(bgView_ripple.duration);
                                animator.addUpdateListener(new RippleUpdateListener(bgView_ripple));
                                animator.addListener(new RippleAnimatorListener(bgView_ripple));
                                animator.start();
                            }
                        }
                    }
                }
                // The last-clean timestamp is written on every tap that finds a non-zero
                // selection, including taps made while a clean is already running.
                context.getSharedPreferences("ly_config", Context.MODE_PRIVATE).edit().putLong("last_clean_time",
                        System.currentTimeMillis()).apply();
            }
        } else if (id == R.id.btn_stop_scan) {
            // Disabling the button and changing its label marks the stop as pending. The scan ends
            // only when the worker next checks stopRequested.
            stopScanButton.setEnabled(false);
            stopScanButton.setText("正在停止");
            stopRequested = true;
        } else if (id == R.id.iv_back) {
            // While cleaning, the back icon does nothing, so the delete thread cannot outlive a
            // finished screen through this path.
            if (!cleaning) finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_ly_activity_junk_clean);
        GarbageDbUtils.setTitleResource(host, R.string.clean_activity_junk_clean);
        // The back icon is wired here because the other views are looked up in initViewAndEvent,
        // and findViewById only works after setContentView.
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void initViewAndEvent() {
        headerView = findViewById(R.id.rl_header);
        sizeText = findViewById(R.id.tv_clean_size);
        unitText = findViewById(R.id.tv_clean_unit);
        cleanButton = findViewById(R.id.btn_clean);
        stopScanButton = findViewById(R.id.btn_stop_scan);

        cleanButton.setOnClickListener(this);
        stopScanButton.setOnClickListener(this);

        resultLayout = findViewById(R.id.ll_result);
        resultLayout.setOnClickListener(this);

        bgView_ripple = findViewById(R.id.ripple_view);
        loadingView = findViewById(R.id.rotate_loading);

        cleanedSizeText = findViewById(R.id.tv_cleand_size);

        RecyclerView rvList = findViewById(R.id.rv_list);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(new LinearLayoutManager(context));

        // The four groups are fixed at this order: system, cache, APK and residual. Scan and clean
        // code reach them by index through junkAdapter.groups.
        List<JunkGroup> groups = new ArrayList<>();
        JunkGroup group = new JunkGroup();
        group.iconRes = R.drawable.clean_junk_system;
        group.title = context.getString(R.string.clean_junk_system);
        groups.add(group);
        group = new JunkGroup();
        group.iconRes = R.drawable.clean_junk_cache;
        group.title = context.getString(R.string.clean_junk_cache);
        groups.add(group);
        group = new JunkGroup();
        group.iconRes = R.drawable.clean_junk_apk;
        group.title = context.getString(R.string.clean_junk_apk);
        groups.add(group);
        group = new JunkGroup();
        group.iconRes = R.drawable.clean_junk_residual;
        group.title = context.getString(R.string.clean_junk_residual);
        groups.add(group);
        junkAdapter = new GroupAdapter(groups);
        rvList.setAdapter(junkAdapter);

        scanLineView = findViewById(R.id.view_scan_line);
        // The scan is started from the first layout pass because the scan line's width is zero
        // until it has been measured.
        scanLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so later layout passes do not restart the
                // animation or start more scan threads.
                scanLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int winWidth = dm.widthPixels;
                int width = scanLineView.getWidth();
                scanLineView.setVisibility(View.VISIBLE);
                // The line travels from fully off the left edge to half past the right edge. For
                // example, a 200 px line on a 1080 px screen moves from -200 to 980.
                scanAnimator = ObjectAnimator.ofFloat(scanLineView, "translationX", -width, winWidth - width / 2);
                scanAnimator.setDuration(1600);
                scanAnimator.setInterpolator(new AccelerateInterpolator(1.1f));
                scanAnimator.setRepeatMode(ValueAnimator.RESTART);
                scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
                scanAnimator.start();
                // The start time is taken here so the five-second minimum in checkScanFinished
                // counts from the moment the animation starts.
                scanStartTime = System.currentTimeMillis();
                scanning = true;
                systemScanDone = false;
                apkScanDone = false;

                // Rebinding now shows the progress bars, because scanning is already true.
                if (junkAdapter != null)
                    junkAdapter.notifyDataSetChanged();

                // Both tasks receive this activity and write into its groups and flags from their
                // own threads.
                new Thread(new JunkScanTask(JunkCleanActivity.this)).start();
                new Thread(new ResidualScanTask(JunkCleanActivity.this)).start();
            }
        });
    }

    /**
     * Deletes every selected path on a worker thread, paces progress updates, then stops the
     * loading view and closes the screen.
     */
    public class CleanThread extends Thread {
        public long startTime;
        /**
         * Running total of the bytes deleted so far, increased before each entry's files are
         * removed.
         */
        public long cleanedBytes = 0;

        public JunkCleanActivity getOuterActivity() {
            return JunkCleanActivity.this;
        }

        /**
         * Interruptions are printed and swallowed, so the thread carries on as if the full sleep
         * had passed.
         */
        public final void sleepQuietly(long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            for (int i = 0; i < junkAdapter.groups.size(); i++) {
                JunkGroup group = junkAdapter.groups.get(i);
                for (JunkItem item : group.items) {
                    // An item whose own file is checked is deleted as a whole. Otherwise, even
                    // when it has a file, only its selected children are deleted.
                    if (item.file != null && item.checked) {
                        cleanedBytes += item.size;
                        host.runOnUiThread(new SizeTextUpdater(this));
                        // The 20 ms pause after each posted update lets the counter visibly step.
                        // A selection of 50 entries adds at least one second.
                        sleepQuietly(20);
                        List<String> paths = item.file.paths;
                        if (paths != null) {
                            for (String path : paths) {
                                FileDeleter.delete(path);
                            }
                        }
                    } else {
                        List<JunkFile> children = item.children;
                        if (children != null && children.size() > 0) {
                            for (int z = 0; z < item.children.size(); z++) {
                                JunkFile child = item.children.get(z);
                                if (child.selected) {
                                    cleanedBytes += child.size;
                                    host.runOnUiThread(new SizeTextUpdater(this));
                                    sleepQuietly(20);
                                    List<String> paths = child.paths;
                                    if (paths != null) {
                                        for (String path : paths) {
                                            FileDeleter.delete(path);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // the cleaning animation runs for at least three seconds
            if (System.currentTimeMillis() - startTime < 3000) {
                // Time can pass between the check above and this second reading, so a result of
                // zero or less falls back to a short 100 ms sleep. If 1200 ms have passed, the
                // thread sleeps 1800 ms.
                long delay = 3000 - (System.currentTimeMillis() - startTime);
                if (delay <= 0) delay = 100;
                sleepQuietly(delay);
            }
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.running = false;
                }
            });
            // The loading view is stopped first, then one second later the result is marked
            // pending, and two seconds after that the screen closes. This gives at least three
            // more seconds after the minimum above.
            sleepQuietly(1000);
            setResultPending(JunkCleanActivity.this, true);
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside a runnable on the UI thread, so it posts to
                    // the main looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 2000);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while a clean is running, the same rule as the back icon.
        if (!cleaning) finishActivity();
    }

    /**
     * Shows the formatted total of the selected bytes in the clean button text. Callers must be on
     * the UI thread because it changes a view directly.
     */
    public static void refreshCleanButton(JunkCleanActivity activity) {
        activity.cleanButton.setText(activity.getResources().getString(R.string.clean_btn_clean_with_size,
                GarbageDbUtils.formatSize(activity.junkAdapter.getTotalSize())));
    }

    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Mutated in place by the scan tasks, the checkboxes and CleanThread, so every reader sees
         * the same group objects.
         */
        public List<JunkGroup> groups;


        public GroupAdapter(List<JunkGroup> groups) {
            this.groups = groups;
        }

        public JunkCleanActivity getOuterActivity() {
            return JunkCleanActivity.this;
        }

        /**
         * Sums group.size, the selected bytes, over the activity's adapter. For example, groups
         * holding 10 MB, 0, 5 MB and 0 give 15 MB.
         */
        public long getTotalSize() {
            long result = 0;
            for (JunkGroup group : junkAdapter.groups) {
                result += group.size;
            }
            return result;
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final GroupViewHolder viewHolder = (GroupViewHolder) holder;
            final JunkGroup group = groups.get(position);
            viewHolder.titleView.setText(group.title);
            viewHolder.iconView.setImageResource(group.iconRes);
            viewHolder.checkBox.setChecked(group.checked);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group checkbox works as select-all. checked is its state, and
                    // it is pushed down to every item, file and child.
                    if (group.items != null) {
                        // Toggling flips the whole group. For items of 100, 200 and 300 bytes,
                        // checking gives group.size 600 and unchecking gives 0.
                        group.checked = !group.checked;
                        long totalSize = 0;
                        for (JunkItem item : group.items) {
                            item.checked = group.checked;
                            if (item.file != null) {
                                if (item.checked) item.file.selected = true;
                                else item.file.selected = false;
                            }
                            if (item.children != null) {
                                for (JunkFile child : item.children) {
                                    if (item.checked) child.selected = true;
                                    else child.selected = false;
                                }
                            }
                            if (group.checked) totalSize += item.size;
                        }
                        // group.callback is the ChildAdapter of an opened group; notifying it
                        // redraws the item checkboxes in the child list.
                        if (group.callback != null) {
                            group.callback.notifyDataSetChanged();
                        }
                        group.size = totalSize;
                        // Rebinding the whole list keeps the group checkbox and sizes in step with
                        // the new state.
                        notifyDataSetChanged();
                        refreshCleanButton(JunkCleanActivity.this);
                    }
                }
            });
            // Rows rebound while scanning swap their size, checkbox and arrow for a spinner, so
            // nothing can be selected mid-scan.
            if (scanning) {
                viewHolder.sizeView.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.sizeView.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.arrowView.setVisibility(View.VISIBLE);
                // The arrow shows whether the group's child list is open (expanded), not whether
                // it is checked.
                if (group.expanded)
                    viewHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_up);
                else
                    viewHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_down);
                viewHolder.progressBar.setVisibility(View.GONE);

                // The size column shows group.scannedSize, the same field that decides below
                // whether the row can be opened. group.size is kept apart as the selected byte
                // count.
                viewHolder.sizeView.setText(GarbageDbUtils.formatSize(group.scannedSize));
            }
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scanning) {
                        return;
                    }
                    // A group opens only after it has items and a non-zero scanned size. Taps
                    // during a scan are ignored, so a half-filled list is never expanded.
                    if (group.scannedSize > 0 && group.items != null) {
                        group.expanded = !group.expanded;
                        if (group.expanded) {
                            viewHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_up);
                        } else {
                            viewHolder.arrowView.setImageResource(R.drawable.clean_list_indicator_down);
                        }
                        if (group.expanded) {
                            // A ChildAdapter is built only on the first expansion, since its
                            // constructor sets group.callback. Later expansions reuse whatever
                            // adapter the ListView already holds.
                            if (group.callback == null)
                                viewHolder.childList.setAdapter(new ChildAdapter(context, group, junkAdapter));
                            viewHolder.childList.setVisibility(View.VISIBLE);
                        } else viewHolder.childList.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated against its parent without attaching, so the RecyclerView adds
            // it and the layout parameters from the XML still apply.
            View view = LayoutInflater.from(context).inflate(R.layout.clean_ly_item_junk_clean, parent, false);
            return new GroupViewHolder(view);
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public View contentView;
            public TextView titleView, sizeView;
            public CheckBox checkBox;
            public ProgressBar progressBar;
            public ImageView iconView, arrowView;

            /**
             * Holds the group's items once expanded. Its visibility is set only by the row tap
             * handler.
             */
            public ListView childList;

            public GroupViewHolder(View view) {
                super(view);
                contentView = view.findViewById(R.id.content_view);
                titleView = view.findViewById(R.id.tv_title);
                sizeView = view.findViewById(R.id.tv_size);
                checkBox = view.findViewById(R.id.cb_checked);
                progressBar = view.findViewById(R.id.pb_scanning);
                iconView = view.findViewById(R.id.iv_icon);
                arrowView = view.findViewById(R.id.iv_arrow);

                childList = view.findViewById(R.id.lv_junk);
            }
        }
    }

    /**
     * Lists one group's items inside the expanded row, keeps group.size in step with the item
     * checkboxes, and opens a detail screen for items that have sub-files.
     */
    public static class ChildAdapter extends BaseAdapter {

        public Context context;
        public JunkGroup group;
        public LayoutInflater inflater;
        public GroupAdapter parentAdapter;

        public ChildAdapter(Context context, JunkGroup group, GroupAdapter parentAdapter) {
            this.context = context;
            this.group = group;
            this.parentAdapter = parentAdapter;
            // Registering as the group's callback lets the group checkbox redraw this list and
            // marks the group as already having an adapter.
            group.callback = this;

            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Assumes group.items is non-null, which holds because groups only expand once their
            // items exist.
            return group.items.size();
        }

        @Override
        public Object getItem(int position) {
            return group.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ChildViewHolder {
            public View contentView;
            public View dividerView;
            public TextView titleView, descView;
            public TextView sizeView;
            public CheckBox checkBox;
            public ImageView iconView, arrowView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ChildViewHolder viewHolder = null;
            if (convertView == null) {
                // Rows are inflated once and reused through the tag holder. Each bind resets every
                // view, so no state from a recycled row shows through.
                convertView = inflater.inflate(R.layout.clean_ly_item_junk_clean_child, null);
                viewHolder = new ChildViewHolder();
                viewHolder.iconView = convertView.findViewById(R.id.iv_icon);
                viewHolder.arrowView = convertView.findViewById(R.id.iv_arrow);
                viewHolder.descView = convertView.findViewById(R.id.tv_desc);
                viewHolder.titleView = convertView.findViewById(R.id.tv_title);
                viewHolder.sizeView = convertView.findViewById(R.id.tv_size);
                viewHolder.checkBox = convertView.findViewById(R.id.cb_checked);
                viewHolder.contentView = convertView.findViewById(R.id.content_view);

                viewHolder.dividerView = convertView.findViewById(R.id.divider);
                convertView.setTag(viewHolder);
            } else viewHolder = (ChildViewHolder) convertView.getTag();
            // The last row hides its divider so the list does not end with a line.
            if (position == getCount() - 1) {
                viewHolder.dividerView.setVisibility(View.GONE);
            } else {
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
            final JunkItem item = group.items.get(position);
            viewHolder.titleView.setText(item.name);
            if (TextUtils.isEmpty(item.desc)) {
                viewHolder.descView.setVisibility(View.GONE);
            } else {
                viewHolder.descView.setText(item.desc);
                viewHolder.descView.setVisibility(View.VISIBLE);
            }
            viewHolder.iconView.setImageBitmap(item.icon);
            viewHolder.sizeView.setText(GarbageDbUtils.formatSize(item.size));

            List<JunkFile> cacheDetails = item.children;
            if (cacheDetails != null && cacheDetails.size() > 0) {
                viewHolder.arrowView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so sizes line up across rows
                // with and without sub-files.
                viewHolder.arrowView.setVisibility(View.INVISIBLE);
            }

            viewHolder.checkBox.setChecked(item.checked);
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling pushes the new state down to the sub-files when there are any,
                    // otherwise to the item's single file, matching what CleanThread deletes.
                    item.checked = !item.checked;
                    if (item.children != null && item.children.size() > 0) {
                        for (JunkFile file : item.children) {
                            file.selected = item.checked;
                        }
                    } else if (item.file != null) item.file.selected = item.checked;
                    // group.size changes by the item's size rather than being summed again. For
                    // example, 600 bytes becomes 400 when a 200-byte item is unchecked.
                    if (item.checked) group.size += item.size;
                    else group.size -= item.size;
                    refreshCleanButton(parentAdapter.getOuterActivity());
                    // Rebinding the outer list updates the group row's size and checkbox.
                    parentAdapter.notifyDataSetChanged();
                }
            });
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<JunkFile> cacheDetails = item.children;

                    if (cacheDetails != null && cacheDetails.size() > 0) {
                        // hand the file list to the detail screen through the shared cache
                        ObjectCache.instance.cache.put(item.name, new WeakReference<>(item.children));
                        Intent intent = new Intent(context, RubbishDetailActivity.class);
                        intent.putExtra("title", item.name);
                        context.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Adds one JunkFile for each .apk file directly inside cacheDir; subfolders are not searched.
     * A folder holding a.apk and b.txt adds one entry sized by a.apk's length, and calling it
     * again adds nothing.
     */
    public void collectApkFiles(List<JunkFile> target, File cacheDir) {
        if (stopRequested) return;
        File[] files = cacheDir.listFiles();
        // listFiles returns null when cacheDir is not a readable directory, and an empty folder
        // adds nothing.
        if (files == null || files.length == 0) return;
        for (File file : files) {
            // The stop flag is checked before each file, so a stop request takes effect within a
            // single file step.
            if (stopRequested) return;
            if (file.isFile()) {
                String name = file.getName();
                if (name.length() == 0) continue;
                if (name.endsWith(".apk") && !apkPaths.contains(file.getAbsolutePath())) {
                    JunkFile cacheFile = new JunkFile();
                    cacheFile.paths.add(file.getAbsolutePath());
                    cacheFile.size = file.length();
                    target.add(cacheFile);
                    apkPaths.add(file.getAbsolutePath());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the stop flag lets scan loops still running on worker threads end once the
        // screen is gone.
        stopRequested = true;
    }

    /**
     * Returns the value it stores so callers can set the flag and test it in one expression.
     */
    public static boolean setSystemScanDone(JunkCleanActivity activity, boolean systemScanDone) {
        activity.systemScanDone = systemScanDone;
        return systemScanDone;
    }

    public static boolean setApkScanDone(JunkCleanActivity activity, boolean apkScanDone) {
        activity.apkScanDone = apkScanDone;
        return apkScanDone;
    }

    public static boolean setResultPending(JunkCleanActivity activity, boolean resultPending) {
        activity.resultPending = resultPending;
        return resultPending;
    }


    /**
     * Can be called from any thread: the text is formatted on the caller's thread and the two
     * views are updated on the UI thread.
     */
    public final void updateSizeText() {
        String sizeStr = GarbageDbUtils.formatSizeMarked(junkSize);
        // Expects the formatted text to contain "##" between the number and the unit, giving
        // exactly the two parts used below.
        String[] split = sizeStr.split("##");
        final String size = split[0];
        final String unit = split[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sizeText.setText(size);
                unitText.setText(unit);
            }
        });
    }

    /**
     * Runs once per scan: the first call that finds both flags set clears scanning, so a later
     * call does not post the refresh again.
     */
    public static void checkScanFinished(JunkCleanActivity activity) {
        if (activity.systemScanDone && activity.apkScanDone && activity.scanning) {
            activity.scanning = false;
            long endTime = System.currentTimeMillis();
            long delay = endTime - activity.scanStartTime;
            // the scan animation runs for at least five seconds
            if (delay < 5 * 1000) {
                try {
                    // Thread.sleep blocks the thread that made this call. If the scan finished
                    // after 3200 ms, this sleeps 1800 ms before posting the refresh.
                    Thread.sleep(5 * 1000 - delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            activity.runOnUiThread(new JunkRefreshTask(activity));
        }
    }

    public final void finishActivity() {
        // Only a completed clean reports success; closing before or during a scan, or before the
        // pending flag is set, counts as a cancel.
        if (resultPending) {
            Intent intent = new Intent();
            intent.putExtra("class", JunkCleanActivity.class.getSimpleName());
            setResult(Activity.RESULT_OK, intent);
            if (IxvaLorManager.getInstance().getCleanListener() != null)
                IxvaLorManager.getInstance().getCleanListener().onFinish();
        } else {
            if (IxvaLorManager.getInstance().getCleanListener() != null)
                IxvaLorManager.getInstance().getCleanListener().onCancel();
        }
        finish();
    }
}
