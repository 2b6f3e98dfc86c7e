package ixvalor.model;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the four junk groups. expanded is the group checkbox; it starts checked because every
 * scanned item starts checked. selected tells whether the item list is open.
 */
public class JunkGroup {
    public int index;
    public String title;
    public List<JunkItem> items = new ArrayList<>();
    public long size;
    public long timestamp;
    public boolean expanded = true;
    public boolean selected;
    public BaseAdapter callback;
}
