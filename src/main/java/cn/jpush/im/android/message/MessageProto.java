/*
 * Defines three protocol-buffer lite messages and their builders. Content and Heartbeat each carry
 * one optional bytes payload as field 1, and Packet carries sender, receiver, an int32 type and
 * content as fields 1 to 4. Callers fill a Builder through setters, mergeFromMessage or mergeFrom
 * on a CodedInputStream, then call build or buildPartial, which copy the builder's values and
 * presence bits into a new message. Each message records in bitField0_ which fields were set, and
 * only those fields are sized by getSerializedSize and written by writeTo. The serialized size is
 * cached on first use, so a message's fields must not change once buildPartial returns it.
 */
package cn.jpush.im.android.message;

import com.google.protobuf.jpush.AbstractMessageLite;
import com.google.protobuf.jpush.CodedOutputStream;
import com.google.protobuf.jpush.GeneratedMessageLite;
import com.google.protobuf.jpush.ByteString;
import com.google.protobuf.jpush.CodedInputStream;
import com.google.protobuf.jpush.ExtensionRegistryLite;
import com.google.protobuf.jpush.MessageLite;

import java.io.IOException;

/**
 * Outer holder for the nested message types; it has no members of its own.
 */
public final class MessageProto {

    /**
     * A message is created either as the shared default instance or by Builder.buildPartial, which
     * assigns its fields right after construction and before any size is cached.
     */
    public static final class Content extends GeneratedMessageLite {
        /**
         * Shared empty message returned by getDefaultInstance; mergeFromMessage compares against
         * it by identity and treats it as having nothing to copy.
         */
        private static final Content DEFAULT_INSTANCE = new Content();
        /**
         * Bit 1 means payload was set, even if it was set to an empty ByteString.
         */
        private int bitField0_;
        private ByteString payload_;
        /**
         * -1 means not yet checked; isInitialized stores 1 on its first call, and no other value
         * is ever stored here.
         */
        private byte memoizedIsInitialized = -1;
        /**
         * -1 means not yet computed; a real size is never negative, so -1 cannot be mistaken for a
         * stored result.
         */
        private int memoizedSerializedSize = -1;

        static {
            // The field has no initializer, so without this the default instance would return null
            // from getPayload.
            DEFAULT_INSTANCE.payload_ = ByteString.EMPTY;
        }

        private Content() {
        }

        private Content(final Builder builder) {
            super(builder);
        }

        /**
         * Used by Builder.buildPartial; the byte argument is ignored.
         */
        Content(final Builder builder, final byte unused) {
            this(builder);
        }

        /**
         * A default-instance prototype yields an empty builder, because mergeFromMessage skips it.
         */
        public static Builder newBuilder(final Content prototype) {
            return Builder.create().mergeFromMessage(prototype);
        }

        public static Content getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        /**
         * getPayload returns ByteString.EMPTY when the field was never set, so this bit is the
         * only way to tell unset from set-to-empty.
         */
        public final boolean hasPayload() {
            return ((this.bitField0_ & 1) == 1);
        }

        public final ByteString getPayload() {
            return this.payload_;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final int getSerializedSize() {
            // Example: a 5-byte payload costs 1 tag byte, 1 length byte and 5 data bytes, so 7 is
            // cached; an unset payload gives 0.
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size = CodedOutputStream.computeBytesSize(1, this.payload_) + 0;
                }
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        /**
         * No field is required, so the check always passes; the first call only stores 1 in the
         * cache.
         */
        public final boolean isInitialized() {
            boolean initialized = true;
            final byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                if (isInitialized != 1) {
                    initialized = false;
                }
            } else {
                this.memoizedIsInitialized = 1;
            }
            return initialized;
        }

        public final MessageLite.Builder newBuilderForType() {
            return Builder.create();
        }

        public final MessageLite.Builder toBuilder() {
            // The returned builder holds this message's set fields; changing the builder does not
            // affect this message.
            return Builder.create().mergeFromMessage(this);
        }

        @Override
        protected final Object writeReplace() {
            return (super.writeReplace());
        }

        @Override
        public final void writeTo(final CodedOutputStream output)
                throws IOException {
            // Called to fill the size cache before any bytes are written; the return value is not
            // needed here.
            this.getSerializedSize();
            // An unset payload produces no bytes, while a set but empty one produces tag 10
            // followed by length 0.
            if ((this.bitField0_ & 1) == 1) {
                output.writeBytes(1, this.payload_);
            }
        }

        /**
         * A builder can be built repeatedly, and each build copies its current values into a new
         * message.
         */
        public static final class Builder extends GeneratedMessageLite.Builder {
            private int bitField0_;
            private ByteString payload_ = ByteString.EMPTY;

