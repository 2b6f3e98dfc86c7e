/*
 * Opens a network's detail page by tapping its row in the home list, then connects or disconnects
 * and checks what the page and WifiManager show. The scan, the current connection and failures are
 * all set on the shadow WifiManager before the clicks that read them, because the page reads them
 * at the moment of each action. Secured networks go through inputDialog with a loading
 * ProgressDialog behind it; open networks connect without any dialog. Signal percentages come from
 * HomeTest.RealSignalLevel instead of Robolectric's default level calculation.
 */
package com.elrifen.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrifen.wifi.HomeTest;
import com.elrifen.wifi.R;
import com.elrifen.wifi.dialog.inputDialog;

import java.net.InetAddress;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** A network's page from its home row, connect (password dialog) and disconnect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.RealSignalLevel.class)
public class WifiDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same WifiManager instance the app gets, so scans, configs and connection info set on its
     * shadow are what the page sees.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /** Not connected, one network scanned: the user taps its name in the home list. */
    private WifiDetail openFromHome(String ssid, String caps) throws Exception {
        // Exactly one scan result at -60 dBm, so the home list is expected to end up with a single
        // row.
        shadowOf(wifi).setScanResults(Collections.singletonList(HomeTest.scan(ssid, "bb:00:00:00:00:01", caps, -60)));
        ListView list = HomeTest.home(app, false).get().findViewById(R.id.wifi_list);
        // The list fills in asynchronously, so the tap waits for its single row.
        HomeTest.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.wifi_name).performClick();
        // Built from the recorded intent so any extras the home row put on it reach the detail
        // page.
        return Robolectric.buildActivity(WifiDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** 连接, then the password typed into the dialog and 确定. */
    private void connectWith(WifiDetail page, String password) {
        page.findViewById(R.id.wifi_detail_button).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // The password dialog and the loading ProgressDialog show together.
        assertTrue(input instanceof inputDialog && input.isShowing() && loading());
        // Confirming with an empty password leaves the dialog open.
        input.findViewById(R.id.input_suer).performClick();
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.input_input)).setText(password);
        input.findViewById(R.id.input_suer).performClick();
        assertFalse(input.isShowing());
        // Runs the work posted by the confirm click, such as the result toast and the page update.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(WifiDetail page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean loading() {
        // True if any ProgressDialog shown in this test is still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        return false;
    }

    @Test
    public void securedNetworkConnectsWithPasswordThenDisconnects() throws Exception {
        WifiDetail page = openFromHome("Lab", "[WPA2-PSK-CCMP][ESS]");
        // Name, strength and security as shown; the strength comes from the -60 dBm scan through
        // the RealSignalLevel shadow, and the security from the WPA2 capabilities.
        assertEquals("Lab 88% WPA", text(page, R.id.wifi_detail_name) + " " + text(page, R.id.wifi_detail_qd) + " " + text(page, R.id.wifi_detail_jm)); // -60 dBm
        // Not connected yet, so no IP row.
        assertEquals(View.GONE, page.findViewById(R.id.wifi_detail_ip_box).getVisibility());

        // the system joins the network the page enables
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // Connection info is set before connecting so the page, reading it right after enabling
        // the network, finds Lab with its address.
        shadowOf(joined).setSSID("Lab");
        shadowOf(joined).setInetAddress(InetAddress.getByName("192.168.1.7"));
        shadowOf(wifi).setConnectionInfo(joined);
        connectWith(page, "secret12");
        WifiConfiguration config = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration wants the SSID and the pre-shared key wrapped in double quotes.
        assertEquals("\"Lab\" \"secret12\"", config.SSID + " " + config.preSharedKey);
        assertTrue(shadowOf(wifi).isNetworkEnabled(config.networkId));
        assertEquals("连接成功！！", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        assertEquals("192.168.1.7", text(page, R.id.wifi_detail_ip));
        assertEquals(View.VISIBLE, page.findViewById(R.id.wifi_detail_ip_box).getVisibility());
        // Once connected the page hides the connect button.
        assertEquals(View.GONE, page.findViewById(R.id.wifi_detail_button).getVisibility());

        // Giving the joined info the config's id is what makes disconnect act on the network just
        // added.
        shadowOf(joined).setNetworkId(config.networkId);
        assertEquals("断开连接", text(page, R.id.wifi_detail_button));
        page.findViewById(R.id.wifi_detail_button).performClick();
        // Disconnecting disables the network that was enabled.
        assertFalse(shadowOf(wifi).isNetworkEnabled(config.networkId));
    }

    @Test
    public void openNetworkConnectsWithoutDialog() throws Exception {
        WifiDetail page = openFromHome("Cafe", "[ESS]");
        assertEquals("无", text(page, R.id.wifi_detail_jm));
        page.findViewById(R.id.wifi_detail_button).performClick();
        // An open network shows no password dialog and no loading dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(shadowOf(wifi).isNetworkEnabled(wifi.getConfiguredNetworks().get(0).networkId));
        assertEquals("连接成功！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedConnectionShowsReasonAndHidesLoading() throws Exception {
        // Makes addNetwork fail, so the page must report the failure instead of enabling anything.
        shadowOf(wifi).setAddNetworkFailure();
        WifiDetail page = openFromHome("Lab", "[WPA2-PSK-CCMP][ESS]");
        connectWith(page, "secret12");
        assertEquals("无法添加网络 Lab", ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        // After the failure the button still offers to connect.
        assertEquals("连接", text(page, R.id.wifi_detail_button));
    }
}
