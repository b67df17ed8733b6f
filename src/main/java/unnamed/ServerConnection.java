/*
 * Runs a request-reply protocol over HTTP POST. Each send method checks that a session is open,
 * writes a short command code and its fields through writer into this object's own buffer, and
 * calls processResponse. exchange posts the session string and that buffer, skips the reply up to
 * a sync marker, then reads hex-encoded data: a new session id, a short result code and up to 1000
 * payload bytes. processResponse passes the code to the controller's handleResult; if that returns
 * true, dispatch reads one message after another from the payload. beginSession must come before
 * any send.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import ru.kf.casino.Main;

public final class ServerConnection extends ByteArrayOutputStream {
  private String serverUrl = Main.getString(-1339538861);
  private GameController app;
  /**
   * Empty before the first reply; each reply replaces it, and it goes out with the next request.
   */
  private String sessionId = "";
  /**
   * Replaced by the bundled /clientid resource when present; sent with each login.
   */
  private String clientId = "DEFAULT_HASH";
  public boolean connected;
  /**
   * Holds only the last reply's payload; allocated by beginSession, dropped by endSession.
   */
  private byte[] responseBuffer;
  private int responseLength;
  /**
   * Writes into this object's inherited buf, so a command builds up there until exchange posts it.
   */
  private PacketWriter writer = new PacketWriter(this);
  /**
   * Wire codes for currency 0 to 4. Any other index throws ArrayIndexOutOfBoundsException, and by
   * then the command code is already in the buffer.
   */
  private static final short[] CURRENCY_CODES = new short[] {0, 643, 978, 840,
      826};

  public ServerConnection(GameController app) {
    super(1000);
    this.app = app;
    this.connected = false;
    InputStream idStream;
    if ((idStream = this.getClass().getResourceAsStream("/clientid")) == null) {
      return;
    }
    StringBuffer sb = new StringBuffer();
    try {
      int ch;
      // Each byte becomes one char; on a read error the id keeps what was read so far.
      while ((ch = idStream.read()) >= 0) {
        sb.append((char) ch);
      }
      idStream.close();
    } catch (IOException e) {
    }
    this.clientId = sb.toString();
  }

  /**
   * Calling it again while connected keeps the current buffer.
   */
  public final void beginSession() {
    if (!this.connected) {
      this.responseBuffer = new byte[1000];
      this.responseLength = 0;
      this.connected = true;
    }
  }

  public final void endSession() {
    this.connected = false;
    this.responseBuffer = null;
  }

  /**
   * Returns the reply's result code, or 1 after calling showStartup when the payload exceeds 1000
   * bytes.
   */
  private int exchange() throws IOException {
    // READ_WRITE lets one connection post a body and read the reply.
    HttpConnection conn = (HttpConnection) Connector.open(this.serverUrl, Connector.READ_WRITE);
    conn.setRequestMethod("POST");
    PacketWriter out = new PacketWriter(conn.openOutputStream());
    out.writeString("nokia_" + this.sessionId);
    out.write(this.buf, 0, this.count);
    // Emptied right after it is copied, so the next command starts at offset 0.
    this.reset();
    InputStream httpIn = conn.openInputStream();
    // The marker and everything before it are read raw; hex decoding starts just after it.
    awaitSync(httpIn);
    PacketReader in = new PacketReader(new HexInputStream(httpIn));
    this.sessionId = in.readString();
    short resultCode = in.readShort();
    this.responseLength = 0;
    try {
      int ch;
      while ((ch = in.read()) >= 0) {
        // There is room for 1000 payload bytes; the 1001st ends the exchange.
        if (this.responseLength >= 1000) {
          this.app.showStartup();
          return 1;
        }
        this.responseBuffer[this.responseLength++] = (byte) (ch & 255);
      }
    } catch (EOFException eofe) {
    }
    in.close();
    out.close();
    if (conn != null) {
      conn.close();
    }
    return resultCode;
  }

  // Skips input until the four-byte marker 0x12345678 has been read.
  private static int awaitSync(InputStream in) throws IOException {
    // Counts the bytes read, marker included; buffer[3] holds the oldest of the last four. E.g.
    // one junk byte followed by the marker returns 5.
    int bytesRead = 0;
    byte[] buffer = new byte[4];
    do {
      int ch;
      if ((ch = in.read()) < 0) {
        throw new IOException("EOF by -1 while get sync");
      }
      bytesRead++;
      buffer[3] = buffer[2];
      buffer[2] = buffer[1];
      buffer[1] = buffer[0];
      buffer[0] = (byte) (ch & 255);
    } while (buffer[3] != 18 || buffer[2] != 52 || buffer[1] != 86
        || buffer[0] != 120);
    return bytesRead;
  }

  /**
   * Reads one message, a short type and then its body. Type 1's fields are read and discarded,
   * type 4 sets credits, and the listed game types go to subController, which must read its whole
   * body so the next call starts at the next type.
   */
  private void dispatch(PacketReader in) throws Exception {
    synchronized (GameController.lock) {
      short messageType;
      switch (messageType = in.readShort()) {
        case 1:
          in.readInt();
          in.readString();
          in.readString();
          in.readString();
          break;
        case 4:
          in.readByte();
          int credits = in.readInt();
          this.app.setCredits(credits);
          break;
        case 6:
        case 8:
        case 10:
        case 12:
        case 21:
        case 22:
        case 23:
        case 24:
          if (this.app.subController != null) {
            this.app.subController.handleMessage(messageType, in);
          }
          break;
      }
    }
  }

  public final void register(String login, String password, String email,
      String pin) throws IOException {
    this.ensureConnected();
    // Code 1, then login, password, email and pin as length-prefixed strings.
    this.writer.writeShort(1);
    this.writer.writeString(login);
    this.writer.writeString(password);
    this.writer.writeString(email);
    this.writer.writeString(pin);
    this.processResponse();
  }

  public final void login(String login, String pin) throws IOException {
    this.ensureConnected();
    this.writer.writeShort(2);
    // The client id goes before the login and pin.
    this.writer.writeString(this.clientId);
    this.writer.writeString(login);
    this.writer.writeString(pin);
    this.processResponse();
  }

  public final void sendCurrency(int currency) throws IOException {
    this.ensureConnected();
    this.writer.writeShort(3);
    this.writer.writeShort(CURRENCY_CODES[currency]);
    this.processResponse();
  }

  public final void sendReady() throws IOException {
    this.ensureConnected();
    this.writer.writeShort(11);
    this.processResponse();
  }

  /**
   * Body: int amount, short currency code, then one byte for lines.
   */
  public final void sendPlaceBet(int betUnit, int currency, int lines)
      throws IOException {
    this.ensureConnected();
    this.writer.writeShort(5);
    this.writer.writeInt(betUnit);
    this.writer.writeShort(CURRENCY_CODES[currency]);
    this.writer.writeByte(lines);
    this.processResponse();
  }

  public final void sendPick(int currency) throws IOException {
    this.ensureConnected();
    this.writer.writeShort(7);
    this.writer.writeShort(CURRENCY_CODES[currency]);
    this.processResponse();
  }

  public final void sendBonusRound(int currency) throws IOException {
    this.ensureConnected();
    this.writer.writeShort(9);
    this.writer.writeShort(CURRENCY_CODES[currency]);
    this.processResponse();
  }

  /**
   * Body: int amount, then short currency code; BlackjackGame sends betAmount here.
   */
  public final void sendWager(int currency, int credits) throws IOException {
    this.ensureConnected();
    this.writer.writeShort(13);
    this.writer.writeInt(credits);
    this.writer.writeShort(CURRENCY_CODES[currency]);
    this.processResponse();
  }

  public final void sendStand() throws IOException {
    this.ensureConnected();
    this.writer.writeShort(20);
    this.processResponse();
  }

  public final void sendDouble() throws IOException {
    this.ensureConnected();
    this.writer.writeShort(19);
    this.processResponse();
  }

  public final void sendHit() throws IOException {
    this.ensureConnected();
    this.writer.writeShort(16);
    this.processResponse();
  }

  /**
   * The only play command with a body, an int amount.
   */
  public final void sendBet(int credits) throws IOException {
    this.ensureConnected();
    this.writer.writeShort(15);
    this.writer.writeInt(credits);
    this.processResponse();
  }

  public final void sendSplit() throws IOException {
    this.ensureConnected();
    this.writer.writeShort(18);
    this.processResponse();
  }

  public final void sendInsurance() throws IOException {
    this.ensureConnected();
    this.writer.writeShort(14);
    this.processResponse();
  }

  public final void sendSurrender() throws IOException {
    this.ensureConnected();
    this.writer.writeShort(17);
    this.processResponse();
  }

  private void ensureConnected() throws IOException {
    if (!this.connected) {
      // Thrown before anything is written, so the buffer is left untouched.
      throw new IOException("Not Connected");
    }
  }

  /**
   * Every failure, including I/O errors from exchange, ends in showStartup and empties the buffer,
   * so a command that was never sent does not lead the next one. Callers therefore only see the
   * IOException thrown by ensureConnected.
   */
  private void processResponse() throws IOException {
    try {
      int result = this.exchange();
      // The payload is copied before handleResult, which may send again (a login sends the
      // currency) and so refill responseBuffer.
      byte[] payload = new byte[this.responseLength];
      System.arraycopy(this.responseBuffer, 0, payload, 0, this.responseLength);
      if (this.app.handleResult(result)) {
        ByteArrayInputStream byteIn = new ByteArrayInputStream(payload);
        PacketReader in = new PacketReader(byteIn);
        try {
          // Stops when a read passes the end of the payload; an empty payload stops at the first
          // readShort.
          while (true) {
            this.dispatch(in);
          }
        } catch (EOFException eofe) {
          in.close();
        }
      }
    } catch (Exception e) {
      this.reset();
      this.app.showStartup();
    }
  }

  /**
   * One-off download outside the session, using HttpConnection's default GET: it needs status 200
   * and a positive length, and reads exactly that many bytes.
   */
  public static byte[] download(String path) throws IOException {
    HttpConnection http = (HttpConnection) Connector.open(Main.getString(-212385767) + path,
        Connector.READ_WRITE);
    int statusCode = http.getResponseCode();
    if (statusCode != 200) {
      http.close();
      throw new IOException("HTTP response code: " + statusCode);
    } else {
      PacketReader in = new PacketReader(http.openInputStream());
      // getLength gives -1 when the server sends no length, and that is rejected below.
      int contentLength = (int) http.getLength();
      if (contentLength < 1) {
        in.close();
        http.close();
        throw new IOException("Unable to get resource length !");
      } else {
        byte[] data = new byte[contentLength];
        in.readFully(data);
        in.close();
        http.close();
        return data;
      }
    }
  }
}
