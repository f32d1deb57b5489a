/*
 * Protocol Buffers lite message types, each made of an immutable message class and a builder. The
 * builder collects fields through setters, merges from another message, or parses them from a
 * CodedInputStream, and then buildPartial copies the fields into a new message. Both sides record
 * which optional fields were set in a bitField0 mask, and writeTo and getSerializedSize emit and
 * count only the marked fields, with the size cached after the first computation. In the two types
 * that carry a list, the builder uses one extra mask bit to record whether it owns a private
 * mutable copy of the list, so a built message and its builder can share one frozen list until the
 * builder changes it. No field is required, so isInitialized always reports true and buildChecked
 * never throws.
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
 * Holds no state of its own; it only nests the seven message types under one outer name.
 */
public final class MessageProtos {
    /**
     * One optional int64 at field number 1. Bit 1 of bitField0 records whether it was set, so a
     * value explicitly set to 0 is written while an unset value is not, even though both read back
     * as 0.
     */
    public static final class LongMessage extends GeneratedMessageLite {
        /**
         * Shared empty message returned by getDefaultInstance and getDefaultInstanceForType.
         * Builder mergeFrom recognises it by identity and skips it, and the static block below
         * gives its field the zero value.
         */
        private static final LongMessage DEFAULT_INSTANCE = new LongMessage();
        /**
         * Only bit 1 is used; buildPartial sets it from the builder and parsing never writes to a
         * built message.
         */
        private int bitField0;
        private long value;
        /**
         * -1 means not computed yet and 1 means initialized; nothing in this class ever stores 0,
         * so the false branch of isInitialized is never taken.
         */
        private byte memoizedIsInitialized;
        /**
         * -1 means not computed yet; any real size is 0 or more, so -1 cannot be mistaken for a
         * cached result.
         */
        private int memoizedSerializedSize;

        /**
         * Called only from buildPartial, which assigns the fields after this constructor returns;
         * both caches start at -1, so the first query computes them from those final fields.
         */
        private LongMessage(LongMessageBuilder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        /**
         * Used only for DEFAULT_INSTANCE, whose field is then set in the static block.
         */
        private LongMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        public static LongMessageBuilder newBuilder() {
            return new LongMessageBuilder();
        }

        /**
         * Returns a builder preloaded with the prototype's set fields; passing the default
         * instance yields an empty builder because mergeFrom skips it.
         */
        public static LongMessageBuilder newBuilder(LongMessage prototype) {
            return new LongMessageBuilder().mergeFrom(prototype);
        }

        public static LongMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasValue() {
            return (this.bitField0 & 1) == 1;
        }

        /**
         * Reads 0 when hasValue is false, since the builder sets the value and its bit together
         * and the field otherwise keeps its zero default.
         */
        public final long getValue() {
            return this.value;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // Fills the size cache before writing; the writes do not read it. With bit 1 clear
            // nothing is written, so an empty message produces zero bytes.
            getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                output.writeInt64(1, this.value);
            }
        }

        @Override
        public final int getSerializedSize() {
            // Serialized size is computed once and then served from memoizedSerializedSize; this
            // is valid because the fields do not change after buildPartial returns.
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                // One tag byte plus the varint: value 300 needs two varint bytes, giving 3, while
                // any negative value takes ten varint bytes, giving 11.
                size = 0 + CodedOutputStream.computeInt64Size(1, this.value);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        public final boolean isInitialized() {
            // The first call stores 1 and returns true; every later call finds 1 and also returns
            // true.
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != (byte) -1) {
                return isInitialized == (byte) 1;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        @Override
        protected final Object writeReplace() {
            // Hands Java serialization to the base class's writeReplace; the override adds no
            // behaviour.
            return super.writeReplace();
        }

        /**
         * Gives an empty builder, while toBuilder below starts from this message's fields.
         */
        public final MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        public final MessageLite.Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            // Runs after the field initializer has created DEFAULT_INSTANCE, so it sets the field
            // on an object that already exists.
            DEFAULT_INSTANCE.value = 0;
        }

        /**
         * Mutable side of LongMessage. Its bitField0 uses the same bit 1, and each build call
         * copies the field into a new message, so one builder can produce several independent
         * messages.
         */
        public static final class LongMessageBuilder extends GeneratedMessageLite.Builder {
            private int bitField0;
            private long value;

            private LongMessageBuilder() {}

            // Reads fields until the end tag (0) or an unknown field that ends the input.
            private LongMessageBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                // break only leaves the switch and reaches return this; continue restarts the loop
                // for the next tag. Tag 0 and a false result from parseUnknownField both end parsing,
                // and fields read so far are kept.
                while (true) {
                    // A tag is the field number times 8 plus the wire type; readTag returns 0 once
                    // the input is exhausted.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            break;
                        // Tag 8 is field 1 with varint wire type (1 × 8 + 0), matching the
                        // writeInt64(1, ...) call in writeTo. If the field appears twice, the
                        // later read overwrites the earlier one, so the last value wins.
                        case 8:
                            this.bitField0 |= 1;
                            this.value = input.readInt64();
                            continue;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            continue;
                    }
                    return this;
                }
            }

            /**
             * Copies only the fields that other has set, so an unset field in other leaves this
             * builder's value untouched.
             */
            public final LongMessageBuilder mergeFrom(LongMessage other) {
                if (other != LongMessage.getDefaultInstance() && other.hasValue()) {
                    setValue(other.getValue());
                }
                return this;
            }

            /**
             * Copies the value and rebuilds the has-bit for the new message; later setValue calls
             * on this builder leave messages already built unchanged.
             */
            public final LongMessage buildPartial() {
                LongMessage result = new LongMessage(this);
                int bitField0 = 0;
                if ((this.bitField0 & 1) == 1) {
                    bitField0 = 0 | 1;
                }
                result.value = this.value;
                result.bitField0 = bitField0;
                return result;
            }

