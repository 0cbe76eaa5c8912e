// Stand-in for Minecraft's NBT file reading and writing (the game's NbtIo, which the mod does not name): an
// NBT tree in a plain tagged binary form (a type byte before each value, a count before each compound's and
// list's entries), so saved data outlives a restart.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class NbtFiles {
	private static final int BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTES = 7, STRING = 8,
			LIST = 9, COMPOUND = 10, INTS = 11, LONGS = 12;

	private NbtFiles() {}

	static void write(Path file, class_2487 nbt) throws IOException {
		Files.createDirectories(file.getParent());
		try (DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(Files.newOutputStream(file)))) {
			writeValue(out, nbt);
		}
	}

	static class_2487 read(Path file) throws IOException {
		try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(Files.newInputStream(file)))) {
			return (class_2487) readValue(in, in.readByte());
		}
	}

	/**
	 * Here each compound gives its entry count first and each list item carries its own type byte.
	 * The game's NBT format ends a compound with an end tag and gives a list one element type
	 * before its count. There is also no root name and no gzip here, so neither side reads the
	 * other's files.
	 */
	private static void writeValue(DataOutputStream out, class_2520 e) throws IOException {
		if (e instanceof class_2487 c) {
			out.writeByte(COMPOUND);
			out.writeInt(c.entries.size());
			for (var entry : c.entries.entrySet()) {
				out.writeUTF(entry.getKey());
				writeValue(out, entry.getValue());
			}
		} else if (e instanceof class_2520.ListValue l) {
			out.writeByte(LIST);
			out.writeInt(l.items.size());
			for (class_2520 item : l.items) writeValue(out, item);
		} else {
			Object v = ((class_2520.Value) e).value;
			if (v instanceof Byte b) { out.writeByte(BYTE); out.writeByte(b); }
			else if (v instanceof Short s) { out.writeByte(SHORT); out.writeShort(s); }
			else if (v instanceof Integer i) { out.writeByte(INT); out.writeInt(i); }
			else if (v instanceof Long j) { out.writeByte(LONG); out.writeLong(j); }
			else if (v instanceof Float f) { out.writeByte(FLOAT); out.writeFloat(f); }
			else if (v instanceof Double d) { out.writeByte(DOUBLE); out.writeDouble(d); }
			else if (v instanceof String s) { out.writeByte(STRING); out.writeUTF(s); }
			else if (v instanceof byte[] a) { out.writeByte(BYTES); out.writeInt(a.length); out.write(a); }
			else if (v instanceof int[] a) { out.writeByte(INTS); out.writeInt(a.length); for (int x : a) out.writeInt(x); }
			else if (v instanceof long[] a) { out.writeByte(LONGS); out.writeInt(a.length); for (long x : a) out.writeLong(x); }
			else throw new IOException("Not an NBT value: " + v);
		}
	}

	private static class_2520 readValue(DataInputStream in, int type) throws IOException {
		switch (type) {
			case COMPOUND -> {
				class_2487 c = new class_2487();
				for (int n = in.readInt(); n > 0; n--) {
					String key = in.readUTF();
					c.entries.put(key, readValue(in, in.readByte()));
				}
				return c;
			}
			case LIST -> {
				class_2520.ListValue l = new class_2520.ListValue();
				for (int n = in.readInt(); n > 0; n--) l.items.add(readValue(in, in.readByte()));
				return l;
			}
			case BYTE -> { return new class_2520.Value(in.readByte()); }
			case SHORT -> { return new class_2520.Value(in.readShort()); }
			case INT -> { return new class_2520.Value(in.readInt()); }
			case LONG -> { return new class_2520.Value(in.readLong()); }
			case FLOAT -> { return new class_2520.Value(in.readFloat()); }
			case DOUBLE -> { return new class_2520.Value(in.readDouble()); }
			case STRING -> { return new class_2520.Value(in.readUTF()); }
			case BYTES -> { byte[] a = new byte[in.readInt()]; in.readFully(a); return new class_2520.Value(a); }
			case INTS -> { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new class_2520.Value(a); }
			case LONGS -> { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new class_2520.Value(a); }
			default -> throw new IOException("Bad NBT type " + type);
		}
	}
}
