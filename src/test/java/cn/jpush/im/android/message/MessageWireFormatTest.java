/*
 * Checks that the generated messages in three holders write the same bytes as protobuf-java's own
 * CodedOutputStream for the same field numbers and values. It also checks that their builders read
 * those bytes back through the repackaged CodedInputStream. Most tests build bytes with a message,
 * compare them with wire(...), then merge them into a builder and check the getters or the
 * re-encoded bytes. The builder is often for another message that shares the field layout. Further
 * tests cover repeated longs in packed and unpacked form, negative int32 values, and fields a
 * message does not declare.
 */
package cn.jpush.im.android.message;

import com.google.protobuf.jpush.ByteString;
import com.google.protobuf.jpush.CodedInputStream;
import com.google.protobuf.jpush.ExtensionRegistryLite;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The messages of MessageProto, MessageProtos and ProtoMessages on the protobuf wire: the bytes
 * they write equal those protobuf-java writes for the same fields, and they read back.
 */
public class MessageWireFormatTest {
    /**
     * Every mergeFrom here passes this empty registry, so no extension fields are resolved.
     */
    private static final ExtensionRegistryLite NO_EXTENSIONS = ExtensionRegistryLite.getEmptyRegistry();
    private static final ByteString HELLO = ByteString.copyFromUtf8("hello");
    /**
     * Two characters but six UTF-8 bytes, so a length prefix of 6 shows that the bytes fields
     * count bytes, not chars.
     */
    private static final ByteString WORLD = ByteString.copyFromUtf8("世界");

    /**
     * Lets a lambda describe the expected wire bytes by writing fields into protobuf-java's
     * stream.
     */
    private interface Fields {
        void write(com.google.protobuf.CodedOutputStream out) throws IOException;
    }

    /** The bytes protobuf-java's own stream writes. */
    private static byte[] wire(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        com.google.protobuf.CodedOutputStream out = com.google.protobuf.CodedOutputStream.newInstance(bytes);
        fields.write(out);
        // CodedOutputStream buffers its writes, so without the flush the array would come back
        // short or empty.
        out.flush();
        return bytes.toByteArray();
    }

    private static CodedInputStream in(byte[] bytes) {
        return CodedInputStream.newInstance(bytes);
    }

    /**
     * The same UTF-8 text as HELLO and WORLD, but in protobuf-java's ByteString class, which the
     * reference stream takes; the two ByteString types are different classes.
     */
    private static com.google.protobuf.ByteString pb(String text) {
        return com.google.protobuf.ByteString.copyFromUtf8(text);
    }

    /**
     * Unpacked form: one tag and one varint per value, all under the same field number.
     */
    private static void writeLongs(com.google.protobuf.CodedOutputStream out, int field, long... values) throws IOException {
        for (long value : values) {
            out.writeInt64(field, value);
        }
    }

    /**
     * Packed form: one tag with wire type 2, the total byte length, then the bare varints. For
     * values 1 and 2 it writes the tag, then 2, 1, 2; with no values it writes the tag and a
     * length of 0.
     */
    private static void writePacked(com.google.protobuf.CodedOutputStream out, int field, long... values) throws IOException {
        int size = 0;
        for (long value : values) {
            // The length comes before the data on the wire, so every value's varint size is summed
            // first.
            size += com.google.protobuf.CodedOutputStream.computeInt64SizeNoTag(value);
        }
        out.writeTag(field, 2);
        out.writeUInt32NoTag(size);
        for (long value : values) {
            out.writeInt64NoTag(value);
        }
    }

    @Test
    public void messageProtoRoundTrip() throws IOException {
        MessageProto.Packet packet = MessageProto.Packet.newBuilder().setSender(HELLO).setType(7).setContent(WORLD).build();
        byte[] bytes = packet.toByteArray();
        // Field 2 is never set, so it is absent from the expected bytes, and hasReceiver is false
        // after reading.
        assertArrayEquals(wire(out -> {
            out.writeBytes(1, pb("hello"));
            out.writeInt32(3, 7);
            out.writeBytes(4, pb("世界"));
        }), bytes);
        MessageProto.Packet.Builder packetBuilder = MessageProto.Packet.newBuilder();
        packetBuilder.mergeFrom(in(bytes), NO_EXTENSIONS);
        MessageProto.Packet read = packetBuilder.build();
        assertTrue(read.hasSender() && read.hasType() && read.hasContent());
        assertFalse(read.hasReceiver());
        assertEquals(HELLO, read.getSender());
        assertEquals(7, read.getType());
        assertEquals(WORLD, read.getContent());

        byte[] contentBytes = MessageProto.Content.newBuilder().setPayload(HELLO).build().toByteArray();
        assertArrayEquals(wire(out -> out.writeBytes(1, pb("hello"))), contentBytes);
        MessageProto.Content.Builder contentBuilder = MessageProto.Content.newBuilder();
        contentBuilder.mergeFrom(in(contentBytes), NO_EXTENSIONS);
        assertEquals(HELLO, contentBuilder.build().getPayload());

        // Heartbeat has the same field 1, so the Content bytes read as a Heartbeat.
        MessageProto.Heartbeat.Builder heartbeatBuilder = MessageProto.Heartbeat.newBuilder();
        // The bytes came from Content, so this shows that any message with the same field number
        // and type reads them.
        heartbeatBuilder.mergeFrom(in(contentBytes), NO_EXTENSIONS);
        assertEquals(HELLO, heartbeatBuilder.build().getPayload());
        // A Heartbeat with nothing set encodes to zero bytes.
        assertEquals(0, MessageProto.Heartbeat.newBuilder().build().toByteArray().length);
    }

