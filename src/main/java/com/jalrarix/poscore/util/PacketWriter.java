package com.jalrarix.poscore.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Writes packet contents for the cashier service: ints, and objects with a type tag in front (see
 * PacketReader, which reads them back).
 */
public class PacketWriter {
	static final int NULL = 0, INT = 1, STRING = 2, BOOLEAN = 3, BYTES = 4, ARRAY = 5, MAP = 6, LONG = 7;
	static final Charset UTF8 = Charset.forName("UTF-8");

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void writeBytes(byte[] data) throws IOException {
		out.writeInt(data.length);
		out.write(data);
	}

	/**
	 * Takes null, Integer, Long, String, Boolean, byte[], Object[] and Map (keys and values written
	 * as objects); anything else is written as its text.
	 */
	public void writeObject(Object value) {
		try {
			if (value == null) {
				out.writeByte(NULL);
			} else if (value instanceof Integer) {
				out.writeByte(INT);
				out.writeInt((Integer) value);
			} else if (value instanceof Long) {
				out.writeByte(LONG);
				out.writeLong((Long) value);
			} else if (value instanceof Boolean) {
				out.writeByte(BOOLEAN);
				out.writeBoolean((Boolean) value);
			} else if (value instanceof byte[]) {
				out.writeByte(BYTES);
				writeBytes((byte[]) value);
			} else if (value instanceof Object[]) {
				Object[] array = (Object[]) value;
				out.writeByte(ARRAY);
				out.writeInt(array.length);
				for (Object item : array) {
					writeObject(item);
				}
			} else if (value instanceof Map) {
				Map<?, ?> map = (Map<?, ?>) value;
				out.writeByte(MAP);
				out.writeInt(map.size());
				for (Map.Entry<?, ?> entry : map.entrySet()) {
					writeObject(entry.getKey());
					writeObject(entry.getValue());
				}
			} else {
				out.writeByte(STRING);
				writeBytes(value.toString().getBytes(UTF8));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] toByteArray() {
		return bytes.toByteArray();
	}
}
