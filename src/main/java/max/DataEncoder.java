/*
 * Writes integers in little-endian byte order, either into caller arrays or to a stream. The
 * stream writes reuse per-instance scratch buffers, so one instance must not be used by concurrent
 * writers.
 */
package max;

import java.io.IOException;
import java.io.OutputStream;

public class DataEncoder {

	public byte[] shortBuffer = new byte[2];
	public byte[] intBuffer = new byte[4];
	public byte[] longBuffer = new byte[8];

	public void writeInt(OutputStream output, int v)
			throws IOException {
		// Example: 0x01020304 goes into intBuffer as 04 03 02 01, and the whole buffer is written.
		putInt(intBuffer, 0, v);
		output.write(intBuffer);
	}

	/**
	 * The caller must leave at least four bytes free from offset.
	 */
	public void putInt(byte[] where, int offset, int what) {
		where[offset + 3] = (byte) (what >>> 0x18);
		where[offset + 2] = (byte) (what >>> 0x10);
		where[offset + 1] = (byte) (what >>> 0x08);
		where[offset] = (byte) (what & 0xff);
	}
	/**
	 * Uses the same layout as putInt, over eight bytes; the caller must leave eight bytes free
	 * from offset.
	 */
	public void putLong(byte[] where, int offset, long what) {
		where[offset + 7] = (byte) (what >>> 0x38);
		where[offset + 6] = (byte) (what >>> 0x30);
		where[offset + 5] = (byte) (what >>> 0x28);
		where[offset + 4] = (byte) (what >>> 0x20);
		where[offset + 3] = (byte) (what >>> 0x18);
		where[offset + 2] = (byte) (what >>> 0x10);
		where[offset + 1] = (byte) (what >>> 0x08);
		where[offset] = (byte) (what & 0xff);
	}
	/**
	 * Only the low 16 bits of v are written; higher bits are dropped.
	 */
	public void writeShort(OutputStream output, int v) throws IOException {
		// Little-endian: low byte first.
		shortBuffer[1] = (byte) (v >>> 0x08);
		shortBuffer[0] = (byte) (v & 0xff);
		output.write(shortBuffer);
	}
}
