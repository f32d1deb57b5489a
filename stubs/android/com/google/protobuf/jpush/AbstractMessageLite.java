// Stand-in for the protobuf-lite runtime bundled with the IM SDK: writes a message to bytes.
package com.google.protobuf.jpush;

import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

public abstract class AbstractMessageLite implements MessageLite {

    public byte[] toByteArray() {
        byte[] result = new byte[getSerializedSize()];
        CodedOutputStream output = CodedOutputStream.newInstance(result);
        try {
            writeTo(output);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        output.checkNoSpaceLeft();
        return result;
    }

    public abstract static class Builder implements MessageLite.Builder {
        /** Merges the fields read from input into this builder. */
        public abstract Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry);

        /**
         * Ignores message; protobuf-lite instead builds the exception from the message itself.
         */
        protected static RuntimeException newUninitializedMessageException(MessageLite message) {
            return new UninitializedMessageException(Collections.<String>emptyList());
        }

        /**
         * Adds null elements, where protobuf-lite throws NullPointerException.
         */
        protected static <T> void addAll(Iterable<T> values, Collection<? super T> list) {
            for (T value : values) {
                list.add(value);
            }
        }
    }
}
