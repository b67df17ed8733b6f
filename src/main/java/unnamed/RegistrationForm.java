/*
 * Shows either a registration form (mode 0) or a login form (mode 1) and hands the entered values
 * to GameController.instance. In registration mode, OK checks each field in turn and stops at the
 * first failure, showing a timed alert over the form; once all checks pass it calls register.
 * Login mode passes the login and PIN straight to login with no checks. BACK calls resumeGame in
 * either mode.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import ru.kf.casino.Main;

public final class RegistrationForm extends Form
        implements ItemStateListener, CommandListener
{
    private TextField loginField;
    private TextField passwordField;
    private TextField emailField;
    private TextField pinField;
    private TextField confirmField;

    /**
     * Both commands and every label come from Main's string table, and these are read when the
     * class is initialised, so Main.loadIndex must already have run.
     */
    private static final Command okCommand =
            new Command(Main.getString(-1838635318),
                    Command.OK, 1);

    private static final Command backCommand =
            new Command(Main.getString(937531496),
                    Command.BACK, 1);


    /**
     * 0 builds the registration fields and 1 the login fields; with any other value the form has
     * no fields and OK does nothing.
     */
    private int mode;

    public RegistrationForm(int mode)
    {
        super("");

        this.mode = mode;
        switch (mode)
        {
            case 0:
                append(new StringItem(Main.getString(418478459), null));
                // The login is limited to 15 characters and uses the phone-number constraint;
                // commandAction still checks that every character is a digit.
                append(loginField = new TextField(Main.getString(-1065920096), null,
                        15, TextField.PHONENUMBER));
                append(passwordField = new TextField(Main.getString(-781497636), null,
                        12, TextField.ANY));
                append(emailField = new TextField(Main.getString(-1075943474), null,
                        40, TextField.EMAILADDR));
                append(pinField = new TextField(Main.getString(364797193), null,
                        12, TextField.PASSWORD));

                append(confirmField = new TextField(Main.getString(-1576188855), null,
                        12, TextField.PASSWORD));
                break;
            case 1:
                // In login mode the password, email and confirm fields stay null, so only mode 0
                // code may touch them.
                append(new StringItem(Main.getString(2091292469), null));
                append(loginField = new TextField(Main.getString(-1065920096), null, 15,
                        TextField.PHONENUMBER));
                append(pinField = new TextField(Main.getString(364797193), null, 12,
                        TextField.PASSWORD));
                // The login saved by Main.loadStorage is filled in when present.
                if (GameController.pendingLogin != null)
                    loginField.setString(GameController.pendingLogin);
                break;
        }
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
        setItemStateListener(this);
    }

    /**
     * The alert closes after 3000 ms and then returns to whatever was current when it was shown,
     * normally this form.
     */
    private static void showError(String error)
    {
        Alert alert = new Alert(Main.getString(-1075777990),
                error, null,
                AlertType.ERROR);
        alert.setTimeout(3000);
        GameCanvas.instance.display.setCurrent(alert, GameCanvas.instance.display.getCurrent());

    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c.getCommandType() == Command.OK)
        {
            if (mode == 0)
            {
                // The login needs at least 5 characters, all of them digits; both failures show
                // the same message. For example, "1234" fails on length and "12-345" on the dash.
                if (loginField.getString().length() < 5)
                {
                    showError(Main.getString(1610054561));
                    return;
                }

                String login = loginField.getString();
                for (int i = 0; i < login.length(); i++)
                {
                    if (!Character.isDigit(login.charAt(i)))
                    {
                        showError(Main.getString(1610054561));
                        return;
                    }
                }
                String password = passwordField.getString();

                if (passwordField.getString().length() < 4)
                {
                    showError(Main.getString(922556339));
                    return;
                }

                // The password accepts only characters below 128, that is ASCII.
                for (int i = 0; i < passwordField.getString().length(); i++)
                {
                    if (passwordField.getString().charAt(i) >= 128)
                    {
                        showError(Main.getString(-1749244456));
                        return;
                    }
                }
                String email = emailField.getString();
                // The e-mail is checked only for a length of at least 5, not for its form.
                if (emailField.getString().length() < 5)
                {
                    showError(Main.getString(1600031183));
                    return;
                }
                String pin = pinField.getString();
                // The PIN needs at least 3 characters and must equal the confirm field exactly.
                if (pinField.getString().length() < 3)
                {
                    showError(Main.getString(1437822824));
                    return;
                }
                if (!pin.equals(confirmField.getString()))
                {
                    showError(Main.getString(-1230415438));
                    return;
                }
                GameController.instance.register(login, password, email, pin);
                return;
            }
            else if (mode == 1)
            {
                // Login mode does no checks here; the values go to GameController as typed.
                String login = loginField.getString();
                String pin = pinField.getString();
                GameController.instance.login(login, pin);
                return;
            }
        }
        else if (c.getCommandType() == Command.BACK)
        {
            GameController.instance.resumeGame();
        }
    }


    public final void itemStateChanged(Item item)
    {
    }

}
