/*
 * Defines five protocol-buffer lite message types with hand-written wire encoding: a
 * single-timestamp message, two records holding an optional timestamp with byte-string fields (one
 * also has an int count), and two repeated int64 lists. Each message is created through its nested
 * Builder, which collects fields from setters, from a merge with another message, or by parsing
 * bytes in mergeFrom through readFields. build and buildPartial then copy the builder's state into
 * a fresh message that is not changed afterwards. A bitField records which optional fields are
 * present, and getSerializedSize and writeTo emit only those fields, in ascending field-number
 * order. Each type also keeps a shared default instance whose fields are all empty or zero, and
 * every merge method skips it.
 */
package cn.jpush.im.android.message;

import com.google.protobuf.jpush.AbstractMessageLite;
import com.google.protobuf.jpush.ByteString;
import com.google.protobuf.jpush.CodedInputStream;
import com.google.protobuf.jpush.CodedOutputStream;
import com.google.protobuf.jpush.ExtensionRegistryLite;
import com.google.protobuf.jpush.GeneratedMessageLite;
import com.google.protobuf.jpush.MessageLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state of its own; each message type is a static nested class, so it can be used without
 * an instance of this class.
 */
public final class ProtoMessages {
    /**
     * Message with one optional int64 field, number 1. An unset timestamp reads as 0 but is left
     * out of the encoding, and hasTimestamp tells it apart from an explicit 0.
     */
    public static final class Clock extends GeneratedMessageLite {
        /**
         * Created by this initializer before the static block below runs, so that block can set
         * its field. getDefaultInstance returns it, and mergeFromClock treats it as having nothing
         * to merge.
         */
        private static final Clock defaultInstance = new Clock();
        /**
         * Presence bits: 0x1 is set only when the timestamp came from the builder's setter or from
         * parsed input.
         */
        private int bitField;
        private long timestamp;
        /**
         * Cache for isInitialized: -1 means not yet computed and 1 means true. This message has no
         * required fields, so the only value ever stored is 1.
         */
        private byte memoizedIsInitialized;
        /**
         * Cache for getSerializedSize; -1 means the size has not been computed yet.
         */
        private int memoizedSerializedSize;

        private Clock(final Builder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte)(-1);
            this.memoizedSerializedSize = -1;
        }

        /**
         * Used only to create the shared default instance, which has no builder behind it.
         */
        private Clock() {
            this.memoizedIsInitialized = (byte)(-1);
            this.memoizedSerializedSize = -1;
        }

        public boolean hasTimestamp() {
            return (this.bitField & 0x1) == 0x1;
        }

        public static Builder newBuilder() {
            return Builder.create();
        }

        /**
         * Returns a builder already holding every field that is set on prototype, ready to be
         * changed and built into a separate message.
         */
        public static Builder newBuilderFrom(final Clock prototype) {
            return Builder.create().mergeFromClock(prototype);
        }

        /**
         * Returns 0 when the field is unset; call hasTimestamp to tell that case from an explicit
         * 0.
         */
        public long getTimestamp() {
            return this.timestamp;
        }

        public MessageLite getDefaultInstanceForType() {
            return Clock.defaultInstance;
        }

        public static Clock getDefaultInstance() {
            return Clock.defaultInstance;
        }

        static {
            // The default instance holds the zero value, and its bitField stays 0, so hasTimestamp
            // on it is false.
            Clock.defaultInstance.timestamp = 0L;
        }

        @Override
        public int getSerializedSize() {
            int size = 0;
            // Once buildPartial returns the message, its fields are not reassigned, so the first
            // computed size is reused by later calls and by writeTo.
            if (this.memoizedSerializedSize != -1) {
                return this.memoizedSerializedSize;
            }
            if ((this.bitField & 0x1) == 0x1) {
                // Adds one tag byte plus the value's varint. Timestamp 1 costs 1 + 1 = 2 bytes,
                // and any negative value costs 1 + 10 = 11 because int64 varints sign-extend.
                size += CodedOutputStream.computeInt64Size(1, this.timestamp);
            }
            return this.memoizedSerializedSize = size;
        }

        public boolean isInitialized() {
            final byte isInitialized = this.memoizedIsInitialized;
            // The first call stores 1 because there are no required fields to check, and later
            // calls answer true from the cache.
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            // Fills the size cache before writing. The bytes written do not depend on it, because
            // no field of this message is a nested message.
            this.getSerializedSize();
            if ((this.bitField & 0x1) == 0x1) {
                // Tag 8 is field 1 shifted left by 3 and combined with varint wire type 0.
                // readFields matches this same tag.
                output.writeInt64(1, this.timestamp);
            }
        }

