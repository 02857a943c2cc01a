/*
 * Loads a binary asset whole into a direct, native-order buffer, the form that GL calls read from,
 * and turns any I/O failure into an IllegalStateException naming the asset.
 */
package com.beldaria.gl;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AssetLoader {
    /**
     * Reads a whole asset into a direct buffer in native order, positioned at 0.
     */
    public static ByteBuffer load(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[65536];
            // Reads 64 KiB at a time until read returns -1 at end of stream.
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            byte[] bytes = out.toByteArray();
            ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
            // Rewinding after put lets readers start at the first byte, with the limit at the full
            // length.
            buffer.put(bytes).position(0);
            return buffer;
        } catch (IOException e) {
            throw new IllegalStateException("asset " + name, e);
        }
    }
}
