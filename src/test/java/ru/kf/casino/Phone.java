package ru.kf.casino;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletResourceLoader;

import stubs.CasinoServer;

/**
 * The MIDlet as it runs in MicroEmulator's Headless launcher: key presses go to
 * GameCanvas.keyPressed / keyReleased, state is read through MicroEmulator's MIDlet class loader.
 * The first start launches the emulator; later starts run the MIDlet again in the same emulator,
 * with the same record stores, as a user who starts it again.
 */
final class Phone
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    private static boolean launched;

    /** Starts the MIDlet with no record store left from an earlier start; waits for the main menu. */
    static Phone start() throws Exception
    {
        if (launched) MIDletBridge.getRecordStoreManager().deleteStores();
        return restart();
    }

    /** Starts the MIDlet again with the record stores it left; waits for the main menu. */
    static Phone restart() throws Exception
    {
        startOnly();
        Phone phone = new Phone();
        phone.await("main menu", () -> phone.menuOpen() && phone.menuState() == 0);
        return phone;
    }

    /** Starts the MIDlet without waiting. */
    static void startOnly() throws Exception
    {
        if (!launched)
        {
            launched = true;
            Headless.main(new String[] {"--appclasspath", "target/classes", "ru.kf.casino.Main"});
        }
        else ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    }

    /** The stand-in with scripted dice and deck: queued rolls first, then a counter. */
    static final class Scripted extends CasinoServer
    {
        final ArrayDeque<Integer> rolls = new ArrayDeque<Integer>();
        List<int[]> deck;
        private int counter;

        Scripted()
        {
            super(null);
        }

        void script(int... values)
        {
            for (int v : values) rolls.add(v);
        }

        @Override
        protected int roll(int n)
        {
            return rolls.isEmpty() ? counter++ % n : rolls.poll();
        }

        @Override
        protected List<int[]> shuffledDeck()
        {
            return deck == null ? super.shuffledDeck() : new ArrayList<int[]>(deck);
        }
    }

    /** Starts the stand-in server at the port in the string table, serving downloads from files. */
    static CasinoServer serve(CasinoServer server) throws Exception
    {
        server.start(8765);
        return server;
    }

    static Class type(String name) throws Exception
    {
        return Class.forName(name, true, MIDletResourceLoader.classLoader);
    }

    static Object stat(String className, String field) throws Exception
    {
        return type(className).getField(field).get(null);
    }

    static Object get(Object target, String path) throws Exception
    {
        for (String name : path.split("\\."))
        {
            Field f = find(target.getClass(), name);
            f.setAccessible(true);
            target = f.get(target);
        }
        return target;
    }

    static int getInt(Object target, String path) throws Exception
    {
        return ((Number) get(target, path)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        Field f = find(target.getClass(), name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Field find(Class c, String name) throws NoSuchFieldException
    {
        for (; c != null; c = c.getSuperclass())
            try
            {
                return c.getDeclaredField(name);
            }
            catch (NoSuchFieldException e) { }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String method, Object... args) throws Exception
    {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (Method m : c.getMethods())
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length)
                return m.invoke(target instanceof Class ? null : target, args);
        throw new NoSuchMethodException(method);
    }

    static String string(int id) throws Exception
    {
        return (String) call(type("ru.kf.casino.Main"), "getString", Integer.valueOf(id));
    }

    static String[] strings(int id) throws Exception
    {
        return (String[]) call(type("ru.kf.casino.Main"), "getStringArray", Integer.valueOf(id));
    }

    Object canvas() throws Exception
    {
        return stat("unnamed.GameCanvas", "instance");
    }

    Object game() throws Exception
    {
        return stat("unnamed.GameCanvas", "game");
    }

    Object menu() throws Exception
    {
        return get(game(), "keyHandler");
    }

    Object sub() throws Exception
    {
        return get(game(), "subController");
    }

    int state() throws Exception
    {
        return getInt(game(), "state");
    }

    boolean menuOpen() throws Exception
    {
        return ((Boolean) get(game(), "menuEnabled")).booleanValue();
    }

    int menuState() throws Exception
    {
        return getInt(menu(), "state");
    }

    String title() throws Exception
    {
        return (String) call(menu(), "getTitle");
    }

    /** The label of the item under the cursor. */
    String cursorLabel() throws Exception
    {
        Object menu = menu();
        int count = ((Integer) call(menu, "visibleCount")).intValue();
        for (int i = 0; i < count; i++)
            if (((Boolean) call(menu, "isCursorAt", Integer.valueOf(i))).booleanValue())
                return (String) call(menu, "getItemLabel", Integer.valueOf(i));
        return null;
    }

    /** Paints the canvas into an image, as the display does; a drawing fault throws here. */
    void paint() throws Exception
    {
        Object image = call(type("javax.microedition.lcdui.Image"), "createImage", 240, 320);
        call(canvas(), "paint", call(image, "getGraphics"));
    }

    Object screen() throws Exception
    {
        return call(get(canvas(), "display"), "getCurrent");
    }

    Object awaitScreen(String className) throws Exception
    {
        await(className, () -> screen() != null && screen().getClass().getSimpleName().equals(className));
        return screen();
    }

    /** Fills the text fields of the form on screen in order and presses its OK command. */
    void submit(String... values) throws Exception
    {
        int mode = values.length == 2 ? 1 : 0;
        await("form " + mode, () -> screen().getClass().getSimpleName().equals("RegistrationForm")
            && getInt(screen(), "mode") == mode);
        Object form = screen();
        int field = 0;
        for (int i = 0; i < (Integer) call(form, "size"); i++)
        {
            Object item = call(form, "get", i);
            if (item.getClass().getSimpleName().equals("TextField"))
                call(item, "setString", values[field++]);
        }
        call(form, "commandAction", get(form, "okCommand"), form);
    }

    /** From the main menu: Play, then the sign-in menu's item (0 log in, 1 register). */
    void openSignIn(int item) throws Exception
    {
        press(FIRE);
        press(DOWN, item);
        press(FIRE);
    }

    /** Registers and logs in from the main menu. */
    void signIn(String login, String pin) throws Exception
    {
        openSignIn(1);
        submit(login, "pass", "a@b.ru", pin, pin);
        awaitState(8);
        press(FIRE);
        press(UP);
        press(FIRE);
        submit(login, pin);
    }

    /** Signs in and opens a game from the game choice menu (0 slot, 1 blackjack). */
    void openGame(String login, int item) throws Exception
    {
        signIn(login, "123");
        awaitGameChoice();
        press(DOWN, item);
        press(FIRE);
        awaitState(2);
    }

    int subState() throws Exception
    {
        return getInt(sub(), "state");
    }

    void awaitSubState(int state) throws Exception
    {
        await("game state " + state, () -> subState() == state);
    }

    int credits() throws Exception
    {
        return getInt(game(), "credits");
    }

    void awaitGameChoice() throws Exception
    {
        await("game choice", () -> state() == 13 && menuState() == 7);
    }

    /** Presses and releases a key, each consumed by the controller thread. */
    void press(int key) throws Exception
    {
        Object canvas = canvas();
        Callable<Boolean> held = () -> !((Boolean) get(canvas, "keyHeld")).booleanValue();
        Callable<Boolean> consumed = () -> getInt(canvas, "keyState") == -1;
        await("key free", held);
        call(canvas, "keyPressed", Integer.valueOf(key));
        await("press consumed", consumed);
        call(canvas, "keyReleased", Integer.valueOf(key));
        await("release consumed", consumed);
        await("release handled", held);
    }

    void press(int key, int times) throws Exception
    {
        for (int i = 0; i < times; i++) press(key);
    }

    void await(String what, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            if (Boolean.TRUE.equals(condition.call())) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until game.state is the given one. */
    void awaitState(int state) throws Exception
    {
        await("controller state " + state, () -> state() == state);
    }
}