            /**
             * Clones by building a message from the current state and merging it into a fresh
             * builder, so the copy carries exactly the fields marked as set.
             */
            private LongMessageBuilder copy() {
                return new LongMessageBuilder().mergeFrom(buildPartial());
            }

            /**
             * Setting the bit and the value together keeps hasValue and getValue consistent; there
             * is no way to clear the bit again.
             */
            public final LongMessageBuilder setValue(long value) {
                this.bitField0 |= 1;
                this.value = value;
                return this;
            }

            /**
             * buildPartial followed by the initialization check; since isInitialized is always
             * true here, the result is the same as buildPartial.
             */
            public final LongMessage buildChecked() {
                LongMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public final Object clone() {
                return copy();
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                return parseFromStream(input, extensionRegistry);
            }
        }
    }

    /**
     * Same layout and behaviour as LongMessage: one optional int64 at field 1 under bit 1. Bytes
     * written by either type therefore parse into the other.
     */
    public static final class TimestampMessage extends GeneratedMessageLite {
        private static final TimestampMessage DEFAULT_INSTANCE = new TimestampMessage();
        private int bitField0;
        /**
         * Holds 0 when unset, matching the default instance.
         */
        private long value;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;

        private TimestampMessage(TimestampMessageBuilder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private TimestampMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        public static TimestampMessageBuilder newBuilder() {
            return new TimestampMessageBuilder();
        }

        public static TimestampMessageBuilder newBuilder(TimestampMessage prototype) {
            return new TimestampMessageBuilder().mergeFrom(prototype);
        }

        public static TimestampMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasValue() {
            return (this.bitField0 & 1) == 1;
        }

        public final long getValue() {
            return this.value;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // Primes the size cache; an unset value writes nothing.
            getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                output.writeInt64(1, this.value);
            }
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                // Same count as in LongMessage: one tag byte plus 1 to 10 varint bytes depending
                // on the value's magnitude and sign.
                size = 0 + CodedOutputStream.computeInt64Size(1, this.value);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        public final boolean isInitialized() {
            // Nothing is required, so this settles on 1 at the first call.
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != (byte) -1) {
                return isInitialized == (byte) 1;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        @Override
        protected final Object writeReplace() {
            return super.writeReplace();
        }

        public final MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        public final MessageLite.Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            DEFAULT_INSTANCE.value = 0;
        }

        /**
         * Builder for TimestampMessage; bit 1 in its bitField0 mirrors the message's has-bit.
         */
        public static final class TimestampMessageBuilder extends GeneratedMessageLite.Builder {
            private int bitField0;
            private long value;

            private TimestampMessageBuilder() {}

            // Reads fields until the end tag (0) or an unknown field that ends the input.
            private TimestampMessageBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    // Each loop pass reads one tag and either consumes a known field or lets
                    // parseUnknownField decide whether parsing goes on.
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            break;
                        // Field 1, varint; repeated occurrences overwrite, leaving the last one.
                        case 8:
                            this.bitField0 |= 1;
                            this.value = input.readInt64();
                            continue;
                        default:
                            // A false result ends parsing here, through break and then return
                            // this, keeping what was read so far.
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            continue;
                    }
                    return this;
                }
            }

            /**
             * The default instance has no bits set, so skipping it by identity has the same effect
             * as merging it.
             */
            public final TimestampMessageBuilder mergeFrom(TimestampMessage other) {
                if (other != TimestampMessage.getDefaultInstance() && other.hasValue()) {
                    setValue(other.getValue());
                }
                return this;
            }

            /**
             * The message receives only bit 1, and only when the builder has it set.
             */
            public final TimestampMessage buildPartial() {
                TimestampMessage result = new TimestampMessage(this);
                int bitField0 = 0;
                if ((this.bitField0 & 1) == 1) {
                    bitField0 = 0 | 1;
                }
                result.value = this.value;
                result.bitField0 = bitField0;
                return result;
            }

            /**
             * Used by clone; the new builder owns its own copy of the single primitive field.
             */
            private TimestampMessageBuilder copy() {
                return new TimestampMessageBuilder().mergeFrom(buildPartial());
            }

            public final TimestampMessageBuilder setValue(long value) {
                this.bitField0 |= 1;
                this.value = value;
                return this;
            }

