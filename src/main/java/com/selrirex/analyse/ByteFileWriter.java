/*
 * Replaces a file's contents with a byte array. The path overload first creates the file and any
 * missing parent directories. Bad input (a null file or data, or a missing target) gives false,
 * while failures while opening or writing propagate as IOException.
 */
package com.selrirex.analyse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ByteFileWriter {
    public static synchronized boolean writeFile(String filename, byte[] datas) throws IOException {
        // false for isDir means the path must exist and must not be a directory.
        if (!FileUtils.pathExists(filename, false)) {
            if (!FileUtils.createFile(filename)) {
                return false;
            }
        }
        File file = new File(filename);
        return writeFile(file, datas);
    }

    public static synchronized boolean writeFile(File file, byte[] datas) throws IOException {
        if (file == null) {
            return false;
        }

        // Unlike the path overload, this one never creates the file, so a file that is missing
        // here makes it return false.
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        if (datas == null) {
            return false;
        }

        ByteArrayInputStream src = new ByteArrayInputStream(datas);
        // Opening with append false truncates the file, so each call replaces the whole contents.
        FileOutputStream out = new FileOutputStream(file, false);

        // The data is first copied through a ByteArrayInputStream into a new array of the same
        // length, and that copy is what gets written.
        byte[] srcBytes = new byte[datas.length];
        src.read(srcBytes, 0, srcBytes.length);
        try {
            out.write(srcBytes, 0, datas.length);
            out.flush();
        } finally {
            out.close();
        }

        return true;
    }
}
