// Stand-in for the protobuf-lite runtime bundled with the IM SDK: writes and sizes the protobuf
// wire format through protobuf-java's CodedOutputStream.
package com.google.protobuf.jpush;

import java.io.IOException;

public class CodedOutputStream {
    private final com.google.protobuf.CodedOutputStream output;

    private CodedOutputStream(com.google.protobuf.CodedOutputStream output) {
        this.output = output;
    }

    public static CodedOutputStream newInstance(byte[] buf) {
        return new CodedOutputStream(com.google.protobuf.CodedOutputStream.newInstance(buf));
    }

    /** Size of a bytes field with its tag. */
    public static int computeBytesSize(int fieldNumber, ByteString value) {
        return com.google.protobuf.CodedOutputStream.computeBytesSize(fieldNumber, value.bytes);
    }

    /** Size of an int32 field with its tag. */
    public static int computeInt32Size(int fieldNumber, int value) {
        return com.google.protobuf.CodedOutputStream.computeInt32Size(fieldNumber, value);
    }

    /** Size of an int64 field with its tag. */
    public static int computeInt64Size(int fieldNumber, long value) {
        return com.google.protobuf.CodedOutputStream.computeInt64Size(fieldNumber, value);
    }

    /** Size of an int64 value without a tag. */
    public static int computeInt64SizeNoTag(long value) {
        return com.google.protobuf.CodedOutputStream.computeInt64SizeNoTag(value);
    }

    /** Writes a bytes field. */
    public void writeBytes(int fieldNumber, ByteString value) throws IOException {
        output.writeBytes(fieldNumber, value.bytes);
    }

    /** Writes an int32 field. */
    public void writeInt32(int fieldNumber, int value) throws IOException {
        output.writeInt32(fieldNumber, value);
    }

    /** Writes an int64 field. */
    public void writeInt64(int fieldNumber, long value) throws IOException {
        output.writeInt64(fieldNumber, value);
    }

    public void checkNoSpaceLeft() {
        output.checkNoSpaceLeft();
    }
}
