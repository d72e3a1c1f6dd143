/*
 * Robolectric shadow for GifInfoHandle, named by class name because the class is not in the
 * Android SDK. It replaces the native setup and every open method shown here, so GIF loading fails
 * with IOException.
 */
package com.ralretec.kittvoice;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** GifImageView's native decoder can't load on a JVM: skip the load and let every open fail, so the view shows its png. */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    /**
     * The empty body replaces the class's static initializer, so loading the class does not reach
     * for the native library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) throws IOException {
        // Throwing here, as the other open methods do, makes the caller treat the GIF as
        // unreadable.
        throw new IOException("no native gif decoder");
    }

    @Implementation
    protected static int extractNativeFileDescriptor(java.io.FileDescriptor fd, boolean close) throws IOException {
        throw new IOException("no native gif decoder");
    }

    @Implementation
    protected static long openByteArray(byte[] bytes) throws IOException {
        throw new IOException("no native gif decoder");
    }

    @Implementation
    protected static long openStream(java.io.InputStream stream) throws IOException {
        throw new IOException("no native gif decoder");
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        throw new IOException("no native gif decoder");
    }
}