            /**
             * Never throws in practice, because TimestampMessage reports itself initialized
             * unconditionally.
             */
            public final TimestampMessage buildChecked() {
                TimestampMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public final Object clone() {
                return copy();
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                return parseFromStream(input, extensionRegistry);
            }
        }
    }

    /**
     * Again one optional int64 at field 1 under bit 1, wire-compatible with LongMessage and
     * TimestampMessage.
     */
    public static final class SingleLongMessage extends GeneratedMessageLite {
        private static final SingleLongMessage DEFAULT_INSTANCE = new SingleLongMessage();
        private int bitField0;
        private long value;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;

        private SingleLongMessage(SingleLongMessageBuilder builder) {
            super(builder);
            // Both caches are reset for each new message, so a built message never inherits a size
            // computed for another one.
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private SingleLongMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        public static SingleLongMessageBuilder newBuilder() {
            return new SingleLongMessageBuilder();
        }

        public static SingleLongMessageBuilder newBuilder(SingleLongMessage prototype) {
            return new SingleLongMessageBuilder().mergeFrom(prototype);
        }

        public static SingleLongMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasValue() {
            return (this.bitField0 & 1) == 1;
        }

        public final long getValue() {
            return this.value;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // An empty message, with bit 1 clear, writes no bytes at all.
            getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                output.writeInt64(1, this.value);
            }
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                // Value 1 encodes as one tag byte plus one varint byte, giving 2.
                size = 0 + CodedOutputStream.computeInt64Size(1, this.value);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != (byte) -1) {
                return isInitialized == (byte) 1;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        @Override
        protected final Object writeReplace() {
            return super.writeReplace();
        }

        public final MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        public final MessageLite.Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            // Kept at 0 so getValue on the default instance agrees with an unset field.
            DEFAULT_INSTANCE.value = 0;
        }

        /**
         * Builder for SingleLongMessage; parse, merge and build follow the same steps as
         * LongMessageBuilder.
         */
        public static final class SingleLongMessageBuilder extends GeneratedMessageLite.Builder {
            private int bitField0;
            private long value;

            private SingleLongMessageBuilder() {}

            // Reads fields until the end tag (0) or an unknown field that ends the input.
            private SingleLongMessageBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            break;
                        // Tag 8 is the only tag stored; any other tag goes to the default branch.
                        case 8:
                            this.bitField0 |= 1;
                            this.value = input.readInt64();
                            continue;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            continue;
                    }
                    return this;
                }
            }

            public final SingleLongMessageBuilder mergeFrom(SingleLongMessage other) {
                // Combines the identity shortcut and the has-bit check, so only a set value is
                // copied.
                if (other != SingleLongMessage.getDefaultInstance() && other.hasValue()) {
                    setValue(other.getValue());
                }
                return this;
            }

            /**
             * A fresh message is created on every call, so two calls give two distinct objects
             * with equal content.
             */
            public final SingleLongMessage buildPartial() {
                SingleLongMessage result = new SingleLongMessage(this);
                int bitField0 = 0;
                if ((this.bitField0 & 1) == 1) {
                    bitField0 = 0 | 1;
                }
                result.value = this.value;
                result.bitField0 = bitField0;
                return result;
            }

            private SingleLongMessageBuilder copy() {
                return new SingleLongMessageBuilder().mergeFrom(buildPartial());
            }

            /**
             * Chainable; the bit is set before the value, and both are plain field writes.
             */
            public final SingleLongMessageBuilder setValue(long value) {
                this.bitField0 |= 1;
                this.value = value;
                return this;
            }

            public final SingleLongMessage buildChecked() {
                SingleLongMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public final Object clone() {
                return copy();
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                return parseFromStream(input, extensionRegistry);
            }
        }
    }

    /**
     * Carries an optional int64 at field 1 (bit 1), an optional int32 at field 2 (bit 2) and a
     * repeated int64 at field 3. The list has no has-bit; an empty list simply writes nothing.
     */
    public static final class LongListMessage extends GeneratedMessageLite {
        private static final LongListMessage DEFAULT_INSTANCE = new LongListMessage();
        private int bitField0;
        private int intValue;
        private long value;
        /**
         * Never null in a built message or in the default instance: buildPartial always assigns
         * the builder's list and the static block sets an empty one. This matters because writeTo
         * and getSerializedSize call size() on it.
         */
        private List<Long> valueList;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;

        private LongListMessage(LongListMessageBuilder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private LongListMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        public static LongListMessageBuilder newBuilder() {
            return new LongListMessageBuilder();
        }

        public static LongListMessageBuilder newBuilder(LongListMessage prototype) {
            return new LongListMessageBuilder().mergeFrom(prototype);
        }

        public static LongListMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasValue() {
            return (this.bitField0 & 1) == 1;
        }

        public final long getValue() {
            return this.value;
        }

        public final boolean hasIntValue() {
            return (this.bitField0 & 2) == 2;
        }

        public final int getIntValue() {
            return this.intValue;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                output.writeInt64(1, this.value);
            }
            if ((this.bitField0 & 2) == 2) {
                // A negative int32 is sign-extended on the wire and takes ten bytes, which
                // computeInt32Size also counts.
                output.writeInt32(2, this.intValue);
            }
            // Writes each element as its own tag-24 entry, the unpacked form; the builder's parser
            // accepts this form and the packed form under tag 26.
            for (int i = 0; i < this.valueList.size(); i++) {
                output.writeInt64(3, this.valueList.get(i).longValue());
            }
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                size = 0 + CodedOutputStream.computeInt64Size(1, this.value);
            }
            if ((this.bitField0 & 2) == 2) {
                size += CodedOutputStream.computeInt32Size(2, this.intValue);
            }
            // Element sizes are summed without tags here; the tags are added at once below.
            int dataSize = 0;
            for (int i = 0; i < this.valueList.size(); i++) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(this.valueList.get(i).longValue());
            }
            // Tag 24 fits in one byte, so each element adds one tag byte. Example: elements 1 and
            // 300 give dataSize 1 + 2 = 3, and the list adds 3 + 2 = 5 bytes to the size.
            size = (size + dataSize) + (this.valueList.size() * 1);
            this.memoizedSerializedSize = size;
            return size;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != (byte) -1) {
                return isInitialized == (byte) 1;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        @Override
        protected final Object writeReplace() {
            return super.writeReplace();
        }

        public final MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        public final MessageLite.Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            DEFAULT_INSTANCE.value = 0;
            DEFAULT_INSTANCE.intValue = 0;
            // An immutable empty list; builders never add to it in place, because
            // ensureValueListIsMutable copies first.
            DEFAULT_INSTANCE.valueList = Collections.emptyList();
        }

        /**
         * In this builder, bit 4 of bitField0 marks no field. It means valueList is the builder's
         * own ArrayList and may be changed in place; when it is clear, the list may be the shared
         * empty list, or shared with a built or merged message, and must be copied before any add.
         */
        public static final class LongListMessageBuilder extends GeneratedMessageLite.Builder {
            private int bitField0;
            private long value;
            private int intValue;
            /**
             * Starts as the shared immutable empty list with bit 4 clear, so the first add
             * triggers a copy.
             */
            private List<Long> valueList = Collections.emptyList();

            private LongListMessageBuilder() {}

            // Reads fields until the end tag (0) or an unknown field that ends the input.
            private LongListMessageBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            break;
                        // Field 1, varint wire type; the last occurrence wins.
                        case 8:
                            this.bitField0 |= 1;
                            this.value = input.readInt64();
                            continue;
                        // Tag 16 is field 2 with varint wire type (2 × 8 + 0).
                        case 16:
                            this.bitField0 |= 2;
                            this.intValue = input.readInt32();
                            continue;
                        // Tag 24 is field 3 with varint wire type; each such tag carries one
                        // element, appended in input order.
                        case 24:
                            {
                                ensureValueListIsMutable();
                                this.valueList.add(Long.valueOf(input.readInt64()));
                                continue;
                            }
                        case 26:
                            {
                                // packed encoding: a length-delimited run of values
                                int oldLimit = input.pushLimit(input.readRawVarint32());
                                while (input.getBytesUntilLimit() > 0) {
                                    long element = input.readInt64();
                                    // Only the first call copies, because it sets bit 4; later
                                    // iterations find the bit set and add to the same list.
                                    ensureValueListIsMutable();
                                    this.valueList.add(Long.valueOf(element));
                                }
                                input.popLimit(oldLimit);
                                continue;
                            }
                        default:
                            // Tags other than 0, 8, 16, 24 and 26 reach here; parseUnknownField
                            // decides whether the loop goes on.
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            continue;
                    }
                    return this;
                }
            }

            /**
             * Scalars are copied only when set in other; list elements from other are appended
             * after any already in this builder.
             */
            public final LongListMessageBuilder mergeFrom(LongListMessage other) {
                if (other != LongListMessage.getDefaultInstance()) {
                    if (other.hasValue()) {
                        setValue(other.getValue());
                    }
                    if (other.hasIntValue()) {
                        setIntValue(other.getIntValue());
                    }
                    if (!other.valueList.isEmpty()) {
                        // Adopting other's list avoids a copy. Clearing bit 4 (-5 is ~4) marks the
                        // list as shared, so a later add copies it first and other's list is never
                        // changed.
                        if (this.valueList.isEmpty()) {
                            this.valueList = other.valueList;
                            this.bitField0 &= -5;
                        } else {
                            // This builder already has elements; it makes its list private before
                            // appending so that no shared list is modified.
                            ensureValueListIsMutable();
                            this.valueList.addAll(other.valueList);
                        }
                    }
                }
                return this;
            }

            public final LongListMessage buildPartial() {
                // i collects the message's has-bits: it starts at 1 and drops to 0 when bit 1 is
                // missing, then gains 2 if field 2 is set. Bit 4 is never passed on. Example:
                // builder bits 1 | 2 | 4 = 7 give the message bits 3.
                int i = 1;
                LongListMessage result = new LongListMessage(this);
                int bitField0 = this.bitField0;
                if ((bitField0 & 1) != 1) {
                    i = 0;
                }
                result.value = this.value;
                if ((bitField0 & 2) == 2) {
                    i |= 2;
                }
                result.intValue = this.intValue;
                // Freezes the builder's list and clears bit 4, so message and builder share one
                // unmodifiable list; the builder's next add copies it first, leaving the built
                // message unchanged.
                if ((this.bitField0 & 4) == 4) {
                    this.valueList = Collections.unmodifiableList(this.valueList);
                    this.bitField0 &= -5;
                }
                result.valueList = this.valueList;
                result.bitField0 = i;
                return result;
            }

            /**
             * buildPartial freezes this builder's list, and the new builder adopts that list as
             * shared, so neither can change the other's elements.
             */
            private LongListMessageBuilder copy() {
                return new LongListMessageBuilder().mergeFrom(buildPartial());
            }

            /**
             * Copies the current list into a new ArrayList the first time the builder mutates it
             * after creation, sharing or building; bit 4 then skips the copy until the list is
             * shared again.
             */
            private void ensureValueListIsMutable() {
                if ((this.bitField0 & 4) != 4) {
                    this.valueList = new ArrayList<>(this.valueList);
                    this.bitField0 |= 4;
                }
            }

            public final LongListMessageBuilder setValue(long value) {
                this.bitField0 |= 1;
                this.value = value;
                return this;
            }

            public final LongListMessageBuilder setIntValue(int value) {
                this.bitField0 |= 2;
                this.intValue = value;
                return this;
            }

            /**
             * The list is made private first, then the library's addAll appends each element of
             * values to it.
             */
            public final LongListMessageBuilder addAllValues(Iterable<? extends Long> values) {
                ensureValueListIsMutable();
                GeneratedMessageLite.Builder.addAll(values, this.valueList);
                return this;
            }

            /**
             * isInitialized is always true for this type, so this always returns the buildPartial
             * result.
             */
            public final LongListMessage buildChecked() {
                LongListMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public final Object clone() {
                return copy();
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                return parseFromStream(input, extensionRegistry);
            }
        }
    }

    /**
     * Carries an optional int64 at field 1 (bit 1) and two optional byte strings, first at field 2
     * (bit 2) and second at field 3 (bit 4).
     */
    public static final class BytesPairMessage extends GeneratedMessageLite {
        private static final BytesPairMessage DEFAULT_INSTANCE = new BytesPairMessage();
        /**
         * ByteString.EMPTY when unset, both on the default instance and on messages built from a
         * builder that never set it.
         */
        private ByteString first;
        private int bitField0;
        private ByteString second;
        private long value;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;

        private BytesPairMessage(BytesPairMessageBuilder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private BytesPairMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        public static BytesPairMessageBuilder newBuilder() {
            return new BytesPairMessageBuilder();
        }

        public static BytesPairMessageBuilder newBuilder(BytesPairMessage prototype) {
            return new BytesPairMessageBuilder().mergeFrom(prototype);
        }

        public static BytesPairMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasValue() {
            return (this.bitField0 & 1) == 1;
        }

        public final long getValue() {
            return this.value;
        }

        public final boolean hasFirst() {
            return (this.bitField0 & 2) == 2;
        }

        public final ByteString getFirst() {
            return this.first;
        }

        public final boolean hasSecond() {
            return (this.bitField0 & 4) == 4;
        }

        public final ByteString getSecond() {
            return this.second;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            // Fields are written in ascending field-number order, and each only when its bit is
            // set.
            if ((this.bitField0 & 1) == 1) {
                output.writeInt64(1, this.value);
            }
            if ((this.bitField0 & 2) == 2) {
                // writeBytes emits the tag, a varint length and then the raw bytes.
                output.writeBytes(2, this.first);
            }
            if ((this.bitField0 & 4) == 4) {
                output.writeBytes(3, this.second);
            }
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                size = 0 + CodedOutputStream.computeInt64Size(1, this.value);
            }
            if ((this.bitField0 & 2) == 2) {
                // Tag byte, length varint, then the content: a 5-byte first gives 1 + 1 + 5 = 7.
                size += CodedOutputStream.computeBytesSize(2, this.first);
            }
            if ((this.bitField0 & 4) == 4) {
                size += CodedOutputStream.computeBytesSize(3, this.second);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != (byte) -1) {
                return isInitialized == (byte) 1;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        @Override
        protected final Object writeReplace() {
            return super.writeReplace();
        }

        public final MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        public final MessageLite.Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            DEFAULT_INSTANCE.value = 0;
            // The EMPTY values keep getFirst and getSecond from returning null on the default
            // instance.
            DEFAULT_INSTANCE.first = ByteString.EMPTY;
            DEFAULT_INSTANCE.second = ByteString.EMPTY;
        }

        /**
         * Builder with bits 1, 2 and 4 matching the message's; both byte strings start as EMPTY.
         */
        public static final class BytesPairMessageBuilder extends GeneratedMessageLite.Builder {
            private int bitField0;
            private long value;
            private ByteString first = ByteString.EMPTY;
            private ByteString second = ByteString.EMPTY;

            private BytesPairMessageBuilder() {}

            // Reads fields until the end tag (0) or an unknown field that ends the input.
            private BytesPairMessageBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            break;
                        case 8:
                            this.bitField0 |= 1;
                            this.value = input.readInt64();
                            continue;
                        // Tag 18 is field 2 with length-delimited wire type (2 × 8 + 2). In this
                        // type tag 26 below is field 3's byte string, not a packed list as in
                        // LongListMessage.
                        case 18:
                            this.bitField0 |= 2;
                            // The whole length-prefixed byte string is read as one ByteString; a
                            // repeated occurrence replaces the earlier one.
                            this.first = input.readBytes();
                            continue;
                        case 26:
                            this.bitField0 |= 4;
                            this.second = input.readBytes();
                            continue;
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            continue;
                    }
                    return this;
                }
            }

            /**
             * Each field is copied only when other has it set, through the setters, which also set
             * the matching bit.
             */
            public final BytesPairMessageBuilder mergeFrom(BytesPairMessage other) {
                if (other != BytesPairMessage.getDefaultInstance()) {
                    if (other.hasValue()) {
                        setValue(other.getValue());
                    }
                    if (other.hasFirst()) {
                        setFirst(other.getFirst());
                    }
                    if (other.hasSecond()) {
                        setSecond(other.getSecond());
                    }
                }
                return this;
            }

            public final BytesPairMessage buildPartial() {
                // The has-bits are copied one by one into i: bit 1 decides the starting value,
                // then bits 2 and 4 are added. Example: builder bits 2 | 4 = 6 give the message
                // bits 6.
                int i = 1;
                BytesPairMessage result = new BytesPairMessage(this);
                int bitField0 = this.bitField0;
                if ((bitField0 & 1) != 1) {
                    i = 0;
                }
                result.value = this.value;
                if ((bitField0 & 2) == 2) {
                    i |= 2;
                }
                result.first = this.first;
                if ((bitField0 & 4) == 4) {
                    i |= 4;
                }
                result.second = this.second;
                result.bitField0 = i;
                return result;
            }

            private BytesPairMessageBuilder copy() {
                return new BytesPairMessageBuilder().mergeFrom(buildPartial());
            }

            public final BytesPairMessageBuilder setValue(long value) {
                this.bitField0 |= 1;
                this.value = value;
                return this;
            }

            /**
             * Rejects null so that getFirst never returns null; the bit is set only after the
             * check, so a failed call leaves the builder unchanged.
             */
            public final BytesPairMessageBuilder setFirst(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0 |= 2;
                this.first = value;
                return this;
            }

            /**
             * Same null rule as setFirst, applied to field 3 under bit 4.
             */
            public final BytesPairMessageBuilder setSecond(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0 |= 4;
                this.second = value;
                return this;
            }

            /**
             * Returns the buildPartial result unchanged, since nothing here is required.
             */
            public final BytesPairMessage buildChecked() {
                BytesPairMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public final Object clone() {
                return copy();
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                return parseFromStream(input, extensionRegistry);
            }
        }
    }

    /**
     * Same wire layout and builder logic as LongListMessage: int64 at field 1, int32 at field 2,
     * repeated int64 at field 3, with identical mask use.
     */
    public static final class RepeatedLongMessage extends GeneratedMessageLite {
        private static final RepeatedLongMessage DEFAULT_INSTANCE = new RepeatedLongMessage();
        private int bitField0;
        private int intValue;
        private long value;
        /**
         * Kept non-null by buildPartial and by the static block, because writeTo and
         * getSerializedSize read its size.
         */
        private List<Long> valueList;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;

        private RepeatedLongMessage(RepeatedLongMessageBuilder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private RepeatedLongMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        public static RepeatedLongMessageBuilder newBuilder() {
            return new RepeatedLongMessageBuilder();
        }

        public static RepeatedLongMessageBuilder newBuilder(RepeatedLongMessage prototype) {
            return new RepeatedLongMessageBuilder().mergeFrom(prototype);
        }

        public static RepeatedLongMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasValue() {
            return (this.bitField0 & 1) == 1;
        }

        public final long getValue() {
            return this.value;
        }

        public final boolean hasIntValue() {
            return (this.bitField0 & 2) == 2;
        }

        public final int getIntValue() {
            return this.intValue;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                output.writeInt64(1, this.value);
            }
            if ((this.bitField0 & 2) == 2) {
                output.writeInt32(2, this.intValue);
            }
            // Unpacked output, one tag-24 entry per element; an empty list writes nothing.
            for (int i = 0; i < this.valueList.size(); i++) {
                output.writeInt64(3, this.valueList.get(i).longValue());
            }
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                size = 0 + CodedOutputStream.computeInt64Size(1, this.value);
            }
            if ((this.bitField0 & 2) == 2) {
                size += CodedOutputStream.computeInt32Size(2, this.intValue);
            }
            int dataSize = 0;
            for (int i = 0; i < this.valueList.size(); i++) {
                dataSize += CodedOutputStream.computeInt64SizeNoTag(this.valueList.get(i).longValue());
            }
            // One tag byte per element is added here, so three elements of value 0 add 3 + 3 = 6
            // bytes.
            size = (size + dataSize) + (this.valueList.size() * 1);
            this.memoizedSerializedSize = size;
            return size;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != (byte) -1) {
                return isInitialized == (byte) 1;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        @Override
        protected final Object writeReplace() {
            return super.writeReplace();
        }

        public final MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        public final MessageLite.Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            DEFAULT_INSTANCE.value = 0;
            DEFAULT_INSTANCE.intValue = 0;
            // Immutable empty list shared by the default instance.
            DEFAULT_INSTANCE.valueList = Collections.emptyList();
        }

        /**
         * Bit 4 of this builder's bitField0 means valueList is its own ArrayList; it is cleared
         * whenever the list becomes shared.
         */
        public static final class RepeatedLongMessageBuilder extends GeneratedMessageLite.Builder {
            private int bitField0;
            private long value;
            private int intValue;
            private List<Long> valueList = Collections.emptyList();

            private RepeatedLongMessageBuilder() {}

            // Reads fields until the end tag (0) or an unknown field that ends the input.
            private RepeatedLongMessageBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            break;
                        case 8:
                            this.bitField0 |= 1;
                            this.value = input.readInt64();
                            continue;
                        case 16:
                            this.bitField0 |= 2;
                            this.intValue = input.readInt32();
                            continue;
                        case 24:
                            {
                                // The first add after creation or sharing copies the list; later
                                // adds go straight into it.
                                ensureValueListIsMutable();
                                this.valueList.add(Long.valueOf(input.readInt64()));
                                continue;
                            }
                        case 26:
                            {
                                // packed encoding: a length-delimited run of values
                                int oldLimit = input.pushLimit(input.readRawVarint32());
                                while (input.getBytesUntilLimit() > 0) {
                                    long element = input.readInt64();
                                    ensureValueListIsMutable();
                                    this.valueList.add(Long.valueOf(element));
                                }
                                input.popLimit(oldLimit);
                                continue;
                            }
                        default:
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            continue;
                    }
                    return this;
                }
            }

            public final RepeatedLongMessageBuilder mergeFrom(RepeatedLongMessage other) {
                if (other != RepeatedLongMessage.getDefaultInstance()) {
                    if (other.hasValue()) {
                        setValue(other.getValue());
                    }
                    if (other.hasIntValue()) {
                        setIntValue(other.getIntValue());
                    }
                    if (!other.valueList.isEmpty()) {
                        // An empty builder list is replaced by other's list without copying and
                        // marked as shared by clearing bit 4; a non-empty one is made private and
                        // then extended.
                        if (this.valueList.isEmpty()) {
                            this.valueList = other.valueList;
                            this.bitField0 &= -5;
                        } else {
                            ensureValueListIsMutable();
                            this.valueList.addAll(other.valueList);
                        }
                    }
                }
                return this;
            }

            public final RepeatedLongMessage buildPartial() {
                // Builds the message's mask from bits 1 and 2 only; bit 4 is a builder-only flag
                // and never reaches the message.
                int i = 1;
                RepeatedLongMessage result = new RepeatedLongMessage(this);
                int bitField0 = this.bitField0;
                if ((bitField0 & 1) != 1) {
                    i = 0;
                }
                result.value = this.value;
                if ((bitField0 & 2) == 2) {
                    i |= 2;
                }
                result.intValue = this.intValue;
                // After this, the builder and the new message hold the same unmodifiable list
                // until the builder next mutates it.
                if ((this.bitField0 & 4) == 4) {
                    this.valueList = Collections.unmodifiableList(this.valueList);
                    this.bitField0 &= -5;
                }
                result.valueList = this.valueList;
                result.bitField0 = i;
                return result;
            }

            private RepeatedLongMessageBuilder copy() {
                return new RepeatedLongMessageBuilder().mergeFrom(buildPartial());
            }

            /**
             * Replaces a shared or empty list with a private ArrayList once, then sets bit 4 so
             * later calls do nothing.
             */
            private void ensureValueListIsMutable() {
                if ((this.bitField0 & 4) != 4) {
                    this.valueList = new ArrayList<>(this.valueList);
                    this.bitField0 |= 4;
                }
            }

            public final RepeatedLongMessageBuilder setValue(long value) {
                this.bitField0 |= 1;
                this.value = value;
                return this;
            }

            public final RepeatedLongMessageBuilder setIntValue(int value) {
                this.bitField0 |= 2;
                this.intValue = value;
                return this;
            }

            /**
             * Makes the list private, then the library's addAll appends the given values in
             * iteration order.
             */
            public final RepeatedLongMessageBuilder addAllValues(Iterable<? extends Long> values) {
                ensureValueListIsMutable();
                GeneratedMessageLite.Builder.addAll(values, this.valueList);
                return this;
            }

            public final RepeatedLongMessage buildChecked() {
                RepeatedLongMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public final Object clone() {
                return copy();
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                return parseFromStream(input, extensionRegistry);
            }
        }
    }

    /**
     * Five optional fields, each with its own has-bit: byte strings at fields 1 (bit 1) and 2 (bit
     * 2), int32 at fields 3 (bit 4) and 4 (bit 8), and int64 at field 5 (bit 16).
     */
    public static final class MixedMessage extends GeneratedMessageLite {
        private static final MixedMessage DEFAULT_INSTANCE = new MixedMessage();
        /**
         * Field 1 under bit 1; EMPTY when unset.
         */
        private ByteString firstBytes;
        private int bitField0;
        /**
         * Field 2 under bit 2; EMPTY when unset.
         */
        private ByteString secondBytes;
        /**
         * Field 3 under bit 4.
         */
        private int intValue;
        /**
         * Field 4 under bit 8.
         */
        private int intValue2;
        /**
         * Field 5 under bit 16.
         */
        private long longValue;
        private byte memoizedIsInitialized;
        private int memoizedSerializedSize;

        private MixedMessage(MixedMessageBuilder builder) {
            super(builder);
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        private MixedMessage() {
            this.memoizedIsInitialized = (byte) -1;
            this.memoizedSerializedSize = -1;
        }

        public static MixedMessageBuilder newBuilder() {
            return new MixedMessageBuilder();
        }

        public static MixedMessageBuilder newBuilder(MixedMessage prototype) {
            return new MixedMessageBuilder().mergeFrom(prototype);
        }

        public static MixedMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public final MessageLite getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public final boolean hasFirstBytes() {
            return (this.bitField0 & 1) == 1;
        }

        public final ByteString getFirstBytes() {
            return this.firstBytes;
        }

        public final boolean hasSecondBytes() {
            return (this.bitField0 & 2) == 2;
        }

        public final ByteString getSecondBytes() {
            return this.secondBytes;
        }

        public final boolean hasIntValue() {
            return (this.bitField0 & 4) == 4;
        }

        public final int getIntValue() {
            return this.intValue;
        }

        @Override
        public final void writeTo(CodedOutputStream output) throws IOException {
            // Writes only the set fields, in ascending field-number order, each under its own tag.
            getSerializedSize();
            if ((this.bitField0 & 1) == 1) {
                output.writeBytes(1, this.firstBytes);
            }
            if ((this.bitField0 & 2) == 2) {
                output.writeBytes(2, this.secondBytes);
            }
            if ((this.bitField0 & 4) == 4) {
                output.writeInt32(3, this.intValue);
            }
            if ((this.bitField0 & 8) == 8) {
                output.writeInt32(4, this.intValue2);
            }
            if ((this.bitField0 & 16) == 16) {
                output.writeInt64(5, this.longValue);
            }
        }

        @Override
        public final int getSerializedSize() {
            int size = this.memoizedSerializedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if ((this.bitField0 & 1) == 1) {
                // A byte string at field 1 costs one tag byte, a length varint and its content.
                size = 0 + CodedOutputStream.computeBytesSize(1, this.firstBytes);
            }
            if ((this.bitField0 & 2) == 2) {
                size += CodedOutputStream.computeBytesSize(2, this.secondBytes);
            }
            if ((this.bitField0 & 4) == 4) {
                size += CodedOutputStream.computeInt32Size(3, this.intValue);
            }
            if ((this.bitField0 & 8) == 8) {
                size += CodedOutputStream.computeInt32Size(4, this.intValue2);
            }
            if ((this.bitField0 & 16) == 16) {
                // Example: longValue 1 alone gives 2, and adding an empty firstBytes adds 1 + 1 +
                // 0 = 2, for 4 in total.
                size += CodedOutputStream.computeInt64Size(5, this.longValue);
            }
            this.memoizedSerializedSize = size;
            return size;
        }

        /**
         * Tracks field 4 under bit 8, separate from hasIntValue's bit 4.
         */
        public final boolean hasIntValue2() {
            return (this.bitField0 & 8) == 8;
        }

        public final int getIntValue2() {
            return this.intValue2;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized != (byte) -1) {
                return isInitialized == (byte) 1;
            } else {
                this.memoizedIsInitialized = (byte) 1;
                return true;
            }
        }

        public final boolean hasLongValue() {
            return (this.bitField0 & 16) == 16;
        }

        public final long getLongValue() {
            return this.longValue;
        }

        @Override
        protected final Object writeReplace() {
            return super.writeReplace();
        }

        public final MessageLite.Builder newBuilderForType() {
            return newBuilder();
        }

        public final MessageLite.Builder toBuilder() {
            return newBuilder(this);
        }

        static {
            // Both byte strings default to EMPTY so their getters never return null on the default
            // instance.
            DEFAULT_INSTANCE.firstBytes = ByteString.EMPTY;
            DEFAULT_INSTANCE.secondBytes = ByteString.EMPTY;
            DEFAULT_INSTANCE.intValue = 0;
            DEFAULT_INSTANCE.intValue2 = 0;
            DEFAULT_INSTANCE.longValue = 0;
        }

        /**
         * Builder whose bitField0 uses the message's five bits one-to-one, with no extra list
         * flag.
         */
        public static final class MixedMessageBuilder extends GeneratedMessageLite.Builder {
            private int bitField0;
            private int intValue;
            private int intValue2;
            private long longValue;
            private ByteString firstBytes = ByteString.EMPTY;
            private ByteString secondBytes = ByteString.EMPTY;

            private MixedMessageBuilder() {}

            // Reads fields until the end tag (0) or an unknown field that ends the input.
            private MixedMessageBuilder parseFromStream(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            break;
                        // Tags follow field × 8 + wire type: 10 and 18 are fields 1 and 2 as
                        // length-delimited bytes, and 24, 32 and 40 are fields 3, 4 and 5 as
                        // varints. Here tag 24 is a single int32, unlike in the list types where
                        // it carries a list element.
                        case 10:
                            this.bitField0 |= 1;
                            this.firstBytes = input.readBytes();
                            continue;
                        case 18:
                            this.bitField0 |= 2;
                            this.secondBytes = input.readBytes();
                            continue;
                        case 24:
                            this.bitField0 |= 4;
                            this.intValue = input.readInt32();
                            continue;
                        case 32:
                            this.bitField0 |= 8;
                            this.intValue2 = input.readInt32();
                            continue;
                        case 40:
                            this.bitField0 |= 16;
                            this.longValue = input.readInt64();
                            continue;
                        default:
                            // A false result from parseUnknownField ends the loop through break,
                            // keeping the fields already read.
                            if (!parseUnknownField(input, extensionRegistry, tag)) {
                                break;
                            }
                            continue;
                    }
                    return this;
                }
            }

            /**
             * Copies each set field from other, leaving this builder's other fields as they are.
             */
            public final MixedMessageBuilder mergeFrom(MixedMessage other) {
                if (other != MixedMessage.getDefaultInstance()) {
                    if (other.hasFirstBytes()) {
                        setFirstBytes(other.getFirstBytes());
                    }
                    if (other.hasSecondBytes()) {
                        setSecondBytes(other.getSecondBytes());
                    }
                    if (other.hasIntValue()) {
                        setIntValue(other.getIntValue());
                    }
                    if (other.hasIntValue2()) {
                        setIntValue2(other.getIntValue2());
                    }
                    if (other.hasLongValue()) {
                        // Sets bit 16 and the field directly, the same two steps the setters take
                        // for the other fields; this merge and parsing tag 40 are the builder's
                        // only ways to set longValue.
                        long longValue = other.getLongValue();
                        this.bitField0 |= 16;
                        this.longValue = longValue;
                    }
                }
                return this;
            }

            public final MixedMessage buildPartial() {
                // All five bits are carried over individually into i. Example: builder bits 1 | 4
                // | 16 = 21 give the message bits 21.
                int i = 1;
                MixedMessage result = new MixedMessage(this);
                int bitField0 = this.bitField0;
                if ((bitField0 & 1) != 1) {
                    i = 0;
                }
                result.firstBytes = this.firstBytes;
                if ((bitField0 & 2) == 2) {
                    i |= 2;
                }
                result.secondBytes = this.secondBytes;
                if ((bitField0 & 4) == 4) {
                    i |= 4;
                }
                result.intValue = this.intValue;
                if ((bitField0 & 8) == 8) {
                    i |= 8;
                }
                result.intValue2 = this.intValue2;
                if ((bitField0 & 16) == 16) {
                    i |= 16;
                }
                result.longValue = this.longValue;
                result.bitField0 = i;
                return result;
            }

            private MixedMessageBuilder copy() {
                return new MixedMessageBuilder().mergeFrom(buildPartial());
            }

            /**
             * Null is rejected before the bit is set, so a failed call leaves the builder
             * unchanged and getFirstBytes never returns null.
             */
            public final MixedMessageBuilder setFirstBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0 |= 1;
                this.firstBytes = value;
                return this;
            }

            /**
             * Same null rule as setFirstBytes, for field 2 under bit 2.
             */
            public final MixedMessageBuilder setSecondBytes(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                this.bitField0 |= 2;
                this.secondBytes = value;
                return this;
            }

            public final MixedMessageBuilder setIntValue(int value) {
                this.bitField0 |= 4;
                this.intValue = value;
                return this;
            }

            /**
             * Sets field 4 under bit 8, independent of setIntValue's field 3.
             */
            public final MixedMessageBuilder setIntValue2(int value) {
                this.bitField0 |= 8;
                this.intValue2 = value;
                return this;
            }

            /**
             * isInitialized is always true for MixedMessage, so this returns the buildPartial
             * result as is.
             */
            public final MixedMessage buildChecked() {
                MixedMessage result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            @Override
            public final Object clone() {
                return copy();
            }

            @Override
            public final AbstractMessageLite.Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) {
                return parseFromStream(input, extensionRegistry);
            }
        }
    }
}
