package ixvalor.sort;

import java.util.Comparator;

import ixvalor.model.JunkFile;

/**
 * Largest file first.
 */
public class ChildSizeComparator implements Comparator<JunkFile> {
    @Override
    public int compare(JunkFile a, JunkFile b) {
        return Long.compare(b.size, a.size);
    }
}
