/*
 * Holds the file and state of one task's resume journal. AbstractTask fills the fields and writes
 * two equal longs, and getValue reads them back.
 */
package com.cyrevia.fileslib;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class Journal {
    File journalFile;
    boolean journalValid;
    long journalId;

    public final long getValue() {
        if (journalValid) {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new FileInputStream(journalFile));
                // Returns the stored offset only when both longs match. A short file, a mismatch,
                // a read error or an invalid journal all give 0, so the task starts from the
                // beginning.
                final long position = in.readLong();
                final long verify = in.readLong();
                if (position == verify) {
                    return position;
                } else {
                    in.close();
                }
            } catch (IOException e) {
                // return 0
            } finally {
                if (in != null)
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
            }
        }
        return 0;
    }
}
