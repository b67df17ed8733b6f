package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class PacketWriter extends DataOutputStream {

	public PacketWriter(OutputStream stream) {
		super(stream);
	}
	/**
	 * 16-bit count, then 4 big-endian bytes per int; e.g. three items take 14 bytes.
	 */
	public final void writeIntArray(int[] items) throws IOException {
		writeShort(items.length);
		for (short i = 0; i < items.length; i++) {
			writeInt(items[i]);
		}
	}

	/**
	 * The prefix is the byte count of the text in the platform default encoding; the bytes follow.
	 */
	public final void writeString(String string) throws IOException {
		try {
			byte[] bytes = string.getBytes();
			writeShort(bytes.length);
			write(bytes);
		} catch (UnsupportedEncodingException e) {
		}
	}
}
