/*
 * Reads a whole file into a byte array, moving it in 1000-byte chunks through a buffered stream
 * into a growing output buffer. Both overloads are static synchronized, so reads through this
 * class run one at a time.
 */
package com.selrirex.analyse;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ByteFileReader {
    public static synchronized byte[] readFile(String filename) throws IOException {
        File fp = new File(filename);
        return readFile(fp);
    }

    public static synchronized byte[] readFile(File fp) throws IOException {
        if (fp == null) {
            throw new NullPointerException("failed to read file with null fp pointer");
        }

        // A missing file makes this constructor throw FileNotFoundException, which reaches the
        // caller as an IOException.
        FileInputStream fis = new FileInputStream(fp);

        int bufLength = 1000;
        byte[] buf = new byte[bufLength];

        BufferedInputStream inputStream = new BufferedInputStream(fis, bufLength);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();

        int len = 0;
        try {
            // read returns -1 only at end of file, which ends the loop; an empty file gives an
            // empty array, not null.
            while ((len = inputStream.read(buf, 0, bufLength)) >= 0) {
                bao.write(buf, 0, len);
            }
        } finally {
            // Closing the buffered stream also closes the FileInputStream it wraps, and it runs
            // even when a read throws.
            inputStream.close();
        }
        return bao.toByteArray();
    }
}
