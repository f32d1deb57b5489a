// Stand-in for the protobuf-lite runtime bundled with the IM SDK: reads the protobuf wire format
// through protobuf-java's CodedInputStream. The message parsers declare no exceptions, so a read
// error comes out unchecked.
package com.google.protobuf.jpush;

import java.io.IOException;

public class CodedInputStream {
    private final com.google.protobuf.CodedInputStream input;

    private CodedInputStream(com.google.protobuf.CodedInputStream input) {
        this.input = input;
    }

    public static CodedInputStream newInstance(byte[] buf) {
        return new CodedInputStream(com.google.protobuf.CodedInputStream.newInstance(buf));
    }

    /** Reads a tag; 0 at the end of the input. */
    public int readTag() {
        try {
            return input.readTag();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads an int64 field. */
    public long readInt64() {
        try {
            return input.readInt64();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads an int32 field. */
    public int readInt32() {
        try {
            return input.readInt32();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a bytes field. */
    public ByteString readBytes() {
        try {
            return new ByteString(input.readBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads a raw varint32, such as the length before a packed run. */
    public int readRawVarint32() {
        try {
            return input.readRawVarint32();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Limits reading to the next byteLimit bytes; returns the old limit. */
    public int pushLimit(int byteLimit) {
        try {
            return input.pushLimit(byteLimit);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Bytes left before the current limit. */
    public int getBytesUntilLimit() {
        return input.getBytesUntilLimit();
    }

    /** Restores the limit returned by pushLimit(int). */
    public void popLimit(int oldLimit) {
        input.popLimit(oldLimit);
    }

    /** Skips the field of the given tag; false for an end-group tag. */
    public boolean skipField(int tag) {
        try {
            return input.skipField(tag);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