    @Test
    public void messageProtosRoundTrip() throws IOException {
        // Long.MIN_VALUE is the widest int64 varint at 10 bytes; TimestampMessage then reads the
        // same field 1.
        byte[] longBytes = MessageProtos.LongMessage.newBuilder().setValue(Long.MIN_VALUE).buildChecked().toByteArray();
        assertArrayEquals(wire(out -> out.writeInt64(1, Long.MIN_VALUE)), longBytes);
        MessageProtos.TimestampMessage.TimestampMessageBuilder timestamp = MessageProtos.TimestampMessage.newBuilder();
        timestamp.mergeFrom(in(longBytes), NO_EXTENSIONS);
        assertEquals(Long.MIN_VALUE, timestamp.buildChecked().getValue());
        MessageProtos.SingleLongMessage.SingleLongMessageBuilder single = MessageProtos.SingleLongMessage.newBuilder();
        // 1L << 40 needs 41 bits, which at 7 bits per varint byte takes 6 bytes.
        single.mergeFrom(in(MessageProtos.SingleLongMessage.newBuilder().setValue(1L << 40).buildChecked().toByteArray()), NO_EXTENSIONS);
        assertEquals(1L << 40, single.buildChecked().getValue());

        byte[] pairBytes = MessageProtos.BytesPairMessage.newBuilder().setValue(3).setFirst(HELLO).setSecond(WORLD)
                .buildChecked().toByteArray();
        assertArrayEquals(wire(out -> {
            out.writeInt64(1, 3);
            out.writeBytes(2, pb("hello"));
            out.writeBytes(3, pb("世界"));
        }), pairBytes);
        MessageProtos.BytesPairMessage.BytesPairMessageBuilder pair = MessageProtos.BytesPairMessage.newBuilder();
        pair.mergeFrom(in(pairBytes), NO_EXTENSIONS);
        MessageProtos.BytesPairMessage readPair = pair.buildChecked();
        assertEquals(3, readPair.getValue());
        assertEquals(HELLO, readPair.getFirst());
        assertEquals(WORLD, readPair.getSecond());

        byte[] listBytes = MessageProtos.LongListMessage.newBuilder().setValue(9).setIntValue(4)
                .addAllValues(Arrays.asList(1L, 300L, 5L)).buildChecked().toByteArray();
        assertArrayEquals(wire(out -> {
            out.writeInt64(1, 9);
            out.writeInt32(2, 4);
            // Written unpacked, one tag per element; 300 takes two varint bytes (0xAC 0x02).
            writeLongs(out, 3, 1, 300, 5);
        }), listBytes);
        // RepeatedLongMessage has the same fields; its reading of the list shows in what it writes.
        MessageProtos.RepeatedLongMessage.RepeatedLongMessageBuilder repeated = MessageProtos.RepeatedLongMessage.newBuilder();
        repeated.mergeFrom(in(listBytes), NO_EXTENSIONS);
        MessageProtos.RepeatedLongMessage readRepeated = repeated.buildChecked();
        assertEquals(9, readRepeated.getValue());
        assertEquals(4, readRepeated.getIntValue());
        // There is no list getter, so re-encoding and comparing with the LongListMessage bytes
        // checks the list that was read.
        assertArrayEquals(listBytes, readRepeated.toByteArray());

        // Field 5 has no setter: it comes only from the wire.
        byte[] mixedBytes = wire(out -> {
            out.writeBytes(1, pb("hello"));
            out.writeBytes(2, pb("世界"));
            out.writeInt32(3, 12);
            out.writeInt32(4, 34);
            out.writeInt64(5, 56);
        });
        MessageProtos.MixedMessage.MixedMessageBuilder mixed = MessageProtos.MixedMessage.newBuilder();
        mixed.mergeFrom(in(mixedBytes), NO_EXTENSIONS);
        MessageProtos.MixedMessage readMixed = mixed.buildChecked();
        assertEquals(HELLO, readMixed.getFirstBytes());
        assertEquals(WORLD, readMixed.getSecondBytes());
        assertEquals(12, readMixed.getIntValue());
        assertEquals(34, readMixed.getIntValue2());
        assertEquals(56, readMixed.getLongValue());
        // Writing back gives the input unchanged, so all five fields, field 5 included, survive a
        // round trip.
        assertArrayEquals(mixedBytes, readMixed.toByteArray());
    }

