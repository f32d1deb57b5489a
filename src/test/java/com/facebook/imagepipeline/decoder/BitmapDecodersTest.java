/*
 * Runs the pooled and ashmem bitmap decoders on PNG and JPEG images encoded in the test, checking
 * size, colour, and where the bitmap came from. It also checks that a JPEG missing its last two
 * bytes still decodes. The encoded bytes stay in a heap array inside HeapByteBuffer and are
 * wrapped in a CloseableReference, the form the decoders take. RecordingBitmapPool notes the
 * bitmap the pool gives out, so a test can tell whether the pooled decoder decoded into it.
 */
package com.facebook.imagepipeline.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imagepipeline.memory.DefaultBitmapPoolParams;
import com.facebook.imagepipeline.memory.NoOpPoolStatsTracker;
import com.facebook.imagepipeline.memory.PooledByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * Native graphics mode makes Bitmap.compress and decoding run the real codecs, so the bytes fed to
 * the decoders are real PNG and JPEG data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapDecodersTest {

    /** Encoded image bytes on the Java heap. */
    private static class HeapByteBuffer implements PooledByteBuffer {
        /**
         * Kept as given; every read indexes straight into this array.
         */
        private final byte[] bytes;

        HeapByteBuffer(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public int size() {
            return bytes.length;
        }

        @Override
        public byte read(int offset) {
            return bytes[offset];
        }

        @Override
        public void read(int offset, byte[] buffer, int bufferOffset, int length) {
            System.arraycopy(bytes, offset, buffer, bufferOffset, length);
        }

        @Override
        public long getNativePtr() {
            // There is no native address behind a heap array, so any decoder path that asks for
            // one fails here.
            throw new UnsupportedOperationException();
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isClosed() {
            return false;
        }
    }

    /**
     * A solid red image of the given size. PNG ignores the quality of 90 because it is lossless;
     * JPEG uses it.
     */
    private static byte[] encode(Bitmap.CompressFormat format, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    private static CloseableReference<PooledByteBuffer> ref(byte[] bytes) {
        return CloseableReference.<PooledByteBuffer>of(new HeapByteBuffer(bytes));
    }

    /** A pool that remembers the bitmap it hands out last. */
    private static class RecordingBitmapPool extends BitmapPool {
        Bitmap lastHandedOut;

        RecordingBitmapPool() {
            super(NoOpMemoryTrimmableRegistry.getInstance(), DefaultBitmapPoolParams.get(),
                    NoOpPoolStatsTracker.getInstance());
        }

        @Override
        public Bitmap get(int size) {
            // Recorded before returning, so a test can use assertSame to check that the decoded
            // bitmap is the very object the pool handed out.
            lastHandedOut = super.get(size);
            return lastHandedOut;
        }
    }

    @Test
    public void pooledDecoderDecodesIntoPoolBitmap() {
        RecordingBitmapPool pool = new RecordingBitmapPool();
        PooledBitmapDecoder decoder = new PooledBitmapDecoder(pool, 1);

        CloseableReference<Bitmap> png = decoder.decodeFromEncodedImage(
                new EncodedImage(ref(encode(Bitmap.CompressFormat.PNG, 40, 30))), Bitmap.Config.ARGB_8888);
        assertSame(pool.lastHandedOut, png.get());
        assertEquals(40, png.get().getWidth());
        assertEquals(30, png.get().getHeight());
        // The exact colour check is done only on the PNG, because PNG is lossless and JPEG is not.
        assertEquals(Color.RED, png.get().getPixel(20, 15));

        byte[] jpeg = encode(Bitmap.CompressFormat.JPEG, 64, 48);
        EncodedImage jpegImage = new EncodedImage(ref(jpeg));
        jpegImage.parseMetaData();
        CloseableReference<Bitmap> full = decoder.decodeJPEGFromEncodedImage(jpegImage, Bitmap.Config.ARGB_8888, jpeg.length);
        assertSame(pool.lastHandedOut, full.get());
        assertEquals(64, full.get().getWidth());
        assertEquals(48, full.get().getHeight());

        // Cut off the end-of-image marker; the decoder appends it again.
        byte[] truncated = Arrays.copyOf(jpeg, jpeg.length - 2);
        EncodedImage truncatedImage = new EncodedImage(ref(truncated));
        truncatedImage.parseMetaData();
        // Confirms that the cut really removed the end-of-image marker, so the decode below goes
        // down the path that appends it.
        assertFalse(truncatedImage.isCompleteAt(truncated.length));
        CloseableReference<Bitmap> cut = decoder.decodeJPEGFromEncodedImage(truncatedImage, Bitmap.Config.ARGB_8888,
                truncated.length);
        assertEquals(64, cut.get().getWidth());
        assertEquals(48, cut.get().getHeight());
    }

    @Test
    public void ashmemDecoderDecodesThroughMemoryFile() {
        AshmemBitmapDecoder decoder = new AshmemBitmapDecoder();
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The same 40 by 30 PNG, decoded from the reference and plain options, with no pool
        // involved.
        Bitmap png = decoder.decodeByteArrayAsPurgeable(ref(encode(Bitmap.CompressFormat.PNG, 40, 30)), options);
        assertEquals(40, png.getWidth());
        assertEquals(30, png.getHeight());

        byte[] jpeg = encode(Bitmap.CompressFormat.JPEG, 64, 48);
        // The length passed is that of the cut bytes, so the decoder sees the marker missing just
        // as the pooled path did.
        Bitmap cut = decoder.decodeJPEGByteArrayAsPurgeable(ref(Arrays.copyOf(jpeg, jpeg.length - 2)), jpeg.length - 2,
                options);
        assertEquals(64, cut.getWidth());
        assertEquals(48, cut.getHeight());
    }
}
