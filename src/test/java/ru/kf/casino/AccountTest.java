/*
 * Drives the MIDlet through Phone against a CasinoServer on port 8765 to check registration, log
 * in, the currency setting, the error state and image downloads. Each test starts its own server,
 * except noServerShowsTheErrorScreenAndOkLeadsBack, which starts one partway through. stopServer
 * checks for null because that test may fail before any server exists. Expected texts come from
 * Main's string table by id, so the assertions follow the table rather than fixed wording.
 */
package ru.kf.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.kf.casino.Phone.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

import stubs.CasinoServer;

/** Jobs 4, 5, 11 and 12 against the stand-in: registration, log in, downloads, the error screen. */
public class AccountTest
{
    private CasinoServer server;

    @After
    public void stopServer()
    {
        if (server != null) server.stop();
    }

    @Test
    public void registrationChecksSendsAndRefusesATakenLogin() throws Exception
    {
        server = serve(new CasinoServer(null));
        Phone p = start();
        p.openSignIn(1);
        // Each row holds five form values plus the id of the alert text it must produce; copyOf
        // drops that id before submitting. Every row differs in one field from the accepted values
        // submitted later.
        String[][] failures = {
            {"1234", "pass", "a@b.ru", "123", "123", "1610054561"},
            {"12+45", "pass", "a@b.ru", "123", "123", "1610054561"},
            {"12345", "pas", "a@b.ru", "123", "123", "922556339"},
            {"12345", "пароль", "a@b.ru", "123", "123", "-1749244456"},
            {"12345", "pass", "a@bc", "123", "123", "1600031183"},
            {"12345", "pass", "a@b.ru", "12", "12", "1437822824"},
            {"12345", "pass", "a@b.ru", "123", "124", "-1230415438"}};
        Object alert = null;
        for (String[] f : failures)
        {
            p.submit(Arrays.copyOf(f, 5));
            // The wait needs a screen other than the previous alert, so each assertion reads the
            // alert raised by its own row. Copying to last keeps the lambda's variable effectively
            // final.
            Object last = alert;
            p.await("alert", () -> p.screen() != last && p.screen().getClass().getSimpleName().equals("Alert"));
            alert = p.screen();
            assertEquals(string(Integer.parseInt(f[5])), call(alert, "getString"));
        }
        // Rejected forms leave the game state at 3.
        assertEquals(3, p.state());
        // The same values with a non-ASCII e-mail reach state 8, which signIn also waits for after
        // registering.
        p.submit("12345", "pass", "почта@b.ru", "123", "123");
        p.awaitState(8);
        assertEquals(string(-1242722944), get(p.game(), "message"));
        p.press(FIRE);
        // Registering the same login a second time ends in state 9 with a different message.
        p.openSignIn(1);
        p.submit("12345", "pass", "a@b.ru", "123", "123");
        p.awaitState(9);
        assertEquals(string(-1912236462), get(p.game(), "message"));
    }

    @Test
    public void loginSavesTheLoginAndOpensTheGameChoice() throws Exception
    {
        server = serve(new CasinoServer(null));
        Phone p = start();
        p.signIn("55555", "321");
        p.awaitGameChoice();
        // After log in the game choice menu is open in menu state 7, holding the 1000 credits the
        // server reports.
        assertTrue(p.menuOpen());
        assertEquals(7, p.menuState());
        assertEquals(1000, getInt(p.game(), "credits"));
        p.press(CLEAR);
        assertEquals(2, p.menuState());
        // restart keeps the record stores, so the log-in form's login field is filled with the
        // saved login.
        p = restart();
        p.openSignIn(0);
        assertEquals("55555", call(get(p.awaitScreen("RegistrationForm"), "loginField"), "getString"));
    }

    @Test
    public void moneyCurrencyGetsTheAccountScreen() throws Exception
    {
        server = serve(new CasinoServer(null));
        Phone p = start();
        // Opens settings, presses FIRE on its third item, backs out and moves the cursor up to the
        // first main menu item before signing in. That login then ends in state 12 with 0 credits
        // instead of the game choice.
        p.press(DOWN);
        p.press(FIRE);
        p.press(DOWN, 2);
        p.press(FIRE);
        p.press(CLEAR);
        p.press(UP);
        p.signIn("77777", "321");
        p.awaitState(12);
        assertEquals(0, getInt(p.game(), "credits"));
    }

    @Test
    public void leavingSettingsWhileSignedInSendsTheCurrency() throws Exception
    {
        server = serve(new CasinoServer(null));
        Phone p = start();
        p.signIn("66666", "321");
        p.awaitGameChoice();
        // Leaves the game choice, toggles the first setting and returns; the game choice comes
        // back with the credits still at 1000.
        p.press(CLEAR, 2);
        p.press(DOWN);
        p.press(FIRE);
        p.press(FIRE);
        p.press(CLEAR);
        p.awaitGameChoice();
        assertEquals(1000, getInt(p.game(), "credits"));
    }

    @Test
    public void noServerShowsTheErrorScreenAndOkLeadsBack() throws Exception
    {
        // No server is running yet, so log in ends in state 11.
        Phone p = start();
        p.openSignIn(0);
        p.submit("12345", "123");
        p.awaitState(11);
        assertEquals(string(-1756987167), get(p.game(), "message"));
        p.press(FIRE);
        assertTrue(p.menuOpen());
        assertEquals(0, p.menuState());
        // A server started afterwards serves registration in the same run.
        server = serve(new CasinoServer(null));
        p.openSignIn(1);
        p.submit("12345", "pass", "a@b.ru", "123", "123");
        p.awaitState(8);
    }

    @Test
    public void imagesMissingFromTheIndexAreDownloaded() throws Exception
    {
        File files = Files.createTempDirectory("files").toFile();
        // The file is named by 123456 in base 36. Main.getImage(-123456) must return this
        // 7-pixel-wide image, while 654321, which has no file, gives null.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png",
            new File(files, Integer.toString(123456, 36)));
        server = serve(new CasinoServer(files));
        start();
        Object image = call(type("ru.kf.casino.Main"), "getImage", -123456);
        assertEquals(7, call(image, "getWidth"));
        assertNull(call(type("ru.kf.casino.Main"), "getImage", 654321));
    }
}
