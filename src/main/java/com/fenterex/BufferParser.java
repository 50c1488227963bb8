package com.fenterex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The APK Signing Block: found before a ZIP's central directory as
 * {@code uint64 size | (uint64 len, uint32 id, value)* | uint64 size | "APK Sig Block 42"}, all
 * little-endian. Every fault of the format is an IOException.
 */
final class BufferParser {
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    /** The block from its first size field to the central directory, and its file offset. */
    static Pair<ByteBuffer, Long> findSigningBlock(FileChannel channel) throws IOException {
        long cdOffset = centralDirectoryOffset(channel);
        if (cdOffset < 32) {
            throw new IOException("no signing block");
        }
        ByteBuffer footer = read(channel, cdOffset - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new IOException("no signing block");
        }
        long size = footer.getLong(0);
        long start = cdOffset - size - 8;
        if (size < 24 || size > Integer.MAX_VALUE - 8 || start < 0) {
            throw new IOException("bad signing block size");
        }
        ByteBuffer block = read(channel, start, (int) (size + 8));
        if (block.getLong(0) != size) {
            throw new IOException("signing block sizes differ");
        }
        return new Pair<>(block, start);
    }

    /** The id-value pairs of a block that findSigningBlock returned; values share its array. */
    static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws IOException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        int end = block.capacity() - 24;
        int pos = 8;
        while (end - pos >= 8) {
            long len = block.getLong(pos);
            pos += 8;
            if (len < 4 || len > end - pos) {
                throw new IOException("bad id-value pair");
            }
            int id = block.getInt(pos);
            ByteBuffer value = block.duplicate();
            value.position(pos + 4).limit(pos + (int) len);
            values.put(id, value.slice().order(ByteOrder.LITTLE_ENDIAN));
            pos += (int) len;
        }
        return values;
    }

    /** Scans back from the end for the End of Central Directory record whose comment ends the file. */
    private static long centralDirectoryOffset(FileChannel channel) throws IOException {
        long fileSize = channel.size();
        if (fileSize < 22) {
            throw new IOException("not a zip");
        }
        int tail = (int) Math.min(fileSize, 22 + 0xffff);
        ByteBuffer buffer = read(channel, fileSize - tail, tail);
        for (int eocd = tail - 22; eocd >= 0; eocd--) {
            if (buffer.getInt(eocd) == 0x06054b50 && eocd + 22 + (buffer.getShort(eocd + 20) & 0xffff) == tail) {
                return buffer.getInt(eocd + 16) & 0xffffffffL;
            }
        }
        throw new IOException("not a zip");
    }

    private static ByteBuffer read(FileChannel channel, long offset, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("file ends early");
            }
        }
        buffer.clear();
        return buffer;
    }
}
