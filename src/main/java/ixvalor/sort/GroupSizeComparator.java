package ixvalor.sort;

import java.util.Comparator;

import ixvalor.model.JunkItem;

/**
 * Largest item first.
 */
public class GroupSizeComparator implements Comparator<JunkItem> {
    @Override
    public int compare(JunkItem a, JunkItem b) {
        return Long.compare(b.size, a.size);
    }
}
