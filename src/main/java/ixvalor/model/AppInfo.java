package ixvalor.model;

/**
 * A row of the appCache rules.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String iconPath;
}
