package ixvalor.listener;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jalbero.clean.R;
import com.jalbero.clean.activity.JunkCleanActivity;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import ixvalor.model.JunkFile;
import ixvalor.model.JunkGroup;
import ixvalor.model.JunkItem;
import ixvalor.sort.GroupSizeComparator;
import ixvalor.util2.FileDeleter;

/**
 * Fills group 3 with the residue of uninstalled apps: the folders under Android/data and
 * Android/obb whose package is not installed, one checked item per package with a child per
 * folder. Then marks its scan done and calls checkScanFinished.
 */
public class ResidualScanTask implements Runnable {
    public final JunkCleanActivity activity;

    public ResidualScanTask(JunkCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        File root = Environment.getExternalStorageDirectory();
        PackageManager pm = activity.getPackageManager();
        JunkGroup group = activity.junkAdapter.groups.get(3);
        HashMap<String, JunkItem> packageToItem = new HashMap<>();
        for (String parent : new String[]{"Android/data", "Android/obb"}) {
            File[] folders = new File(root, parent).listFiles();
            if (folders == null) continue;
            for (File folder : folders) {
                if (activity.stopRequested) break;
                String packageName = folder.getName();
                if (!folder.isDirectory() || isInstalled(pm, packageName)) continue;
                long size = FileDeleter.getFileSize(folder);
                if (size <= 0) continue;
                JunkFile file = new JunkFile();
                file.fileName = parent + "/" + packageName;
                file.paths.add(folder.getAbsolutePath());
                file.size = size;
                file.selected = true;
                JunkItem item = packageToItem.get(packageName);
                if (item == null) {
                    item = new JunkItem();
                    item.name = packageName;
                    item.checked = true;
                    item.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.clean_junk_residual);
                    packageToItem.put(packageName, item);
                    group.items.add(item);
                }
                item.children.add(file);
                item.size += size;
                activity.junkSize += size;
                activity.updateSizeText();
            }
        }
        Collections.sort(group.items, new GroupSizeComparator());
        long total = 0;
        for (JunkItem item : group.items) {
            total += item.size;
        }
        group.scannedSize = total;
        group.size = total;
        JunkCleanActivity.setApkScanDone(activity, true);
        JunkCleanActivity.checkScanFinished(activity);
    }

    private static boolean isInstalled(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
