/*
 * Drives the splash screen under Robolectric through its first-start and later-start paths,
 * checking results through dialogs, shared preferences and the next started activity. The tests
 * share the application's preferences through PrefUtils, and each test presets the flags
 * isShowXieYi and isShouQuan to choose the path the splash takes. The helpers idle and waitFor run
 * queued main-looper work, and waitFor also polls for work that finishes in real time. The
 * server-switch test runs a local BackendStub that reads "pingtai" from its settings at each
 * request, so changing that setting between starts changes the answer the next splash gets.
 */
package com.elrifen.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elrifen.wifi.ui.xieyiBox;
import com.elrifen.wifi.utils.PrefUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import speednet.BackendStub;

/** Consent, agreement pages, permission panel and the server switch, from the splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks already queued on the main looper, so posted work such as showing the consent
     * dialog has happened before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most about ms. */
    private static boolean waitFor(long ms, BooleanSupplier condition) throws InterruptedException {
        // Each round idles, checks, then sleeps 20 ms, so 10000 ms gives about 500 tries; a
        // timeout returns false instead of throwing, so callers can assert either outcome.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Throws NullPointerException if the splash started nothing since the last call.
     */
    private String started(splashActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartConsentLinksPermissionsThenMain() {
        // setup() takes the activity through create, start and resume, so the consent dialog is
        // posted by the time idle() runs.
        splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView word = consent.findViewById(R.id.xieyi_word);
        Spanned text = (Spanned) word.getText();
        assertTrue(text.toString().startsWith("欢迎使用WiFi工具箱！"));
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] names = {"服务协议", "隐私保护协议"};
        assertEquals(2, links.length);
        for (int i = 0; i < 2; i++) {
            // Each link must cover exactly its agreement name, in the order given by names.
            int start = text.getSpanStart(links[i]), end = text.getSpanEnd(links[i]);
            assertEquals(names[i], text.subSequence(start, end).toString());
            ForegroundColorSpan[] red = text.getSpans(start, end, ForegroundColorSpan.class);
            assertEquals(names[i], 1, red.length);
            // Each link needs exactly one colour span over its range, with this exact ARGB value.
            assertEquals(0xFFE80B00, red[0].getForegroundColor());

            links[i].onClick(word);
            // The link's intent is read from the application's shadow and replayed into a newly
            // built xieyiBox.
            Intent page = shadowOf(app).getNextStartedActivity();
            xieyiBox box = Robolectric.buildActivity(xieyiBox.class, page).setup().get();
            assertEquals(names[i], ((TextView) box.findViewById(R.id.xieyi_box_title)).getText().toString());
            assertTrue(((TextView) box.findViewById(R.id.xieyi_box_word)).getText().length() > 0);
            box.findViewById(R.id.top_back).performClick();
            assertTrue(box.isFinishing());
        }
        // 不同意 ends the process (System.exit): only its wiring is checked.
        assertTrue(consent.findViewById(R.id.xieyi_close).hasOnClickListeners());

        // Agreeing must close the dialog, store isShowXieYi as true and reveal the permission
        // panel.
        consent.findViewById(R.id.xieyi_suer).performClick();
        idle();
        assertFalse(consent.isShowing());
        assertTrue(PrefUtils.getBoolean(app, "isShowXieYi", false));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.shouquan).getVisibility());

        splash.findViewById(R.id.button_open).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        // A zero-filled int[] equals PERMISSION_GRANTED for each entry, so the request is answered
        // as fully granted.
        splash.onRequestPermissionsResult(101, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertTrue(PrefUtils.getBoolean(app, "isShouQuan", false));
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    @Test
    public void permissionButtonGoesOnWhenNothingIsLeftToAsk() {
        // With consent already stored, no dialog appears; the test expects button_open to request
        // nothing and go straight to MainActivity.
        PrefUtils.putBoolean(app, "isShowXieYi", true);
        HomeTest.grantAll(app);
        splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
        splash.findViewById(R.id.button_open).performClick();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertTrue(PrefUtils.getBoolean(app, "isShouQuan", false));
        assertEquals(MainActivity.class.getName(), started(splash));
    }

    @Test
    public void laterStartsStoreTheServerSwitch() throws Exception {
        PrefUtils.putBoolean(app, "isShowXieYi", true);
        PrefUtils.putBoolean(app, "isShouQuan", true);
        BackendStub stub = new BackendStub("stubs/server/backend.properties");
        try {
            stub.settings.setProperty("pingtai", "other_0,market_1");
            splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
            // The flag is still unset on this start and the bottom box stays hidden; the backend's
            // answer arrives later and sets isShowGuangGao to true.
            assertEquals(View.GONE, splash.findViewById(R.id.bottom_box).getVisibility());
            assertTrue(waitFor(10000, () -> PrefUtils.getBoolean(app, "isShowGuangGao", false)));

            // The next start shows the bottom box and the main screen its bottom bar; its answer is
            // malformed (no number) and leaves the stored value as it was.
            stub.settings.setProperty("pingtai", "market");
            splash = Robolectric.buildActivity(splashActivity.class).setup().get();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.bottom_box).getVisibility());
            Intent main = shadowOf(splash).getNextStartedActivity();
            MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            assertEquals(View.VISIBLE, home.findViewById(R.id.nav_view).getVisibility());
            ((BottomNavigationView) home.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
            idle();
            assertNotNull(home.findViewById(R.id.jf_rw));
            // Requires the flag to stay true for the full 1.5 s, showing the malformed answer left
            // it unchanged.
            assertFalse(waitFor(1500, () -> !PrefUtils.getBoolean(app, "isShowGuangGao", true)));

            stub.settings.setProperty("pingtai", "market_0");
            // This start only fetches the new setting; the activity itself is not inspected.
            Robolectric.buildActivity(splashActivity.class).setup();
            assertTrue(waitFor(10000, () -> !PrefUtils.getBoolean(app, "isShowGuangGao", true)));
        } finally {
            // Runs even when an assertion fails, so the stub's port is released for later tests.
            stub.stop();
        }
    }
}
