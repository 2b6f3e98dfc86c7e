/*
 * Checks that the manifest's launcher entry resolves to splashActivity and that starting it shows
 * the consent dialog, then draws both into a PNG. The launcher activity is found through the
 * package manager rather than named directly, so a manifest change that moves the launcher fails
 * the first assertion. The screen is composed by hand: the activity's window is drawn, a dark
 * scrim goes over it, and the dialog's window is drawn centred on top.
 */
package com.elrifen.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the manifest's launcher activity as a new user sees it, drawn to
 * target/screens/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreenTest {

    @Test
    public void launcherShowsSplashWithConsentDialog() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first resolved activity and throws IndexOutOfBoundsException if the
        // manifest declares no launcher for this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        // asSubclass throws ClassCastException if the launcher class is not an Activity, so the
        // cast fails before buildActivity.
        Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        assertEquals(splashActivity.class, start);

        Activity activity = Robolectric.buildActivity(start).setup().get();
        // Runs the main looper's queued work so that a dialog posted during setup is shown before
        // getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        View screen = activity.getWindow().getDecorView();
        View dialog = consent.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; under the w360dp-h640dp-xhdpi
        // qualifiers (2 px per dp) that is the full screen in pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // Alpha 0x99 is 153 of 255, about 60% black, laid over the whole activity as the dim
        // behind the dialog.
        canvas.drawARGB(0x99, 0, 0, 0);
        // Centres the dialog on both axes; for example a 720 px screen and a 600 px wide dialog
        // give an x offset of (720 - 600) / 2 = 60.
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        File png = new File("target/screens/launcher.png");
        // Creates target/screens if needed; the boolean result is ignored, and an existing folder
        // is fine.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect; compress returns false if
            // writing fails, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
