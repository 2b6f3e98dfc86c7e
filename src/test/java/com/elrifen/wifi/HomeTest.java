package com.elrifen.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrifen.wifi.receiver.WifiBroadcastReceiver;
import com.elrifen.wifi.server.NotServer;
import com.elrifen.wifi.utils.PrefUtils;
import com.elrifen.wifi.ui.HomeErr;
import com.elrifen.wifi.ui.WifiCeSu;
import com.elrifen.wifi.ui.WifiDetail;
import com.elrifen.wifi.ui.WifiFangCeng;
import com.elrifen.wifi.ui.WifiJiaSu;
import com.elrifen.wifi.ui.setting;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jalbero.clean.activity.CpuCoolerActivity;
import com.jalbero.clean.activity.JunkCleanActivity;
import com.jalbero.clean.activity.MemoryBoostActivity;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowWifiInfo;

/** The home panel and list, its buttons, the notification's shortcuts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HomeTest.RealSignalLevel.class)
public class HomeTest {
    /** Robolectric's shadow gives every signal one fixed level: this runs Android's own calculateSignalLevel. */
    @Implements(WifiManager.class)
    public static class RealSignalLevel extends ShadowWifiManager {
        @Implementation
        protected static int calculateSignalLevel(int rssi, int numLevels) {
            return Shadow.directlyOn(WifiManager.class, "calculateSignalLevel", ClassParameter.from(int.class, rssi), ClassParameter.from(int.class, numLevels));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    public static void waitFor(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    /** The placeholder the view shows: the closest one once scaled to the view's bitmap. */
    static String icon(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap got = ((BitmapDrawable) view.getDrawable()).getBitmap();
        String best = null;
        long least = Long.MAX_VALUE;
        List<String> names = new ArrayList<>(Arrays.asList("wifi_no", "wifi_1", "wifi_2", "wifi_3", "wifi_4"));
        for (String kind : new String[] {"l_n", "l_s", "n_n", "n_s"})
            for (int level = 1; level <= 4; level++) names.add("wifi_list_icon_1_" + kind + "_" + level);
        for (String name : names) {
            int id = view.getResources().getIdentifier(name, "drawable", view.getContext().getPackageName());
            Bitmap want = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(view.getResources(), id), got.getWidth(), got.getHeight(), true);
            long diff = 0;
            for (int x = 0; x < got.getWidth(); x++)
                for (int y = 0; y < got.getHeight(); y++)
                    for (int shift = 0; shift < 32; shift += 8)
                        diff += Math.abs((got.getPixel(x, y) >>> shift & 255) - (want.getPixel(x, y) >>> shift & 255));
            if (diff < least) { least = diff; best = name; }
        }
        return best;
    }

    public static ScanResult scan(String ssid, String bssid, String caps, int level) {
        return ShadowScanResult.newInstance(ssid, bssid, caps, level, 2412);
    }

    /** A returning user (permissions granted on the panel) opens the home; the system's sticky network state arrives. */
    public static ActivityController<MainActivity> home(Application app, boolean connected) {
        grantAll(app);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static void grantAll(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS);
    }

    static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) text.append(((TextView) list.getChildAt(i).findViewById(R.id.wifi_name)).getText()).append(' ');
        return text.toString().trim();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void connectedHomeShowsNetworkThenScannedListAndOpensScreens() throws Exception {
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("Home");
        shadowOf(connected).setBSSID("aa:00:00:00:00:01");
        shadowOf(connected).setRssi(-70);
        shadowOf(connected).setLinkSpeed(72);
        shadowOf(wifi).setConnectionInfo(connected);
        MainActivity main = home(app, true).get();
        assertEquals("\"Home\" 已连接 72%", text(main, R.id.my_wifi) + " " + text(main, R.id.my_wifi_status) + " " + text(main, R.id.wifi_qd));
        waitFor(() -> "wifi_3".equals(icon(main.findViewById(R.id.wifi_qd_img))));

        // the scan's results arrive: connected first, then strongest first, a shared SSID once at its stronger level
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Home", "aa:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50),
                scan("Cafe", "aa:00:00:00:00:02", "[ESS]", -90), scan("Lab", "aa:00:00:00:00:04", "[WEP][ESS]", -50),
                scan("Cafe", "aa:00:00:00:00:03", "[ESS]", -70)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ListView list = main.findViewById(R.id.wifi_list);
        waitFor(() -> rows(list).equals("Home Lab Cafe"));
        String[] icons = {"wifi_list_icon_1_l_s_3", "wifi_list_icon_1_n_s_4", "wifi_list_icon_1_n_n_3"};
        for (int i = 0; i < icons.length; i++) {
            ImageView row = list.getChildAt(i).findViewById(R.id.wifi_qd);
            String name = icons[i];
            waitFor(() -> name.equals(icon(row)));
        }

        Object[][] buttons = {{R.id.wifi_button_detail, WifiDetail.class}, {R.id.wifi_button_cesu, WifiCeSu.class},
                {R.id.wifi_button_device, WifiFangCeng.class}, {R.id.wifi_button_jiasu, WifiJiaSu.class},
                {R.id.to_setting, setting.class}, {R.id.to_err, HomeErr.class}, {R.id.phone_ql, JunkCleanActivity.class},
                {R.id.phone_js, MemoryBoostActivity.class}, {R.id.phone_sd, MemoryBoostActivity.class}, {R.id.phone_jw, CpuCoolerActivity.class}};
        for (Object[] button : buttons) {
            main.findViewById((Integer) button[0]).performClick();
            assertEquals(((Class<?>) button[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void firstLoadListsACrowdedScanBeforeAnyBroadcast() throws Exception {
        List<ScanResult> crowd = new ArrayList<>();
        for (int i = 0; i < 64; i++) crowd.add(scan("Net" + i, "cc:00:00:00:00:" + i, "[ESS]", -50 - i % 3 * 10));
        shadowOf(wifi).setScanResults(crowd);
        grantAll(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(64, ((ListView) main.findViewById(R.id.wifi_list)).getAdapter().getCount());
    }

    @Test
    public void homeViewMadeAgainKeepsOneReceiver() {
        PrefUtils.putBoolean(app, "isShowGuangGao", true);
        MainActivity main = home(app, false).get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        shadowOf(Looper.getMainLooper()).idle();
        main.getOnBackPressedDispatcher().onBackPressed(); // back to the home, its view made again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof WifiBroadcastReceiver).count());
    }

    @Test
    public void notConnectedHomeShowsWifiNo() throws Exception {
        MainActivity main = home(app, false).get();
        assertEquals("未连接 未连接", text(main, R.id.my_wifi_status) + " " + text(main, R.id.wifi_qd));
        waitFor(() -> "wifi_no".equals(icon(main.findViewById(R.id.wifi_qd_img))));
    }

    @Test
    public void refusedLocationIsNotAskedAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Object asked = shadowOf(main).getLastRequestedPermission();
        // while MainActivity's request is open, the system answers the home's request at once, refused
        main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments().get(0)
                .onRequestPermissionsResult(100, new String[0], new int[0]);
        assertTrue(asked == shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void notificationShortcutsOpenTheirScreensAndStopRemovesIt() {
        ActivityController<MainActivity> main = home(app, false);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotServer.class.getName(), start.getComponent().getClassName());
        ServiceController<NotServer> service = Robolectric.buildService(NotServer.class, start).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Object[][] shortcuts = {{R.id.not_open, null}, {R.id.not_ncjs, MemoryBoostActivity.class}, {R.id.not_sjjw, CpuCoolerActivity.class},
                {R.id.not_cesu, WifiCeSu.class}, {R.id.not_fangceng, WifiFangCeng.class}};
        for (Object[] shortcut : shortcuts) {
            notification.contentView.apply(app, new FrameLayout(app)).findViewById((Integer) shortcut[0]).performClick();
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            main.pause().newIntent(open).resume();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (shortcut[1] == null) assertNull(next);
            else assertEquals(((Class<?>) shortcut[1]).getName(), next.getComponent().getClassName());
        }
        service.destroy();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
