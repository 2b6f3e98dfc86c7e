/*
 * Opens the speed test, device scan and speed-up screens from MainActivity's buttons and runs each
 * to its end, or leaves it part-way, while a helper steps the main looper against a simulated
 * clock. Each screen starts from a user who has granted all permissions and is on Wi-Fi at
 * 127.0.0.7. The speed test talks to a BackendStub and reads the app's traffic through the
 * UidTraffic shadow, so its figures are exact. Background threads do the real network work, so the
 * waits use real time as well as the shadow clock.
 */
package com.elrifen.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrifen.wifi.HomeTest;
import com.elrifen.wifi.MainActivity;
import com.elrifen.wifi.R;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import speednet.BackendStub;

/** Speed test, device scan and speed-up, each opened from its home-screen button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiToolsTest.UidTraffic.class)
public class WifiToolsTest {

    /** 4.18.1's ShadowTrafficStats has no uid counters (-1): the app's uid gets 10 000 000 B/s down, 20 000 B/s up. */
    @Implements(TrafficStats.class)
    public static class UidTraffic {
        static int uid;
        /**
         * Bytes grow with the shadow clock in ms: 10 000 per ms is 10 000 000 B/s for the app's
         * uid, and -1 for any other uid.
         */
        @Implementation protected static long getUidRxBytes(int u) { return u == uid ? SystemClock.elapsedRealtime() * 10000 : -1; }
        /**
         * 20 bytes per ms of shadow time is 20 000 B/s sent; other uids get -1.
         */
        @Implementation protected static long getUidTxBytes(int u) { return u == uid ? SystemClock.elapsedRealtime() * 20 : -1; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The SSID as WifiInfo reports it, compared later with the name the tool screens show.
     */
    private String ssid;

    /** A user past the permission panel, on Wi-Fi at 127.0.0.7, clicks a home button: the started screen. */
    private ActivityController<? extends Activity> open(int button) throws Exception {
        HomeTest.grantAll(app);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.7"));
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        ssid = info.getSSID();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Connected state with network type 1, which is ConnectivityManager.TYPE_WIFI.
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast tells MainActivity the network is up, so its buttons act on a connected
        // Wi-Fi.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, net));
        shadowOf(Looper.getMainLooper()).idle();
        // Drops every activity started so far, so the next recorded start is the one the button
        // click causes.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        main.findViewById(button).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started screen's class is read from the intent, so one helper serves every button.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Runs the main looper a task at a time, the clock 100 ms on before each, until done or ms (real) pass. */
    private static boolean until(BooleanSupplier done, long ms) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Each step moves the shadow clock 100 ms so the app's timers and delayed posts come
            // due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // When nothing is queued it sleeps 20 ms of real time so background threads can post
            // their results.
            if (looper.isIdle()) Thread.sleep(20); else looper.runOneTask();
        }
        // Reports the condition's final state; until(() -> false, ms) is used only to let ms of
        // real time pass.
        return done.getAsBoolean();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void speedTestRunsLatencyDownloadUploadThroughTheStandInAndStopsOnDemand() throws Exception {
        BackendStub stub = new BackendStub("stubs/server/backend.properties");
        try {
            ActivityController<? extends Activity> screen = open(R.id.wifi_button_cesu);
            Activity a = screen.get();
            // Set after the screen opens because the app's uid is read from the started activity.
            UidTraffic.uid = a.getApplicationInfo().uid;
            TextView button = a.findViewById(R.id.ce_button);
            ImageView needle = a.findViewById(R.id.wifi_zhi);
            button.performClick();
            assertEquals("正在获取网络延迟... 停止测速", text(a, R.id.wifi_now_name) + " " + button.getText());
            // Real time for the latency request to get under way before it is stopped.
            Thread.sleep(500);
            button.performClick(); // stopped in the latency phase: the ping's answer must not start the download
            until(() -> false, 1000);
            // After the stop the status text is empty, the button offers a restart and the latency
            // shows --.
            assertEquals(" 重新开始测速 --", text(a, R.id.wifi_now_name) + " " + button.getText() + " " + text(a, R.id.wifi_yc));

            button.performClick();
            assertTrue(until(() -> text(a, R.id.wifi_now_name).equals("正在测试下载速度..."), 5000));
            long t0 = System.currentTimeMillis();
            // The latency is shown in whole milliseconds once the download phase begins.
            assertTrue(text(a, R.id.wifi_yc).matches("\\d+ms")); // the ping's average
            assertTrue(until(() -> text(a, R.id.wifi_now_name).equals("正在测试上传速度..."), 9000));
            // 10 000 000 B/s divided by 1 048 576 is 9.537, shown as 9.54MB/s.
            assertEquals("9.54MB/s", text(a, R.id.wifi_xia));
            // 20 000 B/s divided by 1024 is 19.53KB/s; the needle's rotation is checked in the
            // same wait.
            assertTrue(until(() -> text(a, R.id.wifi_shang).equals("19.53KB/s") && needle.getRotation() == -26, 3000));
            assertTrue(until(() -> (text(a, R.id.wifi_now_name) + button.getText()).equals("测速完成...再测一次"), 9000));
            // the download's 10 s timer must not start a second upload
            until(() -> false, t0 + 11000 - System.currentTimeMillis());
            assertEquals("测速完成...", text(a, R.id.wifi_now_name));
            // Exactly one download of 25 000 000 bytes reached the stub.
            assertEquals(Arrays.asList(25000000L), stub.downloads);
            assertEquals(1, stub.uploads.size());
            // 10 << 20 is 10 485 760 bytes; what is left over is the multipart headers and
            // boundaries, under 1000 bytes.
            long formBytes = stub.uploads.get(0) - (10 << 20); // the 10 MB file in a multipart form
            assertTrue(formBytes > 0 && formBytes < 1000);

            // 停止测速 in the upload phase: the cancelled upload does not report the run as done
            button.performClick();
            // A new run goes through latency and download again before the upload phase can be
            // stopped.
            assertTrue(until(() -> text(a, R.id.wifi_now_name).equals("正在测试上传速度..."), 15000));
            button.performClick();
            until(() -> false, 1000);
            assertEquals(" 重新开始测速", text(a, R.id.wifi_now_name) + " " + button.getText());

            // leaving the screen ends its speed sampler
            assertTrue(speedTestThreads() > 0);
            screen.pause().stop().destroy();
            Thread.sleep(1000);
            // One real second after destroy no thread is left in the speed test's code.
            assertEquals(0, speedTestThreads());
        } finally {
            stub.stop();
        }
    }

    /** Threads in the speed test's own code, such as its sampler. */
    private static long speedTestThreads() {
        // Counts each thread whose current stack has any frame in WifiCeSu or its nested and
        // anonymous classes, which share its name as a prefix.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(WifiCeSu.class.getName()))).count();
    }

    @Test
    public void deviceScanCountsLoopbackHostsThenShowsEndPanel() throws Exception {
        Activity a = open(R.id.wifi_button_device).get();
        assertEquals(ssid, text(a, R.id.wifi_name));
        View end = a.findViewById(R.id.jiasu_end);
        // The scan probes the loopback hosts over real sockets, so it gets up to two minutes of
        // real time.
        assertTrue(until(() -> end.getVisibility() == View.VISIBLE, 120000));
        assertEquals("254", text(a, R.id.jiasu_count)); // 127.0.0.2-255 answer; .0 and .1 are left out
        // The end panel replaces the progress box.
        assertEquals(View.GONE, a.findViewById(R.id.jiasu_box).getVisibility());
        checkMarks(a);
        AnimationDrawable pulse = (AnimationDrawable) a.findViewById(R.id.wifi_fc_bg).getBackground();
        // The pulsing background was built from an_ft_2 and has stopped by the end.
        assertEquals(R.drawable.an_ft_2, shadowOf(pulse).getCreatedFromResId());
        assertFalse(pulse.isRunning());
    }

    @Test
    public void deviceScanLeftBetweenItsStepsStopsThem() throws Exception {
        ActivityController<? extends Activity> screen = open(R.id.wifi_button_device);
        Activity a = screen.get();
        // Step 1 counts as done once its spinner animation has been cleared.
        assertTrue(until(() -> a.findViewById(R.id.wifi_jiasu_type_1).getAnimation() == null, 120000)); // step 1 done
        screen.pause().stop().destroy(); // back within the 2 s before step 2
        for (int step = 0; step < 2; step++) { // long enough for the steps' 2 s timers to chain
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Neither step's timer may bring up the end panel after the screen is destroyed.
        assertEquals(View.GONE, a.findViewById(R.id.jiasu_end).getVisibility());
    }

    @Test
    public void speedUpShowsCheckMarksRocketFramesAndEndPanel() throws Exception {
        Activity a = open(R.id.wifi_button_jiasu).get();
        assertEquals(ssid, text(a, R.id.wifi_name));
        ImageView rocket = a.findViewById(R.id.wifi_jiasu_hj);
        View end = a.findViewById(R.id.jiasu_end);
        List<Integer> shown = new ArrayList<>();
        // Samples the rocket's background on every step and records each new resource id once, so
        // the list shows the frames in the order they appeared.
        assertTrue(until(() -> {
            int id = shadowOf(rocket.getBackground()).getCreatedFromResId();
            if (shown.isEmpty() || shown.get(shown.size() - 1) != id) shown.add(id);
            return end.getVisibility() == View.VISIBLE;
        }, 10000));
        // The rocket shows frames 0, 1 and 2 in order, each once.
        assertEquals(Arrays.asList(R.drawable.an_huojian_0, R.drawable.an_huojian_1, R.drawable.an_huojian_2), shown);
        assertEquals(View.GONE, a.findViewById(R.id.jiasu_box).getVisibility());
        checkMarks(a);
    }

    /** Both steps swapped their spinner (a shape) for the jiasu_gou picture. */
    private static void checkMarks(Activity a) throws InterruptedException {
        for (int id : new int[] {R.id.wifi_jiasu_type_1, R.id.wifi_jiasu_type_2}) {
            ImageView step = a.findViewById(id);
            // Each step may still be swapping its picture, so it waits up to 3 s for the bitmap.
            assertTrue(until(() -> step.getDrawable() instanceof BitmapDrawable, 3000));
            assertNull(step.getAnimation()); // the spin was cleared
        }
    }
}
