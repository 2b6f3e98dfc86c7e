/*
 * Reports device memory. getRomAvailableSize asks ActivityManager for available memory in bytes,
 * and getRomTotalSize parses the MemTotal line of /proc/meminfo, which the kernel gives in kB.
 */
package com.elrifen.wifi.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class RAMiNFO {
    /**
     * 返回当前可用内存大小
     *
     */
    public static long getRomAvailableSize(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return outInfo.availMem;
    }

    public static long getRomTotalSize() {
        long total = 0;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 2 * 1024);
            String readLine = reader.readLine();
            // Only the first line is read, which is where the kernel puts MemTotal, e.g.
            // "MemTotal:  3809852 kB" yields 3809852.
            readLine = readLine.substring(readLine.indexOf("MemTotal:"));
            // 得到大的字符串里面只有数字的，原理就是把除了数字的东西替换成空串，这样就得到了数字
            readLine = readLine.replaceAll("\\D+", "");
            total = Integer.parseInt(readLine);
            reader.close();
        } catch (IOException e) {

        }

        // Stays 0 if reading the file throws an IOException.
        return total;
    }
}
