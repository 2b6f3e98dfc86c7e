/*
 * Holder of a title, a long id and a list of wordInfo string values.
 */
package com.elrifen.wifi.data;

import java.util.List;

public class XieYiData {
    public String title;
    public long id;
    public List<wordInfo> list;
    public class wordInfo{
        public String value;
    }
}