            private Builder() {
            }

            // Reads fields until the end tag (0) or an unknown field that cannot be skipped.
            private Builder parseFields(final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    // readTag packs the field number and wire type as number * 8 + type, so 10 is
                    // field 1 with wire type 2 (length-delimited).
                    final int tag = input.readTag();
                    switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        // If the payload appears twice in the input, the last occurrence wins.
                        this.bitField0_ |= 1;
                        this.payload_ = input.readBytes();
                        break;
                    default:
                        if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }

            static Builder create() {
                return new Builder();
            }

            /**
             * Round-trips through buildPartial, so clone yields a separate builder with the same
             * set fields whose setters leave this builder untouched.
             */
            private Builder copy() {
                return new Builder().mergeFromMessage(this.buildPartial());
            }

            public final Builder mergeFromMessage(final Content other) {
                // A different message that is merely empty passes the identity check but fails
                // hasPayload, so it also copies nothing.
                if (other != Content.getDefaultInstance() && other.hasPayload()) {
                    this.setPayload(other.getPayload());
                }
                return (this);
            }

            public final Builder setPayload(final ByteString value) {
                // Rejecting null here keeps getPayload and writeTo from ever seeing a null
                // payload.
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.payload_ = value;
                return this;
            }

            /**
             * isInitialized never fails for this type, so build and buildPartial give equivalent
             * messages.
             */
            public final Content build() {
                final Content result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return (result);
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry) {
                return this.parseFields(input, extensionRegistry);
            }

            public final Content buildPartial() {
                final Content message = new Content(this, (byte) 0);
                // Reduces the builder's bits to bit 1 alone; payload_ is copied even when unset,
                // so the message then carries ByteString.EMPTY.
                final int toBitField0_ = (this.bitField0_ & 1) != 1 ? 0 : 1;
                message.payload_ = this.payload_;
                message.bitField0_ = toBitField0_;
                return (message);
            }

            @Override
            public final Object clone() {
                return this.copy();
            }
        }
    }

    /**
     * Same field layout and encoding as Content, so a Heartbeat and a Content with equal payloads
     * serialize to identical bytes.
     */
    public static final class Heartbeat extends GeneratedMessageLite {
        private static final Heartbeat DEFAULT_INSTANCE = new Heartbeat();
        private int bitField0_;
        private ByteString payload_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        static {
            DEFAULT_INSTANCE.payload_ = ByteString.EMPTY;
        }

        private Heartbeat() {
        }

        private Heartbeat(final Builder builder) {
            super(builder);
        }

        Heartbeat(final Builder builder, final byte unused) {
            this(builder);
        }

        public static Builder newBuilder(final Heartbeat prototype) {
            return Builder.create().mergeFromMessage(prototype);
        }

        public static Heartbeat getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public final boolean hasPayload() {
            return ((this.bitField0_ & 1) == 1);
        }

