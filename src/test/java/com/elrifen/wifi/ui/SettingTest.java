/*
 * Drives the settings page, feedback form, repair page and floating ball the way a user reaches
 * them from MainActivity. Robolectric records each started activity or service instead of running
 * it, and the helpers consume those queues, so a page opened by a click must be built explicitly
 * from its recorded intent. The same queues are shared across steps, so each check drains them in
 * order and an earlier step's leftover intents can be skipped by a later search. One test runs
 * against a BackendStub and waits on real time for the form's network reply.
 */
package com.elrifen.wifi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrifen.wifi.MainActivity;
import com.elrifen.wifi.R;
import com.elrifen.wifi.server.FloatingService;
import com.elrifen.wifi.server.NotServer;
import com.elrifen.wifi.utils.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import speednet.BackendStub;

/** Settings, feedback, floating-ball repair and the floating ball, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The application whose shadow holds the queues of started activities and services read by
     * every helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Takes started activities until one of class c, and builds it from its intent. */
    private <T extends Activity> T open(Class<T> c) {
        // Each intent taken from the queue is gone even if it does not match, so earlier unrelated
        // starts are discarded on the way to class c.
        for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Implicit intents, such as the overlay settings page, have no component and are
            // skipped.
            if (it.getComponent() != null && it.getComponent().getClassName().equals(c.getName())) {
                return Robolectric.buildActivity(c, it).setup().get();
            }
        }
        throw new AssertionError(c + " not started");
    }

    /** Clicks the home screen's button and opens the page it starts. */
    private <T extends Activity> T fromHome(int button, Class<T> c) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during MainActivity's setup run before the click, so the button's
        // handler sees a fully started screen.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(button).performClick();
        return open(c);
    }

    /** Takes started (or stopped) services until one of class c. */
    private boolean service(boolean started, Class<?> c) {
        // Reads the started or the stopped services queue depending on the flag; like open, it
        // discards the non-matching intents it passes.
        for (Intent it; (it = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            // Assumes every recorded service intent names a component; an implicit one would throw
            // NullPointerException here.
            if (it.getComponent().getClassName().equals(c.getName())) return true;
        }
        return false;
    }

    /** The overlay page opened for a result comes back with the permission granted. */
    private void grantOverlayFrom(Activity page) {
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Nothing starts the ball before the user returns from the permission page.
        assertFalse(service(true, FloatingService.class));
        ShadowSettings.setCanDrawOverlays(true);
        // The page answers RESULT_CANCELED as the overlay screen does, so the service start
        // asserted next shows the page rechecks the permission itself instead of trusting the
        // result code.
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(service(true, FloatingService.class));
    }

    @Test
    public void switchesKeepStateStartStopServicesAndRowsOpenPages() {
        // The key is stored off before the page opens, so the notification switch must start
        // unchecked.
        PrefUtils.putBoolean(app, "isShowTongZhi", false);
        setting page = fromHome(R.id.to_setting, setting.class);
        CompoundButton tz = page.findViewById(R.id.setting_tz), qiu = page.findViewById(R.id.setting_qiu);
        assertFalse(tz.isChecked());
        assertFalse(qiu.isChecked());

        tz.performClick();
        // Checking the notification switch starts NotServer, and unchecking it below stops it.
        assertTrue(service(true, NotServer.class));
        tz.performClick();
        assertTrue(service(false, NotServer.class));

        // The first check of the ball switch has no overlay permission yet, so it opens the
        // permission page instead of starting the service.
        qiu.performClick();
        grantOverlayFrom(page);
        qiu.performClick();
        assertTrue(service(false, FloatingService.class));
        // With the permission now granted, checking again starts FloatingService directly without
        // another permission page.
        qiu.performClick();
        assertTrue(service(true, FloatingService.class));

        // The next start brings the ball back; the next visit shows the chosen states.
        page = fromHome(R.id.to_setting, setting.class);
        // Opening MainActivity again restarts the ball because its switch was left on.
        assertTrue(service(true, FloatingService.class));
        assertFalse(((CompoundButton) page.findViewById(R.id.setting_tz)).isChecked());
        assertTrue(((CompoundButton) page.findViewById(R.id.setting_qiu)).isChecked());

        // Both agreement rows open the same xieyiBox page; the titles pair with the rows by index.
        int[] rows = {R.id.fuwu, R.id.yinshi};
        String[] names = {"服务协议", "隐私保护协议"};
        for (int i = 0; i < 2; i++) {
            page.findViewById(rows[i]).performClick();
            xieyiBox box = open(xieyiBox.class);
            assertEquals(names[i], ((TextView) box.findViewById(R.id.xieyi_box_title)).getText().toString());
        }
        page.findViewById(R.id.yijian).performClick();
        open(Feedback.class);
    }

    @Test
    public void feedbackChecksInputThenReachesTheBackend() throws Exception {
        // The file is deleted first so the final line-by-line comparison sees only this run's
        // submission.
        File stored = new File("target/feedback-settingtest.txt");
        stored.delete();
        // Set before the stub is built; the stub writes submissions to this path, as the final
        // read of the file checks.
        System.setProperty("backend.feedbackFile", stored.getPath());
        BackendStub stub = new BackendStub("stubs/server/backend.properties");
        try {
            setting page = fromHome(R.id.to_setting, setting.class);
            page.findViewById(R.id.yijian).performClick();
            Feedback form = open(Feedback.class);
            TextView phone = form.findViewById(R.id.feedback_phone), word = form.findViewById(R.id.feedback_word);
            TextView count = form.findViewById(R.id.feedback_count);
            // Each row is phone, opinion and expected toast: a number starting 120 is refused, and
            // both an empty opinion and a 300-character one are refused.
            String[][] bad = {{"12012345678", "很好", "请输入正确的手机号"}, {"13812345678", "", "请输入您的宝贵意见"},
                    {"13812345678", String.join("", Collections.nCopies(300, "好")), "请输入您的宝贵意见"}};
            for (String[] b : bad) {
                phone.setText(b[0]);
                word.setText(b[1]);
                form.findViewById(R.id.feedback_suer).performClick();
                assertEquals(b[2], ShadowToast.getTextOfLatestToast());
            }
            // The counter follows the last text set, the 300-character opinion, even though
            // submitting it was refused.
            assertEquals("300/300", count.getText().toString());

            phone.setText("13812345678");
            word.setText("很好用");
            assertEquals("3/300", count.getText().toString());
            form.findViewById(R.id.feedback_suer).performClick();
            // Submission finishes on another thread, so this polls for up to 10 s of real time,
            // idling the looper every 20 ms until the cleared phone field shows success.
            for (long end = System.currentTimeMillis() + 10000; phone.length() > 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("", phone.getText().toString());
            assertEquals("", word.getText().toString());
            assertEquals("提交成功，感谢您的宝贵意见，我们客服会第一时间联系您", ShadowToast.getTextOfLatestToast());
            // The stored record is phone, a tab, 1, a tab, and the opinion prefixed with wifi_.
            assertEquals(Collections.singletonList("13812345678\t1\twifi_很好用"), Files.readAllLines(stored.toPath()));
        } finally {
            // Stopping the stub and clearing the property in finally keeps a failed run from
            // leaving the port or path to later tests.
            stub.stop();
            System.clearProperty("backend.feedbackFile");
        }
    }

    @Test
    public void repairGrantsOverlayAndTheBallShowsMemoryOpensMainAndGoes() {
        HomeErr repair = fromHome(R.id.to_err, HomeErr.class);
        // The repair button asks for the overlay permission the same way the settings switch does.
        repair.findViewById(R.id.err_xiufu_qiu).performClick();
        grantOverlayFrom(repair);

        // Robolectric only records the service start, so the service is created here to put its
        // view on screen.
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create();
        TextView ball = null;
        // The last TextView among all window views is taken as the ball; other windows such as the
        // activity's are not TextViews.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v instanceof TextView) ball = (TextView) v;
        }
        // The ball shows a 1 to 3 digit percentage such as 42%.
        assertTrue(ball.getText().toString().matches("\\d{1,3}%"));
        ball.performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The start comes from a service, not an activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service.destroy();
        // Destroying the service must remove the ball's window view.
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(ball));
    }
}
