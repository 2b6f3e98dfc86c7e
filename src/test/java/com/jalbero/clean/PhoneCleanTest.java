/*
 * Runs each clean job the way the home buttons do, through clearUtil.clearInfo with a bare host
 * activity, then builds the started page from its Intent under Robolectric and checks what it
 * shows and what it leaves behind. The junk test writes real files under external storage, the
 * boost test adds fake packages and running processes, and the cooler test reads animation state.
 * Background work is awaited with waitFor, which interleaves sleeping with idling the main looper
 * so that posted UI updates run. setUp gives each test a fresh host before open is called.
 */
package com.jalbero.clean;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.wifi.utils.clearUtil;
import com.jalbero.clean.activity.CpuCoolerActivity;
import com.jalbero.clean.activity.JunkCleanActivity;
import com.jalbero.clean.activity.MemoryBoostActivity;
import com.jalbero.clean.activity.RubbishDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The three clean jobs, started as the home buttons start them: clearUtil.clearInfo. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCleanTest {
    /**
     * Host passed as both arguments to clearInfo; its shadow records the Intent that clearInfo
     * starts.
     */
    private Activity home;

    @Before
    public void setUp() {
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Creates missing parent folders and fills the file with size zero bytes, returning it so a
     * test can check afterwards whether it still exists.
     */
    static File write(String path, int size) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** Idles the main looper while background threads work; fails after maxSeconds. */
    static void waitFor(BooleanSupplier done, int maxSeconds) throws InterruptedException {
        // Gives maxSeconds * 20 checks of 50 ms real sleep each (15 seconds means 300 checks).
        // Each pass also advances the looper clock by 100 ms, so delayed posts run ahead of wall
        // time. The final assert fails the test if the condition never held.
        for (int i = 0; i < maxSeconds * 20 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private <T extends Activity> T open(String tag, Class<T> page) {
        // clearInfo must report true and start the page for a result. Comparing the component's
        // class name checks the tag-to-page mapping, and building from that same Intent keeps its
        // extras.
        assertTrue(clearUtil.clearInfo(home, home, tag));
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Reads a view inside the bound row at adapter position group, so the row must already be laid
     * out.
     */
    private static View row(JunkCleanActivity a, int group, int id) {
        RecyclerView rv = a.findViewById(R.id.rv_list);
        return rv.findViewHolderForAdapterPosition(group).itemView.findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void junkClean_deletesCheckedFilesOnly() throws Exception {
        File thumb = write("DCIM/.thumbnails/t1.jpg", 100);
        File apk1 = write("Download/a.apk", 200);
        File apk2 = write("Download/b.apk", 300);
        File residual = write("Android/data/com.gone.app/files/x.dat", 400);

        JunkCleanActivity a = open("sjql", JunkCleanActivity.class);
        waitFor(() -> a.cleanButton.getVisibility() == View.VISIBLE, 15);
        // Total is 100 + 0 + 500 + 400 = 1000 B, where group 2 sums the two APKs (200 + 300) and
        // group 3 is the residual folder.
        assertEquals("1000", text(a.sizeText));
        assertEquals("B", text(a.unitText));
        assertEquals("100 B", text(row(a, 0, R.id.tv_size)));
        assertEquals("0 B", text(row(a, 1, R.id.tv_size)));
        assertEquals("500 B", text(row(a, 2, R.id.tv_size)));
        assertEquals("400 B", text(row(a, 3, R.id.tv_size)));

        // residual group: its item lists the package's folder on the detail page
        row(a, 3, R.id.content_view).performClick();
        // Runs the expand triggered by the click before the row's ListView is read.
        shadowOf(getMainLooper()).idle();
        ListView items = (ListView) row(a, 3, R.id.lv_junk);
        assertEquals(View.VISIBLE, items.getVisibility());
        View item = items.getChildAt(0);
        assertEquals("com.gone.app", text(item.findViewById(R.id.tv_title)));
        item.findViewById(R.id.content_view).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        RubbishDetailActivity d = Robolectric.buildActivity(RubbishDetailActivity.class, detail).setup().get();
        assertEquals("com.gone.app", text(d.titleView));
        RecyclerView files = d.findViewById(R.id.rv_list);
        assertEquals(1, files.getAdapter().getItemCount());
        View file = files.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Android/data/com.gone.app", text(file.findViewById(R.id.tv_title)));
        assertEquals("400 B", text(file.findViewById(R.id.tv_size)));

        // unchecking the APK group keeps both packages
        row(a, 2, R.id.cb_checked).performClick();
        // With the 500 B APK group unchecked, the selected total falls from 1000 B to 500 B, and
        // the button text carries it.
        assertEquals(a.getString(R.string.clean_btn_clean_with_size, "500 B"), text(a.cleanButton));

        a.cleanButton.performClick();
        waitFor(a::isFinishing, 15);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("500 B", text(a.cleanedSizeText));
        assertFalse(thumb.exists());
        // The file's grandparent is Android/data/com.gone.app, so this checks that the whole
        // package folder went, not only the file.
        assertFalse(residual.getParentFile().getParentFile().exists());
        assertTrue(apk1.exists() && apk2.exists());
    }

    /** Process memory is not available under Robolectric; each process reports 2048 kB. */
    @Implements(ActivityManager.class)
    public static class ShadowBoostActivityManager extends ShadowActivityManager {
        /**
         * Returns a single entry with 2048 kB of Dalvik PSS, whatever pids are asked for.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    /**
     * The flags let the app tell system apps from user apps. Appending to the current process
     * list, rather than replacing it, lets repeated calls add up.
     */
    private void runProcess(String packageName, int pid, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        p.applicationInfo.flags = flags;
        shadowOf(home.getPackageManager()).installPackage(p);
        ActivityManager am = home.getSystemService(ActivityManager.class);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>(am.getRunningAppProcesses());
        list.add(info);
        shadowOf(am).setProcesses(list);
    }

    @Test
    @Config(shadows = ShadowBoostActivityManager.class)
    public void memoryBoost_stopsUserProcessesThenRestsThreeMinutes() throws Exception {
        runProcess("com.user.app", 1111, 0);
        runProcess("com.system.app", 2222, ApplicationInfo.FLAG_SYSTEM);

        MemoryBoostActivity a = open("ncjs", MemoryBoostActivity.class);
        // By the time open returns, only the user process has been killed; the one flagged
        // FLAG_SYSTEM is spared.
        assertTrue(ShadowProcess.wasKilled(1111));
        assertFalse(ShadowProcess.wasKilled(2222));
        waitFor(a::isFinishing, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // One killed process at 2048 kB gives 2048 / 1024 = 2.0 MB.
        assertEquals("2.0 MB", text(a.resultDetailView)); // 2048 kB of PSS
        assertEquals("2.0 MB", text(a.processSizeView) + " " + text(a.processUnitView)); // the header counted up to it

        // Opening the page again straight after a boost shows the no-clean view instead of
        // stopping processes.
        MemoryBoostActivity again = open("ncjs", MemoryBoostActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_no_clean).getVisibility());
    }

    @Test
    public void cpuCooler_snowsChangesColourAndFinishes() throws Exception {
        CpuCoolerActivity a = open("sjjw", CpuCoolerActivity.class);
        waitFor(a::isFinishing, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // After finishing, the falling view holds 50 particles and has snow switched on.
        assertEquals(50, a.fallingView.particles.size());
        assertTrue(a.fallingView.showSnow);
        assertEquals(a.getResources().getColor(R.color.clean_cpu_cool_finish_color),
                ((ColorDrawable) a.headerView.getBackground()).getColor());
    }
}
