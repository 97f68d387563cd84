// Stand-in for Minecraft's buffer codecs, which no registry here serves: VarInt, UTF-8 string, byte array.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);

    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buffer, bytes) -> {
        writeVarInt(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        // Allocates before checking the length against the readable bytes, unlike Minecraft, which
        // refuses a larger size.
        byte[] bytes = new byte[readVarInt(buffer)];
        buffer.readBytes(bytes);
        return bytes;
    });

    /**
     * Unlimited length here, while Minecraft's STRING_UTF8 caps strings at 32767 characters.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, text) -> BYTE_ARRAY.encode(buffer, text.getBytes(StandardCharsets.UTF_8)),
            buffer -> new String(BYTE_ARRAY.decode(buffer), StandardCharsets.UTF_8));

    /** Seven bits a byte, lowest first; the high bit says another byte follows. */
    private static void writeVarInt(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
    }

    private static int readVarInt(ByteBuf buffer) {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("VarInt too big");
    }
}