        public MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        /**
         * The returned builder starts with copies of this message's set fields, so changing it
         * leaves this message as it was.
         */
        public MessageLite.Builder toBuilder() {
            return newBuilder().mergeFromClock(this);
        }

        @Override
        protected Object writeReplace() {
            // Java serialization substitutes whatever object the superclass's writeReplace
            // returns.
            return super.writeReplace();
        }

        /**
         * Entry point for buildPartial; the byte argument carries nothing and is ignored.
         */
        Clock(final Builder builder, final byte unused) {
            this(builder);
        }

        /**
         * Mutable accumulator for a Clock. Its bitField uses the same bit layout as the message,
         * so buildPartial can copy presence straight across.
         */
        public static final class Builder extends GeneratedMessageLite.Builder {
            private int bitField;
            private long timestamp;

            /**
             * Reads tags until readTag returns 0 at the end of input. A known tag sets the field
             * and its presence bit; if it repeats, the later value overwrites the earlier one.
             * Every other tag goes to parseUnknownField.
             */
            private Builder readFields(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                int tag = 0;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        default: {
                            // When parseUnknownField returns false, reading stops and the builder
                            // keeps the fields read so far.
                            if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                        }
                        case 8: {
                            this.bitField |= 0x1;
                            this.timestamp = input.readInt64();
                            continue;
                        }
                    }
                }
                return this;
            }

            private Builder() {
            }

            static Builder create() {
                return new Builder();
            }

            /**
             * Takes a snapshot of the current fields through buildPartial and merges it into a
             * fresh builder. The clone gets the same values and presence bits but shares no
             * mutable state with this builder.
             */
            private Builder copy() {
                return new Builder().mergeFromClock(this.buildPartial());
            }

            @Override
            public Object clone() {
                return this.copy();
            }

            public Builder setTimestamp(final long value) {
                this.bitField |= 0x1;
                this.timestamp = value;
                return this;
            }

            /**
             * Copies only the fields whose presence bit is set on other, overwriting this
             * builder's values. The default instance is skipped because none of its bits are set,
             * so the skip changes nothing.
             */
            public Builder mergeFromClock(final Clock other) {
                if (other != Clock.getDefaultInstance()) {
                    if (other.hasTimestamp()) {
                        this.setTimestamp(other.getTimestamp());
                    }
                }
                return this;
            }

            /**
             * isInitialized always returns true for this type, so this exception is never thrown
             * and build returns the same result as buildPartial.
             */
            public Clock build() {
                final Clock result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }


            /**
             * Copies the value unconditionally but copies the presence bit only when it is set, so
             * an unset timestamp reaches the message as 0 with hasTimestamp false. The builder
             * keeps its state and can build again.
             */
            public Clock buildPartial() {
                final Clock result = new Clock(this, (byte) 0);
                final int fromBitField = this.bitField;
                int toBitField = 0;
                if ((fromBitField & 0x1) == 0x1) {
                    toBitField |= 0x1;
                }
                result.timestamp = this.timestamp;
                result.bitField = toBitField;
                return result;
            }


            @Override
            public AbstractMessageLite.Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                return this.readFields(input, extensionRegistry);
            }
        }
    }

    /**
     * Message with five optional fields: int64 timestamp (1), bytes data (2), bytes extra (3),
     * int32 count (4) and bytes payload (5). bitField bits 0x1, 0x2, 0x4, 0x8 and 0x10 mark their
     * presence in that order.
     */
    public static final class Envelope extends GeneratedMessageLite
    {
        /**
         * Assigned in the static block below, where each field gets its empty or zero value.
         */
        private static final Envelope defaultInstance;
        private int bitField;
        private long timestamp;
        private ByteString data;
        private ByteString extra;
        private int count;
        private ByteString payload;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        
        private Envelope(final Builder builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        private Envelope() {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        public boolean hasTimestamp() {
            return (this.bitField & 0x1) == 0x1;
        }
        
        public static Builder newBuilder() {
            return Builder.create();
        }
        
        public static Builder newBuilderFrom(final Envelope prototype) {
            return Builder.create().mergeFromEnvelope(prototype);
        }
        
        public long getTimestamp() {
            return this.timestamp;
        }
        
        public boolean hasData() {
            return (this.bitField & 0x2) == 0x2;
        }
        
        public ByteString getData() {
            return this.data;
        }
        
        public boolean hasExtra() {
            return (this.bitField & 0x4) == 0x4;
        }
        
        public ByteString getExtra() {
            return this.extra;
        }
        
        public boolean hasCount() {
            return (this.bitField & 0x8) == 0x8;
        }
        
        /**
         * Returns 0 when the field is unset; hasCount distinguishes that from an explicit 0.
         */
        public int getCount() {
            return this.count;
        }
        
        public boolean hasPayload() {
            return (this.bitField & 0x10) == 0x10;
        }
        
        public ByteString getPayload() {
            return this.payload;
        }
        
        public MessageLite getDefaultInstanceForType() {
            return Envelope.defaultInstance;
        }
        
        public static Envelope getDefaultInstance() {
            return Envelope.defaultInstance;
        }
        
        static {
            defaultInstance = new Envelope();
            Envelope.defaultInstance.timestamp = 0L;
            // Uses ByteString.EMPTY rather than null, so getData, getExtra and getPayload on the
            // default instance return an empty ByteString.
            Envelope.defaultInstance.data = ByteString.EMPTY;
            Envelope.defaultInstance.extra = ByteString.EMPTY;
            Envelope.defaultInstance.count = 0;
            Envelope.defaultInstance.payload = ByteString.EMPTY;
        }
        
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (this.memoizedSerializedSize != -1) {
                return this.memoizedSerializedSize;
            }
            // Each set field adds its tag plus its encoded value. For example, timestamp 1 (2
            // bytes) plus data of 3 bytes (1 tag + 1 length + 3 content = 5) gives 7, and unset
            // fields add nothing.
            if ((this.bitField & 0x1) == 0x1) {
                size += CodedOutputStream.computeInt64Size(1, this.timestamp);
            }
            if ((this.bitField & 0x2) == 0x2) {
                size += CodedOutputStream.computeBytesSize(2, this.data);
            }
            if ((this.bitField & 0x4) == 0x4) {
                size += CodedOutputStream.computeBytesSize(3, this.extra);
            }
            if ((this.bitField & 0x8) == 0x8) {
                // int32 values are sign-extended to 64 bits on the wire, so count -1 costs 1 tag
                // byte plus a 10-byte varint.
                size += CodedOutputStream.computeInt32Size(4, this.count);
            }
            if ((this.bitField & 0x10) == 0x10) {
                size += CodedOutputStream.computeBytesSize(5, this.payload);
            }
            return this.memoizedSerializedSize = size;
        }
        
        public boolean isInitialized() {
            final byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }
        
        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            // Fills the size cache only. The fields below are written with the same presence
            // checks and in the same order as getSerializedSize, so the written length matches the
            // computed size.
            this.getSerializedSize();
            // The tags written here (8, 18, 26, 32 and 42) are the ones readFields matches, so a
            // written Envelope parses back with the same presence bits.
            if ((this.bitField & 0x1) == 0x1) {
                output.writeInt64(1, this.timestamp);
            }
            if ((this.bitField & 0x2) == 0x2) {
                output.writeBytes(2, this.data);
            }
            if ((this.bitField & 0x4) == 0x4) {
                output.writeBytes(3, this.extra);
            }
            if ((this.bitField & 0x8) == 0x8) {
                output.writeInt32(4, this.count);
            }
            if ((this.bitField & 0x10) == 0x10) {
                output.writeBytes(5, this.payload);
            }
        }
        
        public MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }
        
        public MessageLite.Builder toBuilder() {
            return newBuilder().mergeFromEnvelope(this);
        }
        
        @Override
        protected Object writeReplace() {
            return super.writeReplace();
        }
        
        Envelope(final Builder builder, final byte unused) {
            this(builder);
        }
        
        /**
         * Starts with every byte field set to ByteString.EMPTY and no presence bits set, so
         * buildPartial never passes a null byte string to the message.
         */
        public static final class Builder extends GeneratedMessageLite.Builder
        {
            private int bitField;
            private long timestamp;
            private ByteString data;
            private ByteString extra;
            private int count;
            private ByteString payload;
            
            
            
            /**
             * Dispatches on the full tag (field number shifted left by 3, combined with the wire
             * type). Tags 18, 26 and 42 are length-delimited fields 2, 3 and 5; tags 8 and 32 are
             * varint fields 1 and 4. A known field number that arrives with another wire type
             * falls to the default branch and is treated as unknown.
             */
            private Builder readFields(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                int tag = 0;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        default: {
                            if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                        }
                        case 8: {
                            this.bitField |= 0x1;
                            this.timestamp = input.readInt64();
                            continue;
                        }
                        case 18: {
                            this.bitField |= 0x2;
                            this.data = input.readBytes();
                            continue;
                        }
                        case 26: {
                            this.bitField |= 0x4;
                            this.extra = input.readBytes();
                            continue;
                        }
                        case 32: {
                            this.bitField |= 0x8;
                            this.count = input.readInt32();
                            continue;
                        }
                        case 42: {
                            this.bitField |= 0x10;
                            this.payload = input.readBytes();
                            continue;
                        }
                    }
                }
                return this;
            }
            
            private Builder() {
                this.data = ByteString.EMPTY;
                this.extra = ByteString.EMPTY;
                this.payload = ByteString.EMPTY;
            }
            
            static Builder create() {
                return new Builder();
            }
            
            private Builder copy() {
                return new Builder().mergeFromEnvelope(this.buildPartial());
            }
            
            @Override
            public Object clone() {
                return this.copy();
            }
            
            public Builder setTimestamp(final long value) {
                this.bitField |= 0x1;
                this.timestamp = value;
                return this;
            }
            
            /**
             * Null is rejected before any state changes, so a failed call leaves both the value
             * and the presence bit untouched.
             */
            public Builder setData(final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField |= 0x2;
                this.data = value;
                return this;
            }
            
            public Builder setExtra(final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField |= 0x4;
                this.extra = value;
                return this;
            }
            
            public Builder setCount(final int value) {
                this.bitField |= 0x8;
                this.count = value;
                return this;
            }
            
            public Builder setPayload(final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField |= 0x10;
                this.payload = value;
                return this;
            }
            
            /**
             * Each field present in other overwrites the builder's value, and fields absent from
             * other keep what the builder had. For example, a builder with count 2 and data A,
             * merged with a message holding only count 5, ends with count 5 and data A.
             */
            public Builder mergeFromEnvelope(final Envelope other) {
                if (other != Envelope.getDefaultInstance()) {
                    if (other.hasTimestamp()) {
                        this.setTimestamp(other.getTimestamp());
                    }
                    if (other.hasData()) {
                        this.setData(other.getData());
                    }
                    if (other.hasExtra()) {
                        this.setExtra(other.getExtra());
                    }
                    if (other.hasCount()) {
                        this.setCount(other.getCount());
                    }
                    if (other.hasPayload()) {
                        this.setPayload(other.getPayload());
                    }
                }
                return this;
            }
            
            public Envelope build() {
                final Envelope result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }
            
            /**
             * Presence bits are copied one at a time, while values are copied whether set or not.
             * ByteString is immutable, so the message and the builder can share the same
             * instances.
             */
            public Envelope buildPartial() {
                final Envelope result = new Envelope(this, (byte) 0);
                final int fromBitField = this.bitField;
                int toBitField = 0;
                if ((fromBitField & 0x1) == 0x1) {
                    toBitField |= 0x1;
                }
                result.timestamp = this.timestamp;
                if ((fromBitField & 0x2) == 0x2) {
                    toBitField |= 0x2;
                }
                result.data = this.data;
                if ((fromBitField & 0x4) == 0x4) {
                    toBitField |= 0x4;
                }
                result.extra = this.extra;
                if ((fromBitField & 0x8) == 0x8) {
                    toBitField |= 0x8;
                }
                result.count = this.count;
                if ((fromBitField & 0x10) == 0x10) {
                    toBitField |= 0x10;
                }
                result.payload = this.payload;
                result.bitField = toBitField;
                return result;
            }
            
            @Override
            public AbstractMessageLite.Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                return this.readFields(input, extensionRegistry);
            }
            
            
        }
    }
    
    /**
     * Has the same fields and tags as the first three fields of Envelope: int64 timestamp (1),
     * bytes data (2) and bytes extra (3), with presence bits 0x1, 0x2 and 0x4. An Envelope with no
     * count or payload therefore encodes to the same bytes as a Packet.
     */
    public static final class Packet extends GeneratedMessageLite
    {
        /**
         * Assigned in the static block, which creates the instance and sets its timestamp to 0 in
         * one expression, then sets both byte fields to empty.
         */
        private static final Packet defaultInstance;
        private int bitField;
        private long timestamp;
        private ByteString data;
        private ByteString extra;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        
        private Packet(final Builder builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        private Packet() {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        public boolean hasTimestamp() {
            return (this.bitField & 0x1) == 0x1;
        }
        
        public static Builder newBuilder() {
            return Builder.create();
        }
        
        public static Builder newBuilderFrom(final Packet prototype) {
            return Builder.create().mergeFromPacket(prototype);
        }
        
        public long getTimestamp() {
            return this.timestamp;
        }
        
        public boolean hasData() {
            return (this.bitField & 0x2) == 0x2;
        }
        
        public ByteString getData() {
            return this.data;
        }
        
        public boolean hasExtra() {
            return (this.bitField & 0x4) == 0x4;
        }
        
        public ByteString getExtra() {
            return this.extra;
        }
        
        public MessageLite getDefaultInstanceForType() {
            return Packet.defaultInstance;
        }
        
        public static Packet getDefaultInstance() {
            return Packet.defaultInstance;
        }
        
        static {
            (defaultInstance = new Packet()).timestamp = 0L;
            Packet.defaultInstance.data = ByteString.EMPTY;
            Packet.defaultInstance.extra = ByteString.EMPTY;
        }
        
        @Override
        public int getSerializedSize() {
            int size = 0;
            // Cached after the first call; the fields are fixed once buildPartial returns the
            // message.
            if (this.memoizedSerializedSize != -1) {
                return this.memoizedSerializedSize;
            }
            if ((this.bitField & 0x1) == 0x1) {
                size += CodedOutputStream.computeInt64Size(1, this.timestamp);
            }
            // A bytes field costs one tag byte, a varint length and the content. A 200-byte data
            // adds 1 + 2 + 200 = 203, because a length above 127 needs two varint bytes.
            if ((this.bitField & 0x2) == 0x2) {
                size += CodedOutputStream.computeBytesSize(2, this.data);
            }
            if ((this.bitField & 0x4) == 0x4) {
                size += CodedOutputStream.computeBytesSize(3, this.extra);
            }
            return this.memoizedSerializedSize = size;
        }
        
        public boolean isInitialized() {
            final byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }
        
        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            // Fills the size cache only; the output follows the same presence checks and field
            // order as getSerializedSize.
            this.getSerializedSize();
            if ((this.bitField & 0x1) == 0x1) {
                output.writeInt64(1, this.timestamp);
            }
            if ((this.bitField & 0x2) == 0x2) {
                output.writeBytes(2, this.data);
            }
            if ((this.bitField & 0x4) == 0x4) {
                output.writeBytes(3, this.extra);
            }
        }
        
        public MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }
        
        public MessageLite.Builder toBuilder() {
            return newBuilder().mergeFromPacket(this);
        }
        
        @Override
        protected Object writeReplace() {
            return super.writeReplace();
        }
        
        Packet(final Builder builder, final byte unused) {
            this(builder);
        }
        
        /**
         * Starts with empty byte fields and no presence bits; it uses the same bit layout as
         * Packet, so buildPartial copies presence directly.
         */
        public static final class Builder extends GeneratedMessageLite.Builder
        {
            private int bitField;
            private long timestamp;
            private ByteString data;
            private ByteString extra;
            
            
            
            /**
             * Uses the same tag dispatch as the Envelope builder, limited to tags 8, 18 and 26.
             * When an Envelope's bytes are parsed here, its tags 32 and 42 land in the default
             * branch and go to parseUnknownField.
             */
            private Builder readFields(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                int tag = 0;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        default: {
                            if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                        }
                        case 8: {
                            this.bitField |= 0x1;
                            this.timestamp = input.readInt64();
                            continue;
                        }
                        case 18: {
                            this.bitField |= 0x2;
                            this.data = input.readBytes();
                            continue;
                        }
                        case 26: {
                            this.bitField |= 0x4;
                            this.extra = input.readBytes();
                            continue;
                        }
                    }
                }
                return this;
            }
            
            private Builder() {
                this.data = ByteString.EMPTY;
                this.extra = ByteString.EMPTY;
            }
            
            static Builder create() {
                return new Builder();
            }
            
            private Builder copy() {
                return new Builder().mergeFromPacket(this.buildPartial());
            }
            
            @Override
            public Object clone() {
                return this.copy();
            }
            
            public Builder setTimestamp(final long value) {
                this.bitField |= 0x1;
                this.timestamp = value;
                return this;
            }
            
            /**
             * Rejects null before touching state, so the presence bit is not set for a null value.
             */
            public Builder setData(final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField |= 0x2;
                this.data = value;
                return this;
            }
            
            public Builder setExtra(final ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField |= 0x4;
                this.extra = value;
                return this;
            }
            
            /**
             * Overwrites only the fields present in other. A merge from the default instance
             * returns at once with this builder unchanged.
             */
            public Builder mergeFromPacket(final Packet other) {
                if (other != Packet.getDefaultInstance()) {
                    if (other.hasTimestamp()) {
                        this.setTimestamp(other.getTimestamp());
                    }
                    if (other.hasData()) {
                        this.setData(other.getData());
                    }
                    if (other.hasExtra()) {
                        this.setExtra(other.getExtra());
                    }
                }
                return this;
            }
            
            public Packet build() {
                final Packet result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }
            
            /**
             * Builds a message that shares the builder's ByteString references. Later setter calls
             * replace the builder's references and do not affect messages already built.
             */
            public Packet buildPartial() {
                final Packet result = new Packet(this, (byte) 0);
                final int fromBitField = this.bitField;
                int toBitField = 0;
                if ((fromBitField & 0x1) == 0x1) {
                    toBitField |= 0x1;
                }
                result.timestamp = this.timestamp;
                if ((fromBitField & 0x2) == 0x2) {
                    toBitField |= 0x2;
                }
                result.data = this.data;
                if ((fromBitField & 0x4) == 0x4) {
                    toBitField |= 0x4;
                }
                result.extra = this.extra;
                result.bitField = toBitField;
                return result;
            }
            
            @Override
            public AbstractMessageLite.Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                return this.readFields(input, extensionRegistry);
            }
            
            
        }
    }
    
    /**
     * Repeated int64 field 1 kept as a list. It has no presence bits, because an empty list means
     * the field is unset. Each element is written with its own tag rather than packed.
     */
    public static final class ValueList extends GeneratedMessageLite
    {
        /**
         * Its values list is Collections.emptyList(), so the default instance reads as an empty
         * list.
         */
        private static final ValueList defaultInstance;
        /**
         * In a built message this is the empty list, an unmodifiable wrapper made by buildPartial,
         * or a list adopted from another built message. It is never the builder's own ArrayList,
         * which is what lets builders adopt it without copying.
         */
        private List<Long> values;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        
        private ValueList(final Builder builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        private ValueList() {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        public static Builder newBuilder() {
            return Builder.create();
        }
        
        public static Builder newBuilderFrom(final ValueList prototype) {
            return Builder.create().mergeFromValueList(prototype);
        }
        
        public MessageLite getDefaultInstanceForType() {
            return ValueList.defaultInstance;
        }
        
        public static ValueList getDefaultInstance() {
            return ValueList.defaultInstance;
        }
        
        static {
            (defaultInstance = new ValueList()).values = Collections.emptyList();
        }
        
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (this.memoizedSerializedSize != -1) {
                return this.memoizedSerializedSize;
            }
            // Counts each element as one tag byte plus its varint. For example, values [1, 300]
            // give a data size of 1 + 2 = 3, plus 2 tag bytes, so 5; an empty list gives 0.
            int dataSize = 0;
            for (int i = 0; i < this.values.size(); ++i) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(this.values.get(i).longValue());
            }
            size += dataSize;
            // Field 1's tag fits in one byte, so each element adds exactly one byte for its tag.
            size += this.values.size() * 1;
            return this.memoizedSerializedSize = size;
        }
        
        public boolean isInitialized() {
            final byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }
        
        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            // Writes each element under its own tag 8 (unpacked form), matching the size computed
            // above; readFields accepts both this form and the packed form.
            for (int i = 0; i < this.values.size(); ++i) {
                output.writeInt64(1, this.values.get(i).longValue());
            }
        }
        
        public MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }
        
        public MessageLite.Builder toBuilder() {
            return newBuilder().mergeFromValueList(this);
        }
        
        @Override
        protected Object writeReplace() {
            return super.writeReplace();
        }
        
        ValueList(final Builder builder, final byte unused) {
            this(builder);
        }
        
        /**
         * Here bit 0x1 does not mark presence. It records that values is a private ArrayList this
         * builder may change in place. When the bit is clear, values may be the empty list or
         * shared with a built message, and it must be copied before any add.
         */
        public static final class Builder extends GeneratedMessageLite.Builder
        {
            private int bitField;
            private List<Long> values;
            
            
            
            /**
             * Accepts field 1 both unpacked (tag 8, one element per tag) and packed (tag 10, one
             * length-delimited run). Both forms append in input order, so input that mixes them is
             * concatenated into one list.
             */
            private Builder readFields(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                int tag = 0;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        default: {
                            if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                        }
                        case 8: {
                            this.ensureValuesMutable();
                            this.values.add(input.readInt64());
                            continue;
                        }
                        // packed encoding of the same field
                        case 10: {
                            // Restricts reading to the run's declared length. For example, bytes
                            // 0A 03 01 AC 02 give length 3 and append 1 and 300; popLimit then
                            // restores the outer limit.
                            final int limit = input.pushLimit(input.readRawVarint32());
                            while (input.getBytesUntilLimit() > 0) {
                                final long value = input.readInt64();
                                // Called for each element; after the first copy the bit is set, so
                                // later calls do nothing.
                                this.ensureValuesMutable();
                                this.values.add(value);
                            }
                            input.popLimit(limit);
                            continue;
                        }
                    }
                }
                return this;
            }
            
            /**
             * Starts with the shared immutable empty list; the first add copies it into an
             * ArrayList.
             */
            private Builder() {
                this.values = Collections.emptyList();
            }
            
            static Builder create() {
                return new Builder();
            }
            
            /**
             * buildPartial freezes the current list, and the new builder adopts that same frozen
             * list. Both builders share it until one of them adds an element, and that builder
             * copies it first.
             */
            private Builder copy() {
                return new Builder().mergeFromValueList(this.buildPartial());
            }
            
            /**
             * Copy-on-write guard. The first call copies the current list into a new ArrayList and
             * sets bit 0x1, so later calls keep changing that same copy.
             */
            private void ensureValuesMutable() {
                if ((this.bitField & 0x1) != 0x1) {
                    this.values = new ArrayList<Long>(this.values);
                    this.bitField |= 0x1;
                }
            }
            
            @Override
            public Object clone() {
                return this.copy();
            }
            
            public Builder mergeFromValueList(final ValueList other) {
                // A source that is the default instance or empty adds nothing.
                if (other != ValueList.getDefaultInstance() && !other.values.isEmpty()) {
                    if (this.values.isEmpty()) {
                        // This builder's list is empty, so it adopts the source's list by
                        // reference. Clearing bit 0x1 makes the next add copy the list instead of
                        // changing the source message.
                        this.values = other.values;
                        this.bitField &= 0xFFFFFFFE;
                    }
                    else {
                        // Appends after making the list private; for example, builder [5] merged
                        // with [6, 7] gives [5, 6, 7].
                        this.ensureValuesMutable();
                        this.values.addAll(other.values);
                    }
                }
                return this;
            }
            
            /**
             * Makes the list private first, then appends each element of the iterable in iteration
             * order.
             */
            public Builder addAllValues(final Iterable<? extends Long> values) {
                this.ensureValuesMutable();
                GeneratedMessageLite.Builder.addAll(values, this.values);
                return this;
            }
            
            public ValueList build() {
                final ValueList result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }
            
            /**
             * If this builder owns a mutable list, it wraps the list as unmodifiable and clears
             * bit 0x1. The message and the builder then share the wrapper, and the builder's next
             * change copies the list instead of altering the built message.
             */
            public ValueList buildPartial() {
                final ValueList result = new ValueList(this, (byte) 0);
                if ((this.bitField & 0x1) == 0x1) {
                    this.values = Collections.unmodifiableList(this.values);
                    this.bitField &= 0xFFFFFFFE;
                }
                result.values = this.values;
                return result;
            }
            
            @Override
            public AbstractMessageLite.Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                return this.readFields(input, extensionRegistry);
            }
            
            
        }
    }
    
    /**
     * Has the same structure and encoding as ValueList, with the repeated int64 field 1 stored in
     * ids. Bytes written by either type parse into the other with the same elements.
     */
    public static final class IdList extends GeneratedMessageLite
    {
        /**
         * Its ids list is Collections.emptyList(), so the default instance reads as an empty list.
         */
        private static final IdList defaultInstance;
        private List<Long> ids;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;
        
        private IdList(final Builder builder) {
            super(builder);
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        private IdList() {
            this.memoizedIsInitialized = -1;
            this.memoizedSerializedSize = -1;
        }
        
        public static Builder newBuilder() {
            return Builder.create();
        }
        
        public static Builder newBuilderFrom(final IdList prototype) {
            return Builder.create().mergeFromIdList(prototype);
        }
        
        public MessageLite getDefaultInstanceForType() {
            return IdList.defaultInstance;
        }
        
        public static IdList getDefaultInstance() {
            return IdList.defaultInstance;
        }
        
        static {
            (defaultInstance = new IdList()).ids = Collections.emptyList();
        }
        
        @Override
        public int getSerializedSize() {
            int size = 0;
            if (this.memoizedSerializedSize != -1) {
                return this.memoizedSerializedSize;
            }
            // Each id costs one tag byte plus its varint. For example, ids [7, 128] give 1 + 2
            // data bytes plus 2 tag bytes, so 5.
            int dataSize = 0;
            for (int i = 0; i < this.ids.size(); ++i) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(this.ids.get(i).longValue());
            }
            size += dataSize;
            size += this.ids.size() * 1;
            return this.memoizedSerializedSize = size;
        }
        
        public boolean isInitialized() {
            final byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != -1) {
                return isInitialized == 1;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }
        
        @Override
        public void writeTo(final CodedOutputStream output) throws IOException {
            this.getSerializedSize();
            // Writes each id under tag 8 unpacked, one tag per element, in list order.
            for (int i = 0; i < this.ids.size(); ++i) {
                output.writeInt64(1, this.ids.get(i).longValue());
            }
        }
        
        public MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }
        
        public MessageLite.Builder toBuilder() {
            return newBuilder().mergeFromIdList(this);
        }
        
        @Override
        protected Object writeReplace() {
            return super.writeReplace();
        }
        
        IdList(final Builder builder, final byte unused) {
            this(builder);
        }
        
        /**
         * Bit 0x1 marks that ids is a private ArrayList this builder may change in place; while
         * the bit is clear, ids must be copied before any change.
         */
        public static final class Builder extends GeneratedMessageLite.Builder
        {
            private int bitField;
            private List<Long> ids;
            
            
            
            /**
             * Appends ids in input order from both the unpacked tag 8 and the packed tag 10 forms;
             * any other tag goes to parseUnknownField.
             */
            private Builder readFields(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                int tag = 0;
                while ((tag = input.readTag()) != 0) {
                    switch (tag) {
                        default: {
                            if (!this.parseUnknownField(input, extensionRegistry, tag)) {
                                return this;
                            }
                            continue;
                        }
                        case 8: {
                            this.ensureValuesMutable();
                            this.ids.add(input.readInt64());
                            continue;
                        }
                        // packed encoding of the same field
                        case 10: {
                            // Reads varints until the length-delimited run is used up. popLimit
                            // then restores the enclosing limit so that parsing continues with the
                            // next tag.
                            final int limit = input.pushLimit(input.readRawVarint32());
                            while (input.getBytesUntilLimit() > 0) {
                                final long value = input.readInt64();
                                this.ensureValuesMutable();
                                this.ids.add(value);
                            }
                            input.popLimit(limit);
                            continue;
                        }
                    }
                }
                return this;
            }
            
            private Builder() {
                this.ids = Collections.emptyList();
            }
            
            static Builder create() {
                return new Builder();
            }
            
            /**
             * buildPartial freezes ids and the fresh builder adopts that frozen list. The two
             * builders share it until either one changes it, and that one copies first.
             */
            private Builder copy() {
                return new Builder().mergeFromIdList(this.buildPartial());
            }
            
            /**
             * Applies the same copy-on-write guard as in ValueList, to ids: the first call copies
             * into a new ArrayList, and later calls reuse it.
             */
            private void ensureValuesMutable() {
                if ((this.bitField & 0x1) != 0x1) {
                    this.ids = new ArrayList<Long>(this.ids);
                    this.bitField |= 0x1;
                }
            }
            
            @Override
            public Object clone() {
                return this.copy();
            }
            
            /**
             * Adopts the source's list by reference when this builder's list is empty, clearing
             * bit 0x1 so the next change copies it. Otherwise it appends a copy of the source's
             * elements, so [1] merged with [2, 3] gives [1, 2, 3].
             */
            public Builder mergeFromIdList(final IdList other) {
                if (other != IdList.getDefaultInstance() && !other.ids.isEmpty()) {
                    if (this.ids.isEmpty()) {
                        this.ids = other.ids;
                        this.bitField &= 0xFFFFFFFE;
                    }
                    else {
                        this.ensureValuesMutable();
                        this.ids.addAll(other.ids);
                    }
                }
                return this;
            }
            
            /**
             * Despite the parameter name, this appends to ids, after making the list private to
             * this builder.
             */
            public Builder addAllValues(final Iterable<? extends Long> values) {
                this.ensureValuesMutable();
                GeneratedMessageLite.Builder.addAll(values, this.ids);
                return this;
            }
            
            public IdList build() {
                final IdList result = this.buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }
            
            /**
             * Wraps a builder-owned list as unmodifiable and clears bit 0x1 before handing it to
             * the message, so later builder changes go to a new copy.
             */
            public IdList buildPartial() {
                final IdList result = new IdList(this, (byte) 0);
                if ((this.bitField & 0x1) == 0x1) {
                    this.ids = Collections.unmodifiableList(this.ids);
                    this.bitField &= 0xFFFFFFFE;
                }
                result.ids = this.ids;
                return result;
            }
            
            @Override
            public AbstractMessageLite.Builder mergeFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) {
                return this.readFields(input, extensionRegistry);
            }
            
            
        }
    }
}