    @Test
    public void protoMessagesRoundTrip() throws IOException {
        // 1500000000000 needs 41 bits, so it is a 6-byte varint.
        byte[] clockBytes = ProtoMessages.Clock.newBuilder().setTimestamp(1500000000000L).build().toByteArray();
        assertArrayEquals(wire(out -> out.writeInt64(1, 1500000000000L)), clockBytes);
        ProtoMessages.Clock.Builder clock = ProtoMessages.Clock.newBuilder();
        clock.mergeFrom(in(clockBytes), NO_EXTENSIONS);
        assertEquals(1500000000000L, clock.build().getTimestamp());

        byte[] envelopeBytes = ProtoMessages.Envelope.newBuilder().setTimestamp(2).setData(HELLO).setExtra(WORLD)
                .setCount(3).setPayload(HELLO).build().toByteArray();
        assertArrayEquals(wire(out -> {
            out.writeInt64(1, 2);
            out.writeBytes(2, pb("hello"));
            out.writeBytes(3, pb("世界"));
            out.writeInt32(4, 3);
            out.writeBytes(5, pb("hello"));
        }), envelopeBytes);
        ProtoMessages.Envelope.Builder envelope = ProtoMessages.Envelope.newBuilder();
        envelope.mergeFrom(in(envelopeBytes), NO_EXTENSIONS);
        ProtoMessages.Envelope readEnvelope = envelope.build();
        assertEquals(2, readEnvelope.getTimestamp());
        assertEquals(HELLO, readEnvelope.getData());
        assertEquals(WORLD, readEnvelope.getExtra());
        assertEquals(3, readEnvelope.getCount());
        assertEquals(HELLO, readEnvelope.getPayload());

        // Packet holds the first three fields of Envelope.
        ProtoMessages.Packet.Builder packet = ProtoMessages.Packet.newBuilder();
        packet.mergeFrom(in(envelopeBytes), NO_EXTENSIONS);
        ProtoMessages.Packet readPacket = packet.build();
        assertEquals(2, readPacket.getTimestamp());
        assertEquals(HELLO, readPacket.getData());
        assertEquals(WORLD, readPacket.getExtra());
        // Re-encoding matches a Packet built from the first three fields only, so fields 4 and 5
        // read from Envelope bytes are dropped, not carried along.
        assertArrayEquals(ProtoMessages.Packet.newBuilder().setTimestamp(2).setData(HELLO).setExtra(WORLD).build()
                .toByteArray(), readPacket.toByteArray());

        // -1 as int64 is a 10-byte varint, and 0 is a single byte.
        byte[] valueBytes = ProtoMessages.ValueList.newBuilder().addAllValues(Arrays.asList(7L, -1L, 0L)).build().toByteArray();
        assertArrayEquals(wire(out -> writeLongs(out, 1, 7, -1, 0)), valueBytes);
        ProtoMessages.IdList.Builder ids = ProtoMessages.IdList.newBuilder();
        ids.mergeFrom(in(valueBytes), NO_EXTENSIONS);
        // IdList reading ValueList bytes writes them back byte for byte, so the two share field 1
        // as repeated int64.
        assertArrayEquals(valueBytes, ids.build().toByteArray());
    }

