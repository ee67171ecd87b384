import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: a menu to choose a match (mode 8) or a training drill 1..10 (mode 10), then the
 * GameCanvas runs it; the menu returns when the game is over. Its last two entries switch sound
 * (GameCanvas.flags[0]) and vibration (flags[4]).
 */
public class cRockTheRim extends MIDlet implements CommandListener {
    public static Random random = new Random();
    static cRockTheRim midlet;
    List menu;
    GameCanvas canvas;

    protected void startApp() {
        midlet = this;
        if (menu == null) {
            menu = new List("Basketball", List.IMPLICIT);
            menu.append("Match", null);
            for (int i = 1; i <= 10; i++) {
                menu.append("Training drill " + i, null);
            }
            menu.append(optionText(0), null);
            menu.append(optionText(4), null);
            menu.addCommand(new Command("Exit", Command.EXIT, 1));
            menu.setCommandListener(this);
        }
        if (canvas == null) {
            Display.getDisplay(this).setCurrent(menu);
        } else {
            canvas.start();
        }
    }

    protected void pauseApp() {
        if (canvas != null) {
            canvas.stop();
        }
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            canvas.stop();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        int choice = menu.getSelectedIndex();
        if (choice > 10) {
            // An option flips, and the menu stays.
            int option = choice == 11 ? 0 : 4;
            GameCanvas.flags[option] = !GameCanvas.flags[option];
            menu.set(choice, optionText(option), null);
            return;
        }
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        GameCanvas.display = Display.getDisplay(this);
        GameCanvas.setUp(choice == 0 ? 8 : 10, choice);
        canvas.start();
    }

    private static String optionText(int option) {
        return (option == 0 ? "Sound: " : "Vibration: ") + (GameCanvas.flags[option] ? "on" : "off");
    }

    /**
     * Called by GameCanvas when the game is over.
     */
    static void showMenu() {
        midlet.canvas.stop();
        midlet.canvas = null;
        Display.getDisplay(midlet).setCurrent(midlet.menu);
    }
}
