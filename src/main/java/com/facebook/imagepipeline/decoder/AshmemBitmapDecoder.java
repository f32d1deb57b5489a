/*
 * Decodes bitmaps from pooled encoded bytes by copying them into an Android MemoryFile (shared
 * memory) and handing its file descriptor to BitmapFactory. Both overrides go through
 * decodeMemoryFile. It builds the memory file with createMemoryFile, gets the descriptor through a
 * hidden method looked up by reflection, decodes, and then closes the memory file. The JPEG path
 * appends the inherited EOI bytes when endsWithEOI reports that the first length bytes lack them.
 * createMemoryFile closes the caller's buffer reference once copying ends, so the reference must
 * not be used afterwards.
 */
package com.facebook.imagepipeline.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.MemoryFile;

import com.facebook.common.internal.ByteStreams;
import com.facebook.common.internal.Closeables;
import com.facebook.common.internal.Preconditions;
import com.facebook.common.internal.Throwables;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.streams.LimitedInputStream;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

public class AshmemBitmapDecoder extends DalvikPurgeableDecoder {
    /**
     * Cached reflected handle to MemoryFile.getFileDescriptor, shared by all instances and filled
     * on first use.
     */
    private static Method fileDescriptorMethod;

    @Override
    protected Bitmap decodeByteArrayAsPurgeable(CloseableReference<PooledByteBuffer> closeableReference, BitmapFactory.Options options) {
        // Decodes the whole buffer with no suffix, so the length is the buffer's full size.
        return decodeMemoryFile(closeableReference, closeableReference.get().size(), null, options);
    }

    @Override
    protected Bitmap decodeJPEGByteArrayAsPurgeable(CloseableReference<PooledByteBuffer> closeableReference, int length, BitmapFactory.Options options) {
        // A suffix is passed only when the first length bytes do not already end with the EOI
        // marker; null means nothing extra is written.
        return decodeMemoryFile(closeableReference, length, endsWithEOI(closeableReference, length) ? null : EOI, options);
    }

    // Copies the first length bytes of the buffer, plus an optional suffix, into a memory file
    private static MemoryFile createMemoryFile(CloseableReference<PooledByteBuffer> closeableReference, int length, @Nullable byte[] suffix) throws IOException {
        LimitedInputStream limitedInputStream = null;
        int suffixLength = suffix == null ? 0 : suffix.length;
        // Sized for data plus suffix. For example, length 1000 with a 2-byte suffix gives a
        // 1002-byte file, and the suffix lands at offset 1000.
        MemoryFile memoryFile = new MemoryFile(null, suffixLength + length);
        // Pinned so the system cannot purge the pages before BitmapFactory reads them back.
        memoryFile.allowPurging(false);
        OutputStream outputStream = null;
        PooledByteBufferInputStream pooledByteBufferStream = null;
        try {
            pooledByteBufferStream = new PooledByteBufferInputStream(closeableReference.get());
            // Caps the copy at length bytes even when the pooled buffer holds more.
            limitedInputStream = new LimitedInputStream(pooledByteBufferStream, length);
            outputStream = memoryFile.getOutputStream();
            ByteStreams.copy(limitedInputStream, outputStream);
            if (suffix != null) {
                // Writes the suffix right after the copied data, at file offset length.
                memoryFile.writeBytes(suffix, 0, length, suffix.length);
            }
        } finally {
            // The reference is closed here on success and failure alike, so this method takes
            // ownership of it.
            CloseableReference.closeSafely(closeableReference);
            Closeables.closeQuietly(pooledByteBufferStream);
            Closeables.closeQuietly(limitedInputStream);
            Closeables.close(outputStream, true);
        }
        return memoryFile;
    }

    // MemoryFile.getFileDescriptor is hidden, so it is looked up by reflection
    private synchronized Method getFileDescriptorMethod() {
        if (fileDescriptorMethod == null) {
            try {
                fileDescriptorMethod = MemoryFile.class.getDeclaredMethod("getFileDescriptor", new Class[0]);
            } catch (Exception e) {
                throw Throwables.propagate(e);
            }
        }
        return fileDescriptorMethod;
    }

    private FileDescriptor getFileDescriptor(MemoryFile memoryFile) {
        try {
            // Any reflection or access failure is rethrown unchecked.
            return (FileDescriptor) getFileDescriptorMethod().invoke(memoryFile, new Object[0]);
        } catch (Exception e) {
            throw Throwables.propagate(e);
        }
    }

    protected Bitmap decodeMemoryFile(CloseableReference<PooledByteBuffer> closeableReference, int length, byte[] suffix, BitmapFactory.Options options) {
        MemoryFile memoryFile = null;
        try {
            memoryFile = createMemoryFile(closeableReference, length, suffix);
            // A null result from BitmapFactory, which means the data could not be decoded, becomes
            // a NullPointerException with this message.
            return Preconditions.checkNotNull(BitmapFactory.decodeFileDescriptor(getFileDescriptor(memoryFile), null, options), "BitmapFactory returned null");
        } catch (IOException e) {
            // Copy failures surface as unchecked exceptions, so callers need no IOException
            // handling.
            throw Throwables.propagate(e);
        } finally {
            if (memoryFile != null) {
                // Closing releases the shared memory; by this point the bitmap has already been
                // decoded from it.
                memoryFile.close();
            }
        }
    }
}
