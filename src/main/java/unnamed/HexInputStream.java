/*
 * Turns a character stream of hex digits into bytes: each read takes two source characters, the
 * first giving the high four bits, so "4f" yields 79. Array reads call read once per byte and
 * throw EOFException if the source runs out, instead of returning a short count. available and
 * skip convert between byte and character counts by a factor of two.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Decodes hex-encoded input, two characters per byte.
public final class HexInputStream extends InputStream {
  private InputStream source;
  private static String HEX_DIGITS = "0123456789abcdef";

  public HexInputStream(InputStream in) {
    this.source = in;
  }

  public final int read() throws IOException {
    int ret = 0;
    int c1;
    if ((c1 = this.source.read()) == -1) {
      return -1;
    } else {
      ret |= HEX_DIGITS.indexOf(c1) << 4;
      int c2;
      // A lone trailing digit yields -1 and is dropped.
      if ((c2 = this.source.read()) == -1) {
        return -1;
      } else {
        ret |= HEX_DIGITS.indexOf(c2);
        return ret;
      }
    }
  }

  public final int read(byte[] b) throws IOException {
    for (int i = 0; i < b.length; i++) {
      int ret;
      if ((ret = this.read()) == -1) {
        throw new EOFException();
      }

      b[i] = (byte) (ret & 255);
    }

    return b.length;
  }

  public final int read(byte[] b, int pos, int len) throws IOException {
    for (int i = 0; i < len; i++) {
      int ret;
      if ((ret = this.read()) == -1) {
        throw new EOFException();
      }

      b[pos + i] = (byte) (ret & 255);
    }

    return len;
  }

  public final int available() throws IOException {
    return this.source.available() >> 1;
  }

  public final void close() throws IOException {
    this.source.close();
    this.source = null;
  }

  public final synchronized void mark(int readlimit) {
    this.source.mark(readlimit);
  }

  public final boolean markSupported() {
    return this.source.markSupported();
  }

  public final synchronized void reset() throws IOException {
    this.source.reset();
  }

  public final long skip(long len) throws IOException {
    return this.source.skip(len << 1);
  }
}
