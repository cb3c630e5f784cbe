/*
 * Computes the CRC-32 of a file's bytes by streaming it in 4096-byte reads into one reused
 * checksum object.
 */
package ru.pelraro.woof.controller.masks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import ru.pelraro.woof.util.IoUtils;

public final class Crc32Calculator {
    private final byte[] buffer = new byte[4096];
    private final CRC32 crc32 = new CRC32();

    public final long calculate(File file) throws IOException {
        // The checksum and buffer are fields, so each call resets the checksum first, which lets
        // one instance handle successive files.
        crc32.reset();
        FileInputStream inputStream = new FileInputStream(file);
        try {
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return crc32.getValue();
                }
                crc32.update(buffer, 0, read);
            }
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }
}