        public final ByteString getPayload() {
            return this.payload_;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final int getSerializedSize() {
            // As in Content: -1 until the first call, then the size of the payload field alone, or
            // 0 if it is unset.
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size = CodedOutputStream.computeBytesSize(1, this.payload_) + 0;
                }
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        public final boolean isInitialized() {
            boolean initialized = true;
            final byte isInitialized = this.memoizedIsInitialized;
            // Only 1 is ever stored in this cache, so every call returns true.
            if (isInitialized != -1) {
                if (isInitialized != 1) {
                    initialized = false;
                }
            } else {
                this.memoizedIsInitialized = 1;
            }
            return initialized;
        }

        public final MessageLite.Builder newBuilderForType() {
            return Builder.create();
        }

        public final MessageLite.Builder toBuilder() {
            return Builder.create().mergeFromMessage(this);
        }

        @Override
        protected final Object writeReplace() {
            return (super.writeReplace());
        }

        @Override
        public final void writeTo(final CodedOutputStream output)
                throws IOException {
            // Fills the size cache first; the result is discarded.
            this.getSerializedSize();
            if ((this.bitField0_ & 1) == 1) {
                output.writeBytes(1, this.payload_);
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder {
            private int bitField0_;
            private ByteString payload_ = ByteString.EMPTY;

            private Builder() {
            }

            // Reads fields until the end tag (0) or an unknown field that cannot be skipped.
            private Builder parseFields(final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    final int tag = input.readTag();
                    switch (tag) {
                    case 0:
                        return this;
                    // Tag 10 is field 1, length-delimited; a field 1 with any other wire type goes
                    // to the default branch.
                    case 10:
                        this.bitField0_ |= 1;
                        this.payload_ = input.readBytes();
                        break;
                    default:
                        if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }

            static Builder create() {
                return new Builder();
            }

            /**
             * Gives clone an independent builder holding the same set fields.
             */
            private Builder copy() {
                return new Builder().mergeFromMessage(this.buildPartial());
            }

            public final Builder mergeFromMessage(final Heartbeat other) {
                // Copies only a payload that was actually set; the default instance contributes
                // nothing.
                if (other != Heartbeat.getDefaultInstance() && other.hasPayload()) {
                    this.setPayload(other.getPayload());
                }
                return (this);
            }

            public final Builder setPayload(final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.payload_ = value;
                return this;
            }

            public final Heartbeat build() {
                final Heartbeat result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return (result);
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry) {
                return this.parseFields(input, extensionRegistry);
            }

            public final Heartbeat buildPartial() {
                final Heartbeat message = new Heartbeat(this, (byte) 0);
                // Copies payload_ even when unset, so an unset payload reaches the message as
                // ByteString.EMPTY with bit 1 clear.
                final int toBitField0_ = (this.bitField0_ & 1) != 1 ? 0 : 1;
                message.payload_ = this.payload_;
                message.bitField0_ = toBitField0_;
                return (message);
            }

            @Override
            public final Object clone() {
                return this.copy();
            }
        }
    }

    /**
     * Each of the four optional fields has its own presence bit: 1 for sender, 2 for receiver, 4
     * for type and 8 for content.
     */
    public static final class Packet extends GeneratedMessageLite {
        private static final Packet DEFAULT_INSTANCE = new Packet();
        private int bitField0_;
        private ByteString sender_;
        private ByteString receiver_;
        private int type_;
        private ByteString content_;
        private byte memoizedIsInitialized = -1;
        private int memoizedSerializedSize = -1;

        static {
            // Every field needs an explicit default on the shared instance, because only the
            // caches have initializers.
            DEFAULT_INSTANCE.sender_ = ByteString.EMPTY;
            DEFAULT_INSTANCE.receiver_ = ByteString.EMPTY;
            DEFAULT_INSTANCE.type_ = 0;
            DEFAULT_INSTANCE.content_ = ByteString.EMPTY;
        }

        private Packet() {
        }

        private Packet(final Builder builder) {
            super(builder);
        }

        Packet(final Builder builder, final byte unused) {
            this(builder);
        }

        public static Builder newBuilder(final Packet prototype) {
            return Builder.create().mergeFromMessage(prototype);
        }

        public static Packet getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        public final boolean hasSender() {
            return ((this.bitField0_ & 1) == 1);
        }

        public final ByteString getSender() {
            return this.sender_;
        }

        public final boolean hasReceiver() {
            return ((this.bitField0_ & 2) == 2);
        }

        public final ByteString getReceiver() {
            return this.receiver_;
        }

        public final boolean hasType() {
            return ((this.bitField0_ & 4) == 4);
        }

        /**
         * Returns 0 when unset, the same as an explicit 0; check hasType to tell them apart.
         */
        public final int getType() {
            return this.type_;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size == -1) {
                // Example: a 3-byte sender plus type 5, all else unset, gives (1 + 1 + 3) + (1 +
                // 1) = 7.
                size = 0;
                if ((this.bitField0_ & 1) == 1) {
                    size = CodedOutputStream.computeBytesSize(1, this.sender_) + 0;
                }
                if ((this.bitField0_ & 2) == 2) {
                    size += CodedOutputStream.computeBytesSize(2, this.receiver_);
                }
                if ((this.bitField0_ & 4) == 4) {
                    // A negative type is encoded as a 10-byte varint, so type -1 costs 11 bytes
                    // with its tag, while type 5 costs 2.
                    size += CodedOutputStream.computeInt32Size(3, this.type_);
                }
                if ((this.bitField0_ & 8) == 8) {
                    size += CodedOutputStream.computeBytesSize(4, this.content_);
                }
                this.memoizedSerializedSize = size;
            }
            return size;
        }

        public final boolean hasContent() {
            return ((this.bitField0_ & 8) == 8);
        }

        public final ByteString getContent() {
            return this.content_;
        }

        public final boolean isInitialized() {
            boolean initialized = true;
            final byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                if (isInitialized != 1) {
                    initialized = false;
                }
            } else {
                this.memoizedIsInitialized = 1;
            }
            return initialized;
        }

        public final MessageLite.Builder newBuilderForType() {
            return Builder.create();
        }

        public final MessageLite.Builder toBuilder() {
            return Builder.create().mergeFromMessage(this);
        }

        @Override
        protected final Object writeReplace() {
            return (super.writeReplace());
        }

        @Override
        public final void writeTo(final CodedOutputStream output)
                throws IOException {
            this.getSerializedSize();
            // Fields are written in field-number order; parseFields accepts them in any order.
            if ((this.bitField0_ & 1) == 1) {
                output.writeBytes(1, this.sender_);
            }
            if ((this.bitField0_ & 2) == 2) {
                output.writeBytes(2, this.receiver_);
            }
            if ((this.bitField0_ & 4) == 4) {
                output.writeInt32(3, this.type_);
            }
            if ((this.bitField0_ & 8) == 8) {
                output.writeBytes(4, this.content_);
            }
        }

        /**
         * Builder fields start at EMPTY or 0, and these are the values buildPartial copies for any
         * field that was never set.
         */
        public static final class Builder extends GeneratedMessageLite.Builder {
            private int bitField0_;
            private int type_;
            private ByteString sender_ = ByteString.EMPTY;
            private ByteString receiver_ = ByteString.EMPTY;
            private ByteString content_ = ByteString.EMPTY;

            private Builder() {
            }

            // Reads fields until the end tag (0) or an unknown field that cannot be skipped.
            private Builder parseFields(final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    final int tag = input.readTag();
                    // 18 is field 2 and 34 is field 4, both length-delimited, and 24 is field 3 as
                    // a varint; a known field number with an unexpected wire type falls through to
                    // default.
                    switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.bitField0_ |= 1;
                        this.sender_ = input.readBytes();
                        break;
                    case 18:
                        this.bitField0_ |= 2;
                        this.receiver_ = input.readBytes();
                        break;
                    case 24:
                        this.bitField0_ |= 4;
                        // readInt32 accepts the 10-byte form written for negative values, so a
                        // negative type survives a round trip.
                        this.type_ = input.readInt32();
                        break;
                    case 34:
                        this.bitField0_ |= 8;
                        this.content_ = input.readBytes();
                        break;
                    default:
                        if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }

            static Builder create() {
                return new Builder();
            }

            private Builder copy() {
                return new Builder().mergeFromMessage(this.buildPartial());
            }

            /**
             * Any value, including 0, sets the presence bit, so an explicit 0 is written while an
             * unset type is not.
             */
            public final Builder setType(final int value) {
                this.bitField0_ |= 4;
                this.type_ = value;
                return this;
            }

            public final Builder mergeFromMessage(final Packet other) {
                // Only the fields that are set on other overwrite this builder; the builder keeps
                // its own values for the rest.
                if (other != Packet.getDefaultInstance()) {
                    if (other.hasSender()) {
                        this.setSender(other.getSender());
                    }
                    if (other.hasReceiver()) {
                        this.setReceiver(other.getReceiver());
                    }
                    if (other.hasType()) {
                        this.setType(other.getType());
                    }
                    if (other.hasContent()) {
                        this.setContent(other.getContent());
                    }
                }
                return (this);
            }

            public final Builder setSender(final ByteString value) {
                // Rejecting null keeps the size and write paths from ever handling a null sender.
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 1;
                this.sender_ = value;
                return this;
            }

            public final Packet build() {
                final Packet result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return (result);
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(final CodedInputStream input,
                    final ExtensionRegistryLite extensionRegistry) {
                return this.parseFields(input, extensionRegistry);
            }

            public final Builder setReceiver(final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 2;
                this.receiver_ = value;
                return this;
            }

            public final Packet buildPartial() {
                // Starts with the sender bit assumed and clears it when absent, then ORs in the
                // rest; example: builder bits 10 (receiver and content) give 0 | 2 | 8 = 10, the
                // same mask.
                int toBitField0_ = 1;
                final Packet message = new Packet(this, (byte) 0);
                final int fromBitField0_ = this.bitField0_;
                if ((fromBitField0_ & 1) != 1) {
                    toBitField0_ = 0;
                }
                // Values are copied whatever their presence bit, so unset fields reach the message
                // as the builder's defaults.
                message.sender_ = this.sender_;
                if ((fromBitField0_ & 2) == 2) {
                    toBitField0_ |= 2;
                }
                message.receiver_ = this.receiver_;
                if ((fromBitField0_ & 4) == 4) {
                    toBitField0_ |= 4;
                }
                message.type_ = this.type_;
                if ((fromBitField0_ & 8) == 8) {
                    toBitField0_ |= 8;
                }
                message.content_ = this.content_;
                // Bits are set last, but that is harmless because no size can have been cached
                // before the message leaves this method.
                message.bitField0_ = toBitField0_;
                return (message);
            }

            public final Builder setContent(final ByteString value) {
                // Same null rule as the other bytes setters.
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0_ |= 8;
                this.content_ = value;
                return this;
            }

            @Override
            public final Object clone() {
                // Delegates to copy, so the clone shares no mutable state with this builder.
                return this.copy();
            }
        }
    }

}
