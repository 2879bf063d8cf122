package com.jalrarix.poscore.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads what PacketWriter wrote. Maps come back as HashMap, arrays as Object[].
 */
public class PacketReader {
	private final DataInputStream in;

	public PacketReader(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new IllegalArgumentException("packet too short", e);
		}
	}

	private byte[] readBytes() throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	public Object readObject() {
		try {
			int type = in.readByte();
			switch (type) {
				case PacketWriter.NULL:
					return null;
				case PacketWriter.INT:
					return in.readInt();
				case PacketWriter.LONG:
					return in.readLong();
				case PacketWriter.BOOLEAN:
					return in.readBoolean();
				case PacketWriter.BYTES:
					return readBytes();
				case PacketWriter.STRING:
					return new String(readBytes(), PacketWriter.UTF8);
				case PacketWriter.ARRAY: {
					Object[] array = new Object[in.readInt()];
					for (int i = 0; i < array.length; i++) {
						array[i] = readObject();
					}
					return array;
				}
				case PacketWriter.MAP: {
					int size = in.readInt();
					HashMap<Object, Object> map = new HashMap<Object, Object>();
					for (int i = 0; i < size; i++) {
						map.put(readObject(), readObject());
					}
					return map;
				}
				default:
					throw new IllegalArgumentException("unknown type " + type);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("packet too short", e);
		}
	}
}
