package com.ralrania.client.sound;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.annotation.Nullable;
import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4234;

/**
 * An audio stream that starts some seconds inside another: the skipped audio is decoded and
 * dropped when the stream is opened, and everything after it is passed on unchanged.
 */
public final class StartInsideStream implements class_4234 {
    private final class_4234 source;
    private final long skippedFrames;
    /** What was read past the skip point while skipping; handed out by the first read. */
    @Nullable private ByteBuffer rest;

    private StartInsideStream(class_4234 source, long skippedFrames, @Nullable ByteBuffer rest) {
        this.source = source;
        this.skippedFrames = skippedFrames;
        this.rest = rest;
    }

    /**
     * Reads and drops the first {@code seconds} of {@code stream}. A stream that ends sooner is
     * skipped to its end; {@link #skippedFrames()} tells how far it got.
     */
    public static StartInsideStream open(class_4234 stream, float seconds) throws IOException {
        AudioFormat format = stream.method_19719();
        int frameSize = format.getFrameSize();
        // Whole frames only, so the audio after the skip stays aligned on its samples.
        long left = (long) Math.round(seconds * format.getSampleRate()) * frameSize;
        // At most a second of audio is asked for at a time.
        int chunk = Math.max(frameSize, Math.round(format.getSampleRate()) * frameSize);
        long skipped = 0;
        ByteBuffer rest = null;
        while (left > 0) {
            ByteBuffer read = stream.method_19720((int) Math.min(left, chunk));
            if (read == null || !read.hasRemaining()) break; // the stream ended
            int n = read.remaining();
            if (n > left) {
                // The read ran past the skip point: keep the part after it.
                read.position(read.position() + (int) left);
                rest = read.slice();
                n = (int) left;
            }
            left -= n;
            skipped += n;
        }
        return new StartInsideStream(stream, skipped / frameSize, rest);
    }

    /** How many frames were skipped; divided by the sample rate, the seconds. */
    public long skippedFrames() {
        return skippedFrames;
    }

    @Override
    public AudioFormat method_19719() {
        return source.method_19719();
    }

    @Override
    public ByteBuffer method_19720(int size) throws IOException {
        if (rest != null) {
            ByteBuffer out = rest;
            rest = null;
            return out;
        }
        return source.method_19720(size);
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
