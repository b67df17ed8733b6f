/*
 * Extends DataInputStream with length-prefixed reads: arrays and strings start with a big-endian
 * short count, and readByteMatrix reads the row count, then the row length, then each row in full.
 * readString decodes with the platform default charset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PacketReader extends DataInputStream {
  public PacketReader(InputStream in) {
    super(in);
  }

  public final int[] readIntArray() throws IOException {
    int[] array = new int[this.readShort()];

    for (short i = 0; i < array.length; ++i) {
      array[i] = this.readInt();
    }

    return array;
  }

  public final byte[][] readByteMatrix() throws IOException {
    byte[][] matrix = new byte[this.readShort()][this.readShort()];

    for (short i = 0; i < matrix.length; ++i) {
      this.readFully(matrix[i]);
    }

    return matrix;
  }

  public final String readString() throws IOException {
    byte[] raw = new byte[this.readShort()];
    this.readFully(raw);
    return new String(raw);
  }
}
