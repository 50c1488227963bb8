/*
 * Opens a file read-only and uses BufferParser to find a block region and split it into buffers
 * keyed by integer ID. readStringBlock then decodes the buffer under one fixed ID as UTF-8. A null
 * result means reading failed, that ID was absent, or UTF-8 decoding was unavailable.
 */
package com.fenterex;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class MetadataReader {

    @Nullable
    public static String readStringBlock(File file) {
        Map<Integer, ByteBuffer> blocks = readBlocks(file);
        if (blocks == null) {
            return null;
        }
        // ID of the block that holds the UTF-8 string
        ByteBuffer block = blocks.get(1115001932);
        byte[] bytes = null;
        if (block != null) {
            // Copies only the bytes from position to limit, offset by arrayOffset, so a buffer
            // that slices a larger array yields just its own bytes.
            bytes = Arrays.copyOfRange(block.array(), block.arrayOffset() + block.position(),
                    block.arrayOffset() + block.limit());
        }
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }


    private static Map<Integer, ByteBuffer> readBlocks(File file) {
        RandomAccessFile randomAccessFile = null;
        FileChannel fileChannel = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            fileChannel = randomAccessFile.getChannel();

            // An IOException from opening or scanning returns null. The finally block closes the
            // channel and then the file, ignoring close errors.
            return BufferParser.findIdValues(BufferParser.findSigningBlock(fileChannel).first);
        } catch (IOException ex) {
            return null;
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
