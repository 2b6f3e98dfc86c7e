package com.elrifen.wifi.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 创建指定大小的文件
 *
 */
public class CreateFile {

    /**
     * All three units are powers of 1024.
     */
    public enum FileUnit {
        KB, MB, GB
    }

    /**
     * Create a specified size file.
     *
     * @param path     文件的绝对路径
     * @param fileSize 需要创建的文件的大小
     * @param unit     文件大小的单位(KB, MB, GB)
     * @return true if and only if the file create success
     */
    public static boolean createFile(String path, long fileSize, FileUnit unit) {

        // 逐级贯穿，换算成字节数
        switch (unit) {
            // The cases fall through on purpose: GB multiplies by 1024 three times, MB twice and
            // KB once. For example, 2 MB becomes 2 * 1024 * 1024 = 2,097,152 bytes.
            case GB:
                fileSize *= 1024;
            case MB:
                fileSize *= 1024;
            case KB:
                fileSize *= 1024;
            default:
                break;
        }

        FileOutputStream fileOutputStream = null;
        File file = new File(path);

        try {

            if (!file.exists()) {
                file.createNewFile();
            }

            // Chunk size grows with the file: a file of 1 to 1024 bytes is written in one chunk,
            // files up to 1 MB in 1 KB chunks, files above 1 MB in 1 MB chunks, and files above
            // 10 MB in 10 MB chunks. An empty file keeps 1 KB, so no chunk is written.
            long buffer = 1024;

            if (fileSize > 0 && fileSize <= 1024) {
                buffer = fileSize;
            }
            if (fileSize > 1024 * 1024) {
                buffer = 1024 * 1024;
            }
            if (fileSize > 1024 * 1024 * 10) {
                buffer = 1024 * 1024 * 10;
            }

            // For example, 2,500,000 bytes with 1 MB chunks gives 2 full chunks and a remainder of
            // 402,848 bytes.
            long bufferNumber = fileSize / buffer;

            long leftSize = fileSize % buffer;

            // Opening without append truncates an existing file, so the result is exactly fileSize
            // zero bytes from freshly allocated buffers.
            fileOutputStream = new FileOutputStream(file);

            FileChannel fileChannel = fileOutputStream.getChannel();

            // 写入或创建
            for (int i = 0; i < bufferNumber; i++) {
                fileChannel.write(ByteBuffer.allocate((int) buffer));
            }

            if (leftSize != 0) {
                fileChannel.write(ByteBuffer.allocate((int) leftSize));
            }

            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
