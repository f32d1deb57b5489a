// Stand-in for the protobuf-lite runtime bundled with the IM SDK: the message interface.
package com.google.protobuf.jpush;

import java.io.IOException;

public interface MessageLite {
    void writeTo(CodedOutputStream output) throws IOException;

    int getSerializedSize();

    interface Builder {
        /** Merges the fields read from input into this builder. */
        Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry);

        /** Builds the message without the initialization check. */
        MessageLite buildPartial();
    }
}
