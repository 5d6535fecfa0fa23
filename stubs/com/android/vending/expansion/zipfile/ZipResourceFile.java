// Stand-in for the Play APK-expansion zip_file library's ZipResourceFile
// (com.android.vending.expansion.zipfile), which no Maven registry serves. It reads the central
// directory of each zip file (java.util.zip does not tell where an entry's data starts) and hands
// out a STORED entry as an AssetFileDescriptor over its bytes inside the zip file, ready for
// MediaPlayer.setDataSource(fd, offset, length). Compressed entries cannot be read that way.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

public class ZipResourceFile {
    private static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    private static final int CENTRAL_HEADER_SIGNATURE = 0x02014b50;
    private static final int END_SIGNATURE = 0x06054b50;
    private static final int END_SIZE = 22;
    private static final int LOCAL_HEADER_SIZE = 30;

    private static final class Entry {
        final File file;
        final int method;
        final long size;
        final long localHeaderOffset;

        Entry(File file, int method, long size, long localHeaderOffset) {
            this.file = file;
            this.method = method;
            this.size = size;
            this.localHeaderOffset = localHeaderOffset;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    ZipResourceFile() {
    }

    /** Adds the entries of zipFile; an entry replaces an earlier one of the same name. */
    void addPatchFile(File zipFile) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(zipFile, "r")) {
            // The end record is in the last 22 bytes plus a comment of at most 65,535 bytes.
            int tailLength = (int) Math.min(raf.length(), END_SIZE + 0xffff);
            ByteBuffer tail = read(raf, raf.length() - tailLength, tailLength);
            int end = tailLength - END_SIZE;
            while (end >= 0 && tail.getInt(end) != END_SIGNATURE) {
                end--;
            }
            if (end < 0) {
                throw new ZipException("Not a zip file: " + zipFile);
            }
            int count = tail.getShort(end + 10) & 0xffff;
            long directorySize = tail.getInt(end + 12) & 0xffffffffL;
            long directoryOffset = tail.getInt(end + 16) & 0xffffffffL;

            ByteBuffer directory = read(raf, directoryOffset, (int) directorySize);
            int at = 0;
            for (int i = 0; i < count; i++) {
                if (directory.getInt(at) != CENTRAL_HEADER_SIGNATURE) {
                    throw new ZipException("Bad central directory in " + zipFile);
                }
                int method = directory.getShort(at + 10) & 0xffff;
                long compressedSize = directory.getInt(at + 20) & 0xffffffffL;
                int nameLength = directory.getShort(at + 28) & 0xffff;
                int extraLength = directory.getShort(at + 30) & 0xffff;
                int commentLength = directory.getShort(at + 32) & 0xffff;
                long localHeaderOffset = directory.getInt(at + 42) & 0xffffffffL;
                byte[] name = new byte[nameLength];
                directory.position(at + 46);
                directory.get(name);
                entries.put(new String(name, StandardCharsets.UTF_8), new Entry(zipFile, method, compressedSize, localHeaderOffset));
                at += 46 + nameLength + extraLength + commentLength;
            }
        }
    }

    /** The bytes of a STORED entry; null when there is no such entry or it is compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry entry = entries.get(assetPath);
        if (entry == null || entry.method != ZipEntry.STORED) {
            return null;
        }
        try {
            long dataOffset;
            try (RandomAccessFile raf = new RandomAccessFile(entry.file, "r")) {
                // The local header has its own name and extra field lengths ahead of the data.
                ByteBuffer header = read(raf, entry.localHeaderOffset, LOCAL_HEADER_SIZE);
                if (header.getInt(0) != LOCAL_HEADER_SIGNATURE) {
                    return null;
                }
                dataOffset = entry.localHeaderOffset + LOCAL_HEADER_SIZE
                        + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataOffset, entry.size);
        } catch (IOException e) {
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
