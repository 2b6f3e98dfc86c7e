/*
 * Scans external storage for junk and fills the activity's adapter groups in a fixed order. First
 * come fixed cache paths, then per-app cache rules from the garbage database matched against
 * installed packages, then install packages from configured and fixed folders. Each entry found
 * adds its size to activity.junkSize and refreshes the size text at once, so the shown total grows
 * during the scan. Path lists are loaded lazily into the shared CacheManager under its lock, and
 * database reads lock GarbageDbUtils.class. Setting activity.stopRequested cuts short only the
 * installed-package loop, and at the end the activity is flagged done and asked to check whether
 * scanning has finished.
 */
package ixvalor.listener;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalbero.clean.R;
import com.jalbero.clean.activity.JunkCleanActivity;
import com.jalbero.clean.encryp.AesUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ixvalor.cache.CacheManager;
import ixvalor.crypto.AesDecryptor;
import ixvalor.model.AppInfo;
import ixvalor.model.JunkFile;
import ixvalor.model.JunkGroup;
import ixvalor.model.JunkItem;
import ixvalor.sort.GroupSizeComparator;
import ixvalor.util.GarbageDbUtils;
import ixvalor.util2.FileDeleter;

/**
 * 垃圾扫描任务。
 * <p>依次填充三个扫描组：
 * <ol>
 *   <li>第 0 组：广告文件缓存和相册缩略图缓存。</li>
 *   <li>第 1 组：已安装应用的缓存，路径规则来自 appCache 数据库（路径加密存储），按应用归组。</li>
 *   <li>第 2 组：安装包文件，解析 APK 获取图标、名称，并判断是否已安装/新版本。</li>
 * </ol>
 */
public class JunkScanTask implements Runnable {
    public final JunkCleanActivity activity;

    public JunkScanTask(JunkCleanActivity activity) {
        this.activity = activity;
    }

