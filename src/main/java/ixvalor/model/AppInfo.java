package ixvalor.model;

/**
 * A row of the appCache rules.
 */
public class AppInfo {
    public String path;
    public String packageName;
    public String typeDesc;
}