    @Test
    public void repeatedLongsReadPackedAndUnpacked() throws IOException {
        byte[] unpacked = wire(out -> writeLongs(out, 1, 1, 2, 1L << 35, 4));
        // The same four values split into a packed run, an empty packed run, one unpacked element
        // and another packed run; a reader must accept both forms for one field and append them in
        // order.
        byte[] mixedForms = wire(out -> {
            writePacked(out, 1, 1, 2);
            writePacked(out, 1);
            writeLongs(out, 1, 1L << 35);
            writePacked(out, 1, 4);
        });
        ProtoMessages.ValueList.Builder values = ProtoMessages.ValueList.newBuilder();
        values.mergeFrom(in(mixedForms), NO_EXTENSIONS);
        // Comparing with the unpacked bytes shows that both messages write repeated longs
        // unpacked, whatever form they read.
        assertArrayEquals(unpacked, values.build().toByteArray());
        ProtoMessages.IdList.Builder ids = ProtoMessages.IdList.newBuilder();
        ids.mergeFrom(in(mixedForms), NO_EXTENSIONS);
        assertArrayEquals(unpacked, ids.build().toByteArray());

        byte[] listUnpacked = wire(out -> {
            writeLongs(out, 3, 10, 20, 30);
            out.writeInt32(2, 5);
        });
        // Packed runs of field 3 with field 2 between them, so the list must keep growing across
        // the interruption.
        byte[] listPacked = wire(out -> {
            writePacked(out, 3, 10, 20);
            out.writeInt32(2, 5);
            writePacked(out, 3, 30);
        });
        MessageProtos.LongListMessage.LongListMessageBuilder list = MessageProtos.LongListMessage.newBuilder();
        list.mergeFrom(in(listPacked), NO_EXTENSIONS);
        MessageProtos.RepeatedLongMessage.RepeatedLongMessageBuilder repeated = MessageProtos.RepeatedLongMessage.newBuilder();
        repeated.mergeFrom(in(listPacked), NO_EXTENSIONS);
        // Field 1 is never set here, so it is absent from the expected bytes, as it is from both
        // inputs.
        byte[] expected = MessageProtos.LongListMessage.newBuilder().setIntValue(5)
                .addAllValues(Arrays.asList(10L, 20L, 30L)).buildChecked().toByteArray();
        assertArrayEquals(expected, list.buildChecked().toByteArray());
        assertArrayEquals(expected, repeated.buildChecked().toByteArray());
        MessageProtos.LongListMessage.LongListMessageBuilder fromUnpacked = MessageProtos.LongListMessage.newBuilder();
        fromUnpacked.mergeFrom(in(listUnpacked), NO_EXTENSIONS);
        assertArrayEquals(expected, fromUnpacked.buildChecked().toByteArray());
    }

    @Test
    public void negativeInt32Survives() throws IOException {
        byte[] bytes = MessageProto.Packet.newBuilder().setType(-2).build().toByteArray();
        // int32 sign-extends to a 10-byte varint, as protobuf-java writes it.
        assertArrayEquals(wire(out -> out.writeInt32(3, -2)), bytes);
        // One tag byte plus the 10-byte varint gives 11.
        assertEquals(11, bytes.length);
        MessageProto.Packet.Builder packet = MessageProto.Packet.newBuilder();
        packet.mergeFrom(in(bytes), NO_EXTENSIONS);
        assertEquals(-2, packet.build().getType());

        ProtoMessages.Envelope.Builder envelope = ProtoMessages.Envelope.newBuilder();
        // Integer.MIN_VALUE is also sign-extended to 10 bytes, and must come back as the same int.
        envelope.mergeFrom(in(ProtoMessages.Envelope.newBuilder().setCount(Integer.MIN_VALUE).build().toByteArray()), NO_EXTENSIONS);
        assertEquals(Integer.MIN_VALUE, envelope.build().getCount());
        MessageProtos.LongListMessage.LongListMessageBuilder list = MessageProtos.LongListMessage.newBuilder();
        list.mergeFrom(in(MessageProtos.LongListMessage.newBuilder().setIntValue(-1).buildChecked().toByteArray()), NO_EXTENSIONS);
        assertEquals(-1, list.buildChecked().getIntValue());
    }

    @Test
    public void unknownFieldsAreSkipped() throws IOException {
        // Unknown fields of every wire type: a varint (9), fixed64 (10), length-delimited (11),
        // fixed32 (12), and a group (13, start tag type 3, end tag type 4). The group holds a
        // field 1 that must not be read as the sender.
        byte[] bytes = wire(out -> {
            out.writeInt64(9, 99);
            out.writeBytes(1, pb("hello"));
            out.writeFixed64(10, 1);
            out.writeBytes(11, pb("skip me"));
            out.writeInt32(3, 4);
            out.writeFixed32(12, 2);
            out.writeTag(13, 3);
            out.writeInt64(1, 5);
            out.writeTag(13, 4);
            out.writeBytes(4, pb("世界"));
        });
        MessageProto.Packet.Builder packet = MessageProto.Packet.newBuilder();
        packet.mergeFrom(in(bytes), NO_EXTENSIONS);
        MessageProto.Packet read = packet.build();
        // The sender is still hello, so the field 1 inside the group was skipped along with the
        // group.
        assertEquals(HELLO, read.getSender());
        assertFalse(read.hasReceiver());
        assertEquals(4, read.getType());
        assertEquals(WORLD, read.getContent());

        ProtoMessages.Clock.Builder clock = ProtoMessages.Clock.newBuilder();
        // The unknown fields come both before and after the known field 1, so the reader has to
        // skip and then continue.
        clock.mergeFrom(in(wire(out -> {
            out.writeBytes(2, pb("x"));
            out.writeInt64(1, 8);
            out.writeFixed32(3, 1);
        })), NO_EXTENSIONS);
        assertEquals(8, clock.build().getTimestamp());
    }
}