    /**
     * Fills adapter groups 0, 1 and 2 by index, so the adapter must already hold at least three
     * groups. Each group's size and scannedSize both end as the sum of its item sizes.
     */
    @Override
    public void run() {
        // Every relative rule path below is resolved against this external storage root.
        String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        ArrayList<JunkFile> cacheFiles = new ArrayList<>();
        CacheManager cacheManager = CacheManager.getInstance(activity.context);
        List<String> adPaths;
        // The list is loaded only while it is empty and is then reused by later scans; if loading
        // throws, the existing list is kept. The reference is taken under the lock and iterated
        // after it.
        synchronized (cacheManager) {
            if (cacheManager.adPaths == null || cacheManager.adPaths.size() <= 0) {
                try {
                    cacheManager.adPaths = GarbageDbUtils.loadAdPaths(cacheManager.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            adPaths = cacheManager.adPaths;
        }

        // All ad cache paths that exist with a positive size are merged into one entry, which is
        // kept only when the combined size is positive. Example: paths of 4096 and 0 bytes give
        // one entry holding a single path with size 4096.
        JunkFile adCacheFile = new JunkFile();
        adCacheFile.fileName = "\u5e7f\u544a\u6587\u4ef6\u7f13\u5b58";
        adCacheFile.selected = true;
        for (int i = 0; i < adPaths.size(); i++) {
            File f = new File(sdRoot, adPaths.get(i));
            if (f.exists()) {
                long size = FileDeleter.getFileSize(f);
                if (size > 0) {
                    adCacheFile.paths.add(f.getAbsolutePath());
                    adCacheFile.size += size;
                }
            }
        }
        if (adCacheFile.size > 0) {
            cacheFiles.add(adCacheFile);
        }
        JunkFile thumbnailFile = new JunkFile();
        thumbnailFile.fileName = "\u76f8\u518c\u7f29\u7565\u56fe\u7f13\u5b58";
        thumbnailFile.selected = true;
        // The thumbnail directory is a single fixed path, added only if it exists and its size is
        // positive.
        File f = new File(sdRoot, "/DCIM/.thumbnails/");
        if (f.exists()) {
            long size = FileDeleter.getFileSize(f);
            if (size > 0) {
                thumbnailFile.paths.add(f.getAbsolutePath());
                thumbnailFile.size += size;
                cacheFiles.add(thumbnailFile);
            }
        }
        JunkGroup systemTempGroup = activity.junkAdapter.groups.get(0);
        // Each entry becomes a checked item with the same system-file icon, and junkSize grows per
        // item so the displayed total rises while scanning.
        for (JunkFile curFile : cacheFiles) {
            activity.junkSize += curFile.size;
            activity.updateSizeText();
            JunkItem systemTempItem = new JunkItem();
            systemTempItem.name = curFile.fileName;
            systemTempItem.size = curFile.size;
            systemTempItem.checked = true;
            systemTempItem.file = curFile;
            systemTempItem.icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.clean_system_file);
            systemTempGroup.items.add(systemTempItem);
        }
        Collections.sort(systemTempGroup.items, new GroupSizeComparator());
        // The group total is recomputed after sorting from every item in the group, so it also
        // counts any items the group already held.
        long totalSize = 0;
        for (JunkItem item : systemTempGroup.items) {
            totalSize += item.size;
        }
        systemTempGroup.scannedSize = totalSize;
        systemTempGroup.size = totalSize;

        ArrayList<JunkFile> appCacheFiles = new ArrayList<>();

        HashMap<String, List<AppInfo>> cacheData;
        // Locking GarbageDbUtils.class serializes this database read with any other block that
        // locks the same class object.
        synchronized (GarbageDbUtils.class) {
            cacheData = new HashMap<>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Only SQLException is caught, leaving cacheData with the rows read so far; the
            // finally block closes the cursor and database on every exit.
            try {
                // This key decrypts each row's path column below.
                String key = AesUtils.getKey(activity.context, "");
                db = GarbageDbUtils.openGarbageDb(activity.context);
                cursor = db.rawQuery("select * from appCache", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        AppInfo appInfo = new AppInfo();
                        String packagename = cursor.getString(cursor.getColumnIndex("packageName"));
                        String typeDesc = cursor.getString(cursor.getColumnIndex("typeDesc"));
                        // typeDesc later becomes the entry name; path is the decrypted path rule.
                        appInfo.typeDesc = typeDesc;
                        appInfo.packageName = packagename;
                        String path = cursor.getString(cursor.getColumnIndex("path"));
                        // Rows with an empty path are dropped, and the rest are grouped per
                        // packageName in row order, so duplicate rows become separate rules.
                        if (!TextUtils.isEmpty(path)) {
                            appInfo.path = AesDecryptor.decrypt(key, path);
                            if (cacheData.get(appInfo.packageName) != null) {
                                List<AppInfo> appInfoList = cacheData.get(appInfo.packageName);
                                appInfoList.add(appInfo);
                            } else {
                                List<AppInfo> appInfoList = new ArrayList<>();
                                appInfoList.add(appInfo);
                                cacheData.put(appInfo.packageName, appInfoList);
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
        PackageManager packageManager = activity.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);

        if (packages.size() > 0) {
            // stopRequested is read before each package, so a stop ends this loop while the
            // grouping and install package phases below still run.
            for (int i = 0; i < packages.size() && !activity.stopRequested; i++) {
                PackageInfo p = packages.get(i);
                ApplicationInfo application;
                // The scanner's own package and packages without a sourceDir are skipped.
                if (p != null && (application = p.applicationInfo) != null && !application.packageName.equals(activity.getPackageName()) && application.sourceDir != null) {
                    // Packages with no rules in cacheData are skipped.
                    int flags = application.flags;
                    // Example: a plain user app has FLAG_SYSTEM clear and passes, while a
                    // preinstalled app passes only when FLAG_UPDATED_SYSTEM_APP is set; either way
                    // it also needs at least one rule.
                    List<AppInfo> cachePathList;
                    // 只处理用户应用和已更新的系统应用
                    if (((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (flags & ApplicationInfo.FLAG_SYSTEM) == 0) && (cachePathList = cacheData.get(application.packageName)) != null && cachePathList.size() > 0) {
                        int j = 0;
                        while (j < cachePathList.size()) {
                            AppInfo cachePath = cachePathList.get(j);
                            // A wildcard rule may expand to several existing folders; their sizes
                            // are summed into one entry holding all the paths, and the entry is
                            // dropped if the sum is zero.
                            if (cachePath.path.contains("<<<")) {
                                List<String> realPaths = CacheManager.resolveWildcardPaths(sdRoot, cachePath.path);
                                if (realPaths.size() > 0) {
                                    long ruleSize = 0;
                                    for (String realPath : realPaths) {
                                        ruleSize += FileDeleter.getFileSize(new File(realPath));
                                    }
                                    if (ruleSize > 0) {
                                        JunkFile junkFile = new JunkFile();
                                        // fileName holds the rule's typeDesc; packageName groups
                                        // the entries.
                                        junkFile.fileName = cachePath.typeDesc;
                                        junkFile.paths.addAll(realPaths);
                                        // loadLabel runs for each entry, so a package with several
                                        // matching rules looks up its label once per rule.
                                        junkFile.appLabel = application.loadLabel(packageManager).toString();
                                        junkFile.packageName = application.packageName;
                                        junkFile.size = ruleSize;
                                        appCacheFiles.add(junkFile);
                                    }
                                }
                            } else {
                                // A plain rule names one path under sdRoot and yields an entry
                                // only when that path exists with a positive size.
                                File cacheFile = new File(sdRoot, cachePath.path);
                                if (cacheFile.exists()) {
                                    long size = FileDeleter.getFileSize(cacheFile);
                                    if (size > 0) {
                                        JunkFile junkFile = new JunkFile();
                                        junkFile.fileName = cachePath.typeDesc;
                                        junkFile.paths.add(cacheFile.getAbsolutePath());
                                        junkFile.appLabel = application.loadLabel(packageManager).toString();
                                        junkFile.packageName = application.packageName;
                                        junkFile.size = size;
                                        appCacheFiles.add(junkFile);
                                    }
                                }
                            }
                            j++;
                        }
                    }
                }
            }
        }

        JunkGroup appCacheGroup = activity.junkAdapter.groups.get(1);
        // Entries are merged into one parent item per package name. The parent's size is the
        // sum of its children.
        HashMap<String, JunkItem> nameToItem = new HashMap<>();
        // Example: one package with rule entries of 300 and 700 bytes ends up as one parent item
        // of size 1000 with two children, the parent being created on the first entry.
        for (JunkFile item : appCacheFiles) {
            activity.junkSize += item.size;
            activity.updateSizeText();
            JunkItem jItem = nameToItem.get(item.packageName);
            if (jItem == null) {
                JunkItem groupItem = new JunkItem();
                groupItem.children = new ArrayList<>();
                groupItem.name = item.appLabel;
                String packageName = item.packageName;
                Drawable appIcon = null;
                PackageManager pm = activity.context.getPackageManager();
                try {
                    // If the package cannot be found, its icon stays null and is passed to
                    // drawableToBitmap as it is.
                    appIcon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                groupItem.icon = GarbageDbUtils.drawableToBitmap(appIcon);
                groupItem.checked = true;
                nameToItem.put(item.packageName, groupItem);
                appCacheGroup.items.add(groupItem);
                jItem = groupItem;
            }
            jItem.children.add(item);
            jItem.size += item.size;
        }
        // Parents are sorted and totalled the same way as group 0.
        Collections.sort(appCacheGroup.items, new GroupSizeComparator());
        long appSize = 0;
        for (JunkItem item : appCacheGroup.items) {
            appSize += item.size;
        }
        appCacheGroup.scannedSize = appSize;
        appCacheGroup.size = appSize;

        ArrayList<JunkFile> apkFileList = new ArrayList<>();
        List<String> apkDirs;
        // Install package folders are loaded and reused under the same rules as the ad paths
        // above.
        synchronized (cacheManager) {
            if (cacheManager.junkPaths == null || cacheManager.junkPaths.size() <= 0) {
                try {
                    cacheManager.junkPaths = GarbageDbUtils.loadApkPaths(cacheManager.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            apkDirs = cacheManager.junkPaths;
        }
        // collectApkFiles appends to apkFileList for each configured folder resolved under sdRoot.
        for (int i = 0; i < apkDirs.size(); i++) {
            String apkPath = apkDirs.get(i);
            File apkDir = new File(sdRoot, apkPath);
            activity.collectApkFiles(apkFileList, apkDir);
        }

        // These fixed patterns reach per-app download and cache folders; each expands through
        // resolveWildcardPaths, so only folders that exist are searched, and their paths arrive
        // already absolute.
        List<String> autoCachePaths = new ArrayList<>();
        autoCachePaths.add("/Android/data/<<<(.*)/cache/com_qq_e_download/apk/");
        autoCachePaths.add("/Android/data/<<<(.*)/cache/apks/");
        autoCachePaths.add("/Android/data/<<<(.*)/cache/apk/");
        autoCachePaths.add("/Android/data/<<<(.*)/files/Download/");
        autoCachePaths.add("/Android/data/<<<(.*)/files/ksadsdk/Download");
        autoCachePaths.add("/Android/data/<<<(.*)/files/apks/");
        autoCachePaths.add("/Android/data/<<<(.*)/files/apk/");

        for (String pathPattern : autoCachePaths) {
            List<String> realPaths = CacheManager.resolveWildcardPaths(sdRoot, pathPattern);
            if (realPaths.size() > 0) {
                for (String realPath : realPaths) {
                    // realPath 已是绝对路径
                    File apkDir = new File(realPath);
                    activity.collectApkFiles(apkFileList, apkDir);
                }
            }
        }

        JunkGroup installPkgGroup = activity.junkAdapter.groups.get(2);
        // Each archive entry must carry at least one path, and the first one is the file parsed
        // for its icon, label, package name and install status.
        for (JunkFile apkFile : apkFileList) {
            activity.junkSize += apkFile.size;
            activity.updateSizeText();
            JunkItem newItem = new JunkItem();
            newItem.size = apkFile.size;
            newItem.checked = true;
            newItem.file = apkFile;
            String apkFilePath = apkFile.paths.get(0);
            File apkArchive = new File(apkFilePath);
            if (apkArchive.exists()) {
                // The parser is reached by reflection. The constructor taking the path is tried
                // before the no-argument one, and parsePackage is tried with four arguments and
                // then with two. Any failure in this block is logged and leaves the icon and name
                // unset for the fallbacks that follow.
                try {
                    // 通过隐藏的 PackageParser 解析 APK，读取图标和名称
                    Class<?> parserClass = Class.forName("android.content.pm.PackageParser");
                    Object parser;
                    try {
                        parser = parserClass.getConstructor(String.class).newInstance(apkFilePath);
                    } catch (Exception e) {
                        parser = parserClass.getConstructor().newInstance();
                    }
                    Object pkgObj;

                    if (parser != null) {
                        try {
                            DisplayMetrics metrics = new DisplayMetrics();
                            metrics.setToDefaults();
                            pkgObj = parserClass.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, Integer.TYPE).invoke(parser, new File(apkFilePath), apkFilePath, metrics, 0);
                        } catch (Exception e) {
                            pkgObj = parserClass.getDeclaredMethod("parsePackage", File.class, Integer.TYPE).invoke(parser, new File(apkFilePath), 0);
                        }

                        if (pkgObj != null) {
                            // The parsed object's applicationInfo field supplies the package name
                            // and the icon and label resource IDs.
                            Field field = pkgObj.getClass().getDeclaredField("applicationInfo");
                            if (field.get(pkgObj) != null) {
                                ApplicationInfo apkAppInfo = (ApplicationInfo) field.get(pkgObj);
                                // An AssetManager holding the archive backs a new Resources built
                                // with this app's display metrics and configuration, so that the
                                // archive's own icon and label IDs can be resolved.
                                Class<?> assetClass = Class.forName("android.content.res.AssetManager");
                                Object assetObj = assetClass.newInstance();
                                assetClass.getDeclaredMethod("addAssetPath", String.class).invoke(assetObj, apkFilePath);
                                Resources mRes = activity.context.getResources();
                                Resources newRes = Resources.class.getConstructor(assetObj.getClass(), mRes.getDisplayMetrics().getClass(), mRes.getConfiguration().getClass()).newInstance(assetObj, mRes.getDisplayMetrics(), mRes.getConfiguration());
                                if (apkAppInfo != null) {
                                    if (apkAppInfo.icon != 0) {
                                        newItem.icon = GarbageDbUtils.drawableToBitmap(newRes.getDrawable(apkAppInfo.icon));
                                    }
                                    // Without a label resource, the file name minus its last
                                    // extension is used; example: game.v2.apk becomes game.v2.
                                    if (apkAppInfo.labelRes != 0) {
                                        apkFile.fileName = (String) newRes.getText(apkAppInfo.labelRes);
                                    } else {
                                        String fileName = apkArchive.getName();
                                        apkFile.fileName = fileName.substring(0, fileName.lastIndexOf("."));
                                    }
                                    apkFile.packageName = apkAppInfo.packageName;
                                    PackageManager pm = activity.context.getPackageManager();
                                    // Only versionCode and versionName are read.
                                    PackageInfo pi = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
                                    // If the archive info cannot be read, the version code stays
                                    // 0, so an installed package is then never treated as newer.
                                    int apkVersionCode = 0;
                                    String apkVersionName = "";
                                    if (pi != null) {
                                        apkVersionCode = pi.versionCode;
                                        apkVersionName = pi.versionName;
                                    }
                                    PackageInfo installedPkg = null;
                                    try {
                                        installedPkg = pm.getPackageInfo(apkFile.packageName, 0);
                                    } catch (PackageManager.NameNotFoundException e) {
                                    }
                                    // The type comes from comparing version codes. Example:
                                    // archive 12 against installed 10 gives the first label
                                    // followed by V and the archive's versionName, and 10 against
                                    // 10 gives the second label. A package that is not installed
                                    // gets the third label.
                                    if (installedPkg != null) {
                                        if (apkVersionCode > installedPkg.versionCode) {
                                            apkFile.type = "\u65b0\u7248\u672c: V" + apkVersionName;
                                        } else {
                                            apkFile.type = "\u5df2\u5b89\u88c5";
                                        }
                                    } else {
                                        apkFile.type = "\u672a\u5b89\u88c5";
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // For the fallback icon, sourceDir and publicSourceDir must point at the archive so
            // that loadIcon reads from the uninstalled file.
            if (newItem.icon == null) {
                Drawable apkIcon = null;
                PackageManager pm = activity.context.getPackageManager();
                PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
                ApplicationInfo applicationInfo;
                if (archiveInfo != null && (applicationInfo = archiveInfo.applicationInfo) != null) {
                    applicationInfo.sourceDir = apkFilePath;
                    applicationInfo.publicSourceDir = apkFilePath;
                    apkIcon = applicationInfo.loadIcon(pm);
                }
                newItem.icon = GarbageDbUtils.drawableToBitmap(apkIcon);
            }

            // The built-in APK drawable is the last resort when both lookups yield no bitmap.
            if (newItem.icon == null) {
                newItem.icon = BitmapFactory.decodeResource(activity.context.getResources(), R.drawable.clean_icon_apk);
            }
            newItem.name = apkFile.fileName;
            newItem.desc = apkFile.type;
            // An empty or null name falls back to a fixed label.
            if (TextUtils.isEmpty(newItem.name)) {
                newItem.name = "\u635f\u574f\u7684\u5b89\u88c5\u5305";
            }
            installPkgGroup.items.add(newItem);
        }
        // Group 2 is sorted and totalled like the other groups.
        Collections.sort(installPkgGroup.items, new GroupSizeComparator());
        long installPkgSize = 0;
        for (JunkItem it : installPkgGroup.items) {
            installPkgSize += it.size;
        }
        installPkgGroup.scannedSize = installPkgSize;
        installPkgGroup.size = installPkgSize;

        // The done flag is set before the check so that checkScanFinished sees this scan as
        // complete.
        JunkCleanActivity.setSystemScanDone(activity, true);
        JunkCleanActivity.checkScanFinished(activity);
    }
}
