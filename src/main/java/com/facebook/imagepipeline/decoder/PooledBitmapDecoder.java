/*
 * Decodes encoded images into bitmaps that reuse memory from a BitmapPool. Each decode first reads
 * only the image bounds in createDecodeOptions and sizes a pooled bitmap from them. It then
 * decodes into that bitmap, using a pooled 16 KB scratch buffer as temporary storage. The returned
 * reference hands the bitmap back to the pool when closed. A decode that throws under a config
 * other than ARGB_8888 is retried once with ARGB_8888 over the full encoded stream, and the JPEG
 * entry point can cut the stream to a length and append an end-of-image marker for partial data.
 */
package com.facebook.imagepipeline.decoder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.Pools;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.common.streams.TailAppendingInputStream;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imagepipeline.platform.PlatformDecoder;
import com.facebook.imageutils.BitmapUtil;

import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.concurrent.ThreadSafe;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@ThreadSafe
public class PooledBitmapDecoder implements PlatformDecoder {

    // JPEG end-of-image marker, appended to incomplete JPEG data
    private static final byte[] EOI_MARKER = new byte[]{
            (byte) 0xff,
            (byte) 0xd9,
    };
    /**
     * Supplies reusable bitmaps and takes them back on failure or when the returned reference is
     * closed.
     */
    private final BitmapPool bitmapPool;
    /**
     * Scratch buffers lent to BitmapFactory as inTempStorage; it is a synchronized pool because
     * decodes may run on several threads.
     */
    final Pools.SynchronizedPool<ByteBuffer> byteBufferPool;

    public PooledBitmapDecoder(BitmapPool bitmapPool, int poolSize) {
        this.bitmapPool = bitmapPool;
        this.byteBufferPool = new Pools.SynchronizedPool<>(poolSize);
        // Prefills the pool with poolSize buffers of 16384 bytes; decodes beyond that count
        // allocate their own.
        for (int i = 0; i < poolSize; i++) {
            this.byteBufferPool.release(ByteBuffer.allocate(16384));
        }
    }

    @Override
    public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(EncodedImage encodedImage, Bitmap.Config config, int length) {
        // Checked before the stream is wrapped; it decides whether the end-of-image marker is
        // appended below.
        boolean isComplete = encodedImage.isCompleteAt(length);
        // Runs the bounds pass. An unreadable header throws here, outside the try, so it gets no
        // ARGB retry.
        BitmapFactory.Options options = createDecodeOptions(encodedImage, config);
        InputStream inputStream = encodedImage.getInputStream();
        Preconditions.checkNotNull(inputStream);
        if (encodedImage.getSize() > length) {
            // For example, a 5000-byte image decoded at length 3000 yields only its first 3000
            // bytes.
            inputStream = new LimitedInputStream(inputStream, length);
        }
        if (!isComplete) {
            // Partial data gets the two marker bytes appended so the decoder sees a terminated
            // JPEG: 3000 bytes become 3002.
            inputStream = new TailAppendingInputStream(inputStream, EOI_MARKER);
        }
        // A retry only helps when a different config is available, so failures under ARGB_8888
        // propagate.
        boolean retryWithArgb = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
        try {
            return decodeStream(inputStream, options);
        } catch (RuntimeException e) {
            if (retryWithArgb) {
                // The retry reads the whole encoded stream, without the length cap or the appended
                // marker. Because it asks for ARGB_8888, its own retry flag is false, so recursion
                // stops after one level.
                return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
            }
            throw e;
        }
    }

    @Override
    public CloseableReference<Bitmap> decodeFromEncodedImage(EncodedImage encodedImage, Bitmap.Config config) {
        BitmapFactory.Options options = createDecodeOptions(encodedImage, config);
        boolean retryWithArgb = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
        try {
            return decodeStream(encodedImage.getInputStream(), options);
        } catch (RuntimeException e) {
            if (retryWithArgb) {
                return decodeFromEncodedImage(encodedImage, Bitmap.Config.ARGB_8888);
            }
            throw e;
        }
    }

    private CloseableReference<Bitmap> decodeStream(InputStream inputStream, BitmapFactory.Options options) {
        Preconditions.checkNotNull(inputStream);
        // outWidth and outHeight come from the bounds pass and already reflect inSampleSize.
        int sizeInBytes = BitmapUtil.getSizeInByteForBitmap(options.outWidth, options.outHeight, options.inPreferredConfig);
        Bitmap bitmapToReuse = this.bitmapPool.get(sizeInBytes);
        if (bitmapToReuse == null) {
            throw new NullPointerException("BitmapPool.get returned null");
        }
        // Makes BitmapFactory decode straight into the borrowed bitmap instead of allocating a new
        // one.
        options.inBitmap = bitmapToReuse;
        ByteBuffer byteBuffer = this.byteBufferPool.acquire();
        if (byteBuffer == null) {
            // An empty pool does not block decoding; a fresh buffer of the same size is used
            // instead.
            byteBuffer = ByteBuffer.allocate(16384);
        }
        Bitmap decodedBitmap;
        try {
            options.inTempStorage = byteBuffer.array();
            decodedBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (RuntimeException e) {
            // Returns the borrowed bitmap so a failed decode does not drain the pool.
            this.bitmapPool.release(bitmapToReuse);
            throw e;
        } finally {
            // Buffers go back to the pool whether or not decoding succeeded, including freshly
            // allocated ones.
            this.byteBufferPool.release(byteBuffer);
        }
        // the decoder must have reused the pooled bitmap
        if (bitmapToReuse != decodedBitmap) {
            // Both allocations are undone before failing. IllegalStateException is a
            // RuntimeException, so the public methods may still retry with ARGB_8888.
            this.bitmapPool.release(bitmapToReuse);
            decodedBitmap.recycle();
            throw new IllegalStateException();
        }
        // Closing the returned reference releases the bitmap back into bitmapPool.
        return CloseableReference.of(decodedBitmap, this.bitmapPool);
    }

    private static BitmapFactory.Options createDecodeOptions(EncodedImage encodedImage, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = encodedImage.getSampleSize();
        // The first pass reads only the header to fill outWidth and outHeight; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(encodedImage.getInputStream(), null, options);
        // BitmapFactory reports -1 dimensions when it cannot parse the header.
        if (options.outWidth == -1 || options.outHeight == -1) {
            throw new IllegalArgumentException();
        }
        // The same options object is reused for the real decode, with bounds-only mode switched
        // off.
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPreferredConfig = config;
        // Marks the result mutable, as decoding into a reused inBitmap expects.
        options.inMutable = true;
        return options;
    }
}
