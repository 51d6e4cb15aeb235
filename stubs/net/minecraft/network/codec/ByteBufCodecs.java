// Stand-in for Minecraft: primitive network codecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

/** Codecs of primitive values. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);

    /** A long as a varint: 7 bits per byte, low bits first, high bit set while more follow. */
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
            (buf, value) -> {
                long v = value;
                while ((v & -128L) != 0L) {
                    buf.writeByte((int) (v & 127L) | 128);
                    v >>>= 7;
                }
                buf.writeByte((int) v);
            },
            buf -> {
                long result = 0L;
                int shift = 0;
                byte b;
                do {
                    if (shift >= 70) {
                        throw new IllegalStateException("VarLong too big");
                    }
                    b = buf.readByte();
                    result |= (long) (b & 127) << shift;
                    shift += 7;
                } while ((b & 128) != 0);
                return result;
            });
}
