/*
 * Compresses and decompresses bytes with java.util.zip in zlib format: compress encodes a string
 * as UTF-8 and deflates it at best compression for upload, and inflate turns cached bytes back
 * into a UTF-8 string for UploadManager to parse. Both release their native Deflater or Inflater
 * in a finally block.
 */
package com.selrirex.analyse;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZipUtils {
    /**
     * Feeds the whole range at once, calls finish, then drains output 1024 bytes at a time until
     * the stream is complete; the output buffer starts at the input length as a size guess.
     */
    public static byte[] deflate(byte[] input, int offset, int length, int level) {
        final int buffSize = 1024;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(length);
        Deflater compresser = new Deflater();

        try {
            compresser.setLevel(level);
            compresser.setInput(input, offset, length);
            compresser.finish();

            byte[] buf = new byte[buffSize];
            while (!compresser.finished()) {
                int count = compresser.deflate(buf);
                outputStream.write(buf, 0, count);
            }
        } finally {
            compresser.end();
        }

        return outputStream.toByteArray();
    }

    public static byte[] deflateBestCompression(byte[] input, int offset, int length) {
        return deflate(input, offset, length, Deflater.BEST_COMPRESSION);
    }

    public static byte[] compress(String data) throws UnsupportedEncodingException {
        // The UTF-8 byte length, not the character count, is passed on, so multi-byte characters
        // are included in full.
        byte[] in = data.getBytes("UTF-8");
        int length = in.length;

        byte[] result = deflate(in, 0, length, Deflater.BEST_COMPRESSION);

        return result;
    }

    public static String inflate(byte[] input) throws DataFormatException, UnsupportedEncodingException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(input.length);

        // Empty input returns an empty string without creating an Inflater.
        if (input.length > 0) {

            Inflater decompresser = new Inflater();

            // errors while inflating are logged; whatever was decoded so far is returned
            try {
                try {
                    decompresser.setInput(input);
                    final int buffSize = 1024;
                    byte[] buf = new byte[buffSize];
                    while (!decompresser.finished()) {
                        int count = decompresser.inflate(buf);
                        // Input that ends before the stream does can give no more output.
                        if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                            throw new DataFormatException("incomplete input");
                        }
                        outputStream.write(buf, 0, count);
                    }
                } finally {
                    decompresser.end();
                }
            } catch (Exception e) {
                // UploadManager then parses this partial text as a JSON array, so corrupt cache
                // files usually fail there and are deleted as bad files.
                e.printStackTrace();
            }
        }

        // Decodes as UTF-8, the same encoding compress used.
        return new String(outputStream.toByteArray(), "UTF-8");
    }
}
