package ixvalor.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One cleanable entry: the paths it deletes and their total size.
 */
public class JunkFile {
    public String fileName;
    public String appLabel;
    public String packageName;
    public String type;
    public List<String> paths = new ArrayList<>();
    public long size;
    public boolean selected;
}
