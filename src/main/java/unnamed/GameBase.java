/*
 * Abstract base for game state objects that share one server connection. Subclasses supply tick,
 * message, command, action and result handlers, and release detaches the connection.
 */
package unnamed;

import java.io.IOException;

public abstract class GameBase
{
    public ServerConnection connection;

    public GameBase(ServerConnection connection)
    {
        this.connection = connection;
    }

    public abstract void onTick();

    public abstract void handleMessage(int code,
        PacketReader reader) throws IOException;

    public abstract void handleCommand(int cmd);

    public abstract void handleAction(int cmd, int eventType);

    public void release()
    {
        this.connection = null;
    }

    public abstract boolean handleResult(int result);
}
