// Stand-in for Fresco's DalvikPurgeableDecoder (package-private in com.facebook.imagepipeline.platform
// of Fresco 0.12.0): the same base, public so that AshmemBitmapDecoder can extend it.
package com.facebook.imagepipeline.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Throwables;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.TooManyBitmapsException;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BitmapCounter;
import com.facebook.imagepipeline.memory.BitmapCounterProvider;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.nativecode.Bitmaps;
import com.facebook.imagepipeline.platform.PlatformDecoder;

public abstract class DalvikPurgeableDecoder implements PlatformDecoder {
    // JPEG end-of-image marker
    protected static final byte[] EOI = new byte[]{(byte) 0xff, (byte) 0xd9};

    private final BitmapCounter unpooledBitmapsCounter = BitmapCounterProvider.get();

    @Override
    public CloseableReference<Bitmap> decodeFromEncodedImage(EncodedImage encodedImage, Bitmap.Config config) {
        BitmapFactory.Options options = getBitmapFactoryOptions(encodedImage.getSampleSize(), config);
        CloseableReference<PooledByteBuffer> bytesRef = encodedImage.getByteBufferRef();
        Preconditions.checkNotNull(bytesRef);
        try {
            return pinBitmap(decodeByteArrayAsPurgeable(bytesRef, options));
        } finally {
            CloseableReference.closeSafely(bytesRef);
        }
    }

    @Override
    public CloseableReference<Bitmap> decodeJPEGFromEncodedImage(EncodedImage encodedImage, Bitmap.Config config, int length) {
        BitmapFactory.Options options = getBitmapFactoryOptions(encodedImage.getSampleSize(), config);
        CloseableReference<PooledByteBuffer> bytesRef = encodedImage.getByteBufferRef();
        Preconditions.checkNotNull(bytesRef);
        try {
            return pinBitmap(decodeJPEGByteArrayAsPurgeable(bytesRef, length, options));
        } finally {
            CloseableReference.closeSafely(bytesRef);
        }
    }

    protected abstract Bitmap decodeByteArrayAsPurgeable(CloseableReference<PooledByteBuffer> bytesRef, BitmapFactory.Options options);

    protected abstract Bitmap decodeJPEGByteArrayAsPurgeable(CloseableReference<PooledByteBuffer> bytesRef, int length, BitmapFactory.Options options);

    private static BitmapFactory.Options getBitmapFactoryOptions(int sampleSize, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = config;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = sampleSize;
        // Set on every Android level here, unlike Fresco's own decoder, which sets inMutable only
        // from a minimum SDK level up, so on older levels this stub asks BitmapFactory for a
        // mutable bitmap where Fresco would not.
        options.inMutable = true;
        return options;
    }

    protected static boolean endsWithEOI(CloseableReference<PooledByteBuffer> bytesRef, int length) {
        PooledByteBuffer buffer = bytesRef.get();
        return length >= 2 && buffer.read(length - 2) == EOI[0] && buffer.read(length - 1) == EOI[1];
    }

    // Pins the bitmap's pixels in memory (Fresco's native code) and counts it as unpooled
    public CloseableReference<Bitmap> pinBitmap(Bitmap bitmap) {
        try {
            Bitmaps.pinBitmap(bitmap);
        } catch (Exception e) {
            bitmap.recycle();
            throw Throwables.propagate(e);
        }
        if (!unpooledBitmapsCounter.increase(bitmap)) {
            bitmap.recycle();
            throw new TooManyBitmapsException();
        }
        return CloseableReference.of(bitmap, unpooledBitmapsCounter.getReleaser());
    }
}
