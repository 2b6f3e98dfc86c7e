package ixvalor.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a junk group: either one file entry (file) or several (children).
 */
public class JunkItem {
    public String name;
    public String desc;
    public Bitmap icon;
    public long size;
    public boolean checked;
    public JunkFile file;
    public List<JunkFile> children = new ArrayList<>();
}
