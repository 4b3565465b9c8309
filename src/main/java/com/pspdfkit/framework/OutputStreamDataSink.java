/*
 * Adapts a Java OutputStream to the native data sink, reporting an IOException as a false return
 * instead of throwing.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeDataSink;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamDataSink extends NativeDataSink {
    private OutputStream stream;

    public OutputStreamDataSink(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    public final boolean writeData(byte[] data) {
        try {
            this.stream.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public final boolean finish() {
        try {
            // Closing here means the sink owns the stream; the caller should not close or write to
            // it after finish.
            this.stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
