/*
 * Keeps one process-wide instance that caches the relative scan path lists, which callers fill
 * lazily, plus a map of app cache values. The static resolveWildcardPaths expands a single pattern
 * against a storage root. It lists the directory that comes before the <<< marker and matches each
 * child name against the regex after it. Only expansions that exist on disk are kept.
 */
package ixvalor.cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ixvalor.model.NamedValue;

/**
 * 扫描路径缓存（单例）。
 *
 * <p>保存广告缓存路径 ({@code adPaths}) 和安装包扫描路径 ({@code junkPaths})，
 * 并提供通配符路径解析。
 */
public class CacheManager {

    public Context context;

    public static CacheManager instance;

    public ConcurrentHashMap<String, NamedValue> appCaches = new ConcurrentHashMap<>();

    /**
     * 广告缓存路径
     */
    public List<String> adPaths = new ArrayList<>();

    /**
     * 安装包扫描路径
     */
    public List<String> junkPaths = new ArrayList<>();


    public CacheManager(Context context) {
        this.context = context;
    }

    /**
     * The first call's context is kept; later calls return the same instance and ignore their
     * argument, and synchronization makes the null check and creation atomic.
     */
    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        }
        return instance;
    }

    /**
     * 解析通配符路径模式，匹配子目录并返回实际存在的路径（绝对路径）列表。
     * <p>通配符格式：使用 {@code <<<} 作为占位符，后接用于匹配目录名的正则表达式。
     * <p>例如：{@code /Android/data/<<<(.*)/cache/} 会匹配 {@code /Android/data/something/cache/}。
     */
    public static List<String> resolveWildcardPaths(String storagePath, String pathPattern) {
        ArrayList<String> paths = new ArrayList<>();
        if (!pathPattern.contains("<<<")) {
            return paths;
        }

        // Example: for /Android/data/<<<(.*)/cache/ the parent is /Android/data/ and the regex is
        // the text up to the next slash, (.*), so a child named com.example yields
        // /Android/data/com.example/cache/, kept only if that path exists.
        String parentDirStr = pathPattern.substring(0, pathPattern.indexOf("<<<"));
        String childStr = pathPattern.substring(pathPattern.indexOf("<<<") + 3, pathPattern.length());
        if (childStr.indexOf("/") > 0) {
            childStr = childStr.substring(0, childStr.indexOf("/"));
        }

        if (new File(storagePath, parentDirStr).exists()) {
            File[] children = new File(storagePath, parentDirStr).listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    try {
                        // A child whose match or lookup throws, such as on an invalid regex, is
                        // logged and skipped, so the remaining children are still tried.
                        if (child.getName().matches(childStr)) {
                            String realPath = pathPattern.replace("<<<" + childStr, child.getName());
                            if (new File(storagePath, realPath).exists()) {
                                paths.add(new File(storagePath, realPath).getAbsolutePath());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return paths;
    }
}
