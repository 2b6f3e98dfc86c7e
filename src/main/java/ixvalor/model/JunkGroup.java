package ixvalor.model;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the four junk groups. checked is the group checkbox; it starts checked because every
 * scanned item starts checked. expanded tells whether the item list is open. scannedSize is what
 * the scan found, size the selected part of it.
 */
public class JunkGroup {
    public int iconRes;
    public String title;
    public List<JunkItem> items = new ArrayList<>();
    public long size;
    public long scannedSize;
    public boolean checked = true;
    public boolean expanded;
    public BaseAdapter callback;
}
