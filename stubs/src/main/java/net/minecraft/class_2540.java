// Stand-in for Minecraft's network/PacketByteBuf (class_2540): a growable big-endian byte buffer with the
// game's VarInt/VarLong, UUID and UTF-8 string encodings. (The game's class wraps a Netty ByteBuf; the plain
// reads keep ByteBuf's names.)
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class class_2540 {
	private byte[] data;
	private int readerIndex;
	private int writerIndex;

	public class_2540() { this.data = new byte[64]; }

	/** A buffer to read the given bytes from. */
	public class_2540(byte[] bytes) { this.data = bytes.clone(); this.writerIndex = bytes.length; }

	/** The bytes written so far. */
	public byte[] toByteArray() { return Arrays.copyOf(data, writerIndex); }

	public int readableBytes() { return writerIndex - readerIndex; }

	private void ensure(int n) {
		if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
	}

	private byte next() {
		if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
		return data[readerIndex++];
	}

	private void put(byte b) { ensure(1); data[writerIndex++] = b; }

	public class_2540 writeByte(int value) { put((byte) value); return this; }
	public byte readByte() { return next(); }
	public boolean readBoolean() { return next() != 0; }
	public int readInt() { return (next() & 0xFF) << 24 | (next() & 0xFF) << 16 | (next() & 0xFF) << 8 | next() & 0xFF; }
	public long readLong() { return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL; }
	public float readFloat() { return Float.intBitsToFloat(readInt()); }
	public double readDouble() { return Double.longBitsToDouble(readLong()); }

	/** writeBoolean */
	public class_2540 method_52964(boolean value) { put((byte) (value ? 1 : 0)); return this; }
	/** writeInt */
	/** Writes one byte (the low eight bits), as readByte reads it. */
	public class_2540 method_52997(int value) { put((byte) value); return this; }

	private class_2540 writeInt(int value) { put((byte) (value >>> 24)); put((byte) (value >>> 16)); put((byte) (value >>> 8)); put((byte) value); return this; }
	/** writeLong */
	public class_2540 method_52974(long value) { writeInt((int) (value >>> 32)); writeInt((int) value); return this; }
	/** writeFloat */
	public class_2540 method_52941(float value) { return writeInt(Float.floatToIntBits(value)); }
	/** writeDouble */
	public class_2540 method_52940(double value) { return method_52974(Double.doubleToLongBits(value)); }

	public class_2540 method_10804(int value) {
		while ((value & -128) != 0) { put((byte) (value & 127 | 128)); value >>>= 7; }
		put((byte) value);
		return this;
	}

	public int method_10816() {
		int result = 0, shift = 0;
		byte b;
		do {
			b = next();
			result |= (b & 127) << shift;
			shift += 7;
			if (shift > 35) throw new RuntimeException("VarInt too big");
		} while ((b & 128) != 0);
		return result;
	}

	public class_2540 method_10791(long value) {
		while ((value & -128L) != 0L) { put((byte) (value & 127L | 128L)); value >>>= 7; }
		put((byte) value);
		return this;
	}

	public long method_10792() {
		long result = 0L;
		int shift = 0;
		byte b;
		do {
			b = next();
			result |= (long) (b & 127) << shift;
			shift += 7;
			if (shift > 70) throw new RuntimeException("VarLong too big");
		} while ((b & 128) != 0);
		return result;
	}

	public class_2540 method_10797(UUID uuid) { method_52974(uuid.getMostSignificantBits()); method_52974(uuid.getLeastSignificantBits()); return this; }
	public UUID method_10790() { return new UUID(readLong(), readLong()); }

	public class_2540 method_10806(int[] array) {
		method_10804(array.length);
		for (int i : array) method_10804(i);
		return this;
	}

	public int[] method_10799(int maxSize) {
		int n = method_10816();
		// This throws a plain RuntimeException, while the game throws Netty's DecoderException, so
		// a catch of that type misses it here.
		if (n > maxSize) throw new RuntimeException("VarIntArray with size " + n + " is bigger than allowed " + maxSize);
		int[] out = new int[n];
		for (int i = 0; i < n; i++) out[i] = method_10816();
		return out;
	}

	/**
	 * No length check is made here; the game's writeString throws an EncoderException for strings
	 * over 32767 characters.
	 */
	public class_2540 method_10814(String string) {
		byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
		method_10804(bytes.length);
		ensure(bytes.length);
		System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
		writerIndex += bytes.length;
		return this;
	}

	/**
	 * No length limit applies here; the game's readString throws a DecoderException for strings
	 * over 32767 characters.
	 */
	public String method_19772() {
		int n = method_10816();
		if (readerIndex + n > writerIndex) throw new IndexOutOfBoundsException("string of " + n + " bytes exceeds the buffer");
		String s = new String(data, readerIndex, n, StandardCharsets.UTF_8);
		readerIndex += n;
		return s;
	}
}
