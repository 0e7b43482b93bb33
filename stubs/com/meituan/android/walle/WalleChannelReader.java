/*
 * Small working replacement for Walle's channel reader, which no package registry serves. The
 * packaging step writes the channel into the APK signing block as the entry with id 0x71777777,
 * a UTF-8 JSON object with a "channel" key; this reads it back from the installed APK.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

    /**
     * The channel of the installed APK, or defaultChannel when the file, the block, the entry or
     * the key is missing.
     */
    public static String getChannel(Context context, String defaultChannel) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readEntry(apk, CHANNEL_BLOCK_ID);
            if (json != null) {
                return new JSONObject(json).optString("channel", defaultChannel);
            }
        } catch (Exception ignored) {
            // no file, no block or no JSON: the default
        }
        return defaultChannel;
    }

    private static String readEntry(RandomAccessFile apk, int id) throws Exception {
        long centralDirectoryOffset = findCentralDirectoryOffset(apk);
        if (centralDirectoryOffset < 32) {
            return null;
        }
        // the block ends with: uint64 size, 16 bytes of magic; then the central directory begins
        ByteBuffer footer = read(apk, centralDirectoryOffset - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))
                || blockSize < 24 || blockSize > centralDirectoryOffset - 8) {
            return null;
        }
        // the block starts blockSize + 8 bytes before the central directory with the same uint64
        // size; the pairs (uint64 length, uint32 id, value) lie between the two sizes
        ByteBuffer pairs = read(apk, centralDirectoryOffset - blockSize, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                return null;
            }
            int entryId = pairs.getInt();
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (entryId == id) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /** Finds the end-of-central-directory record from the end (a comment may follow it). */
    private static long findCentralDirectoryOffset(RandomAccessFile apk) throws Exception {
        long length = apk.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        int tail = (int) Math.min(length, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer buffer = read(apk, length - tail, tail);
        for (int i = tail - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buffer.getInt(i) == EOCD_SIGNATURE) {
                return buffer.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
