/*
 * Checks the clean module's size formatting, recursive file measuring and deleting, and the
 * residual scan that finds folders left by uninstalled packages. Files are written with
 * PhoneCleanTest.write under the test's storage, and the scan runs synchronously on a
 * JunkCleanActivity that has only been created, whose adapter groups receive the results.
 */
package com.jalbero.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.jalbero.clean.activity.JunkCleanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ixvalor.listener.ResidualScanTask;
import ixvalor.model.JunkGroup;
import ixvalor.model.JunkItem;
import ixvalor.util.GarbageDbUtils;
import ixvalor.util2.FileDeleter;

@RunWith(RobolectricTestRunner.class)
public class CleanRulesTest {

    @Test
    public void formatSize_unitBoundaries() {
        // Sizes below 1024 stay in bytes with no decimal.
        assertEquals("0##B", GarbageDbUtils.formatSizeMarked(0));
        assertEquals("1023##B", GarbageDbUtils.formatSizeMarked(1023));
        assertEquals("1.0##KB", GarbageDbUtils.formatSizeMarked(1024));
        // 1 048 575 bytes is 1023.999 KB, shown as 1023.9, so the digit is cut off rather than
        // rounded.
        assertEquals("1023.9##KB", GarbageDbUtils.formatSizeMarked(1024 * 1024 - 1));
        assertEquals("1.0##MB", GarbageDbUtils.formatSizeMarked(1024 * 1024));
        assertEquals("1.0##GB", GarbageDbUtils.formatSizeMarked(1L << 30));
        // GB is the largest unit: 2^41 bytes is shown as 2048.0 GB.
        assertEquals("2048.0##GB", GarbageDbUtils.formatSizeMarked(1L << 41));
        // The plain form uses a space instead of the marker: 1536 / 1024 = 1.5 KB.
        assertEquals("1.5 KB", GarbageDbUtils.formatSize(1536));
    }

    @Test
    public void fileDeleter_measuresAndDeletesFoldersAndFiles() throws Exception {
        File a = PhoneCleanTest.write("junk/a.bin", 10);
        File b = PhoneCleanTest.write("junk/sub/b.bin", 20);
        File keep = PhoneCleanTest.write("keep.bin", 5);
        File junk = a.getParentFile();
        // A folder's size is the sum of all files beneath it: 10 + 20 = 30.
        assertEquals(30, FileDeleter.getFileSize(junk));
        assertEquals(5, FileDeleter.getFileSize(keep));

        // Deleting one file leaves its siblings and parent folders in place.
        FileDeleter.delete(b.getPath());
        assertFalse(b.exists());
        assertTrue(a.exists());
        // Deleting a folder removes it with everything inside, but nothing outside it.
        FileDeleter.delete(junk.getPath());
        assertFalse(junk.exists());
        assertTrue(keep.exists());
    }

    @Test
    public void residualScan_takesOnlyFoldersOfUninstalledPackages() throws Exception {
        JunkCleanActivity a = Robolectric.buildActivity(JunkCleanActivity.class).create().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.app";
        // An installed package whose data folder must not be reported, like the app's own package
        // below.
        shadowOf(a.getPackageManager()).installPackage(installed);
        PhoneCleanTest.write("Android/data/com.installed.app/cache/c", 70);
        PhoneCleanTest.write("Android/data/" + a.getPackageName() + "/cache/c", 60);
        PhoneCleanTest.write("Android/data/com.gone.app/cache/c", 30);
        // The gone package has data (30) and obb (40) entries, which together make one 70-byte
        // item with two children.
        PhoneCleanTest.write("Android/obb/com.gone.app/main.obb", 40);
        PhoneCleanTest.write("Android/data/com.small.gone/c", 10);
        // A loose file directly under Android/data is not a package folder.
        PhoneCleanTest.write("Android/data/loose-file", 90);
        // Writes a file and deletes it again, leaving an empty folder for a gone package.
        new File(PhoneCleanTest.write("Android/data/com.empty.gone/x", 1).getPath()).delete();

        new ResidualScanTask(a).run();

        // Residual results go to the adapter's group at index 3.
        JunkGroup group = a.junkAdapter.groups.get(3);
        assertEquals(2, group.items.size());
        JunkItem gone = group.items.get(0);
        assertEquals("com.gone.app", gone.name);
        assertEquals(70, gone.size);
        assertEquals(2, gone.children.size());
        assertTrue(gone.checked && gone.children.get(0).selected);
        assertEquals("com.small.gone", group.items.get(1).name);
        // The group's size is 70 + 10 = 80; the empty folder and the loose file add nothing.
        assertEquals(80, group.size);
        assertEquals(80, group.scannedSize);
        assertTrue(a.apkScanDone);
    }
}
