import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet Sokoban inside the test's JVM in MicroEmulator's headless host, with the record
 * store kept in files under target/, and presses its keys, soft keys and screen as a user would.
 */
class Phone {

	static final File HOME = new File("target/phone-home");

	/** Starts the MIDlet, ending one still running first; a fresh phone has an empty record store. */
	static Sokoban start(boolean fresh) throws Exception {
		if (Sokoban.getInstance() != null && running())
			stop();
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", HOME.getAbsolutePath());
		if (fresh)
			delete(HOME);
		Sokoban.instance = null;
		org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "Sokoban" });
		waitFor(() -> current() instanceof SplashCanvas);
		return Sokoban.getInstance();
	}

	/** The host ends the MIDlet, as when the phone closes it. */
	static void stop() throws Exception {
		MIDletBridge.getMIDletAccess(Sokoban.getInstance()).destroyApp(true);
	}

	/** From the splash screen or the menu: the menu entry at this index. */
	static Displayable open(int entry) throws Exception {
		if (current() instanceof SplashCanvas)
			command("OK");
		ImageCarousel menu = menu();
		while (menu.currentIndex != entry)
			key(menu.getKeyCode(Canvas.DOWN));
		key(menu.getKeyCode(Canvas.FIRE));
		waitFor(() -> current() != menu);
		return current();
	}

	/** Waits for the menu and for its images to load. */
	static ImageCarousel menu() throws Exception {
		waitFor(() -> current() instanceof ImageCarousel && !((ImageCarousel) current()).isLoading);
		return (ImageCarousel) current();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(Sokoban.getInstance()).getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** False once the MIDlet has told the host it is destroyed. */
	static boolean running() {
		return MIDletBridge.getMIDletContext(Sokoban.getInstance()) != null;
	}

	static void key(int keyCode) throws Exception {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		settle();
	}

	static void tap(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}

	/** Presses the soft key that carries the command with this label on the current screen. */
	static void command(String label) throws Exception {
		Displayable screen = current();
		Vector commands = display().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, screen);
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen);
	}

	/** Waits for an alert and gives its text. */
	static String alert() throws Exception {
		waitFor(() -> current() instanceof Alert);
		return ((Alert) current()).getString();
	}

	/** Waits until the host has delivered every event queued before this call. */
	static void settle() throws Exception {
		final boolean[] done = { false };
		display().getDisplay().callSerially(() -> done[0] = true);
		waitFor(() -> done[0] || !running());
	}

	/** A private field of the game's own classes, read as the screen shows it. */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The man's cell on the board as MazeGrid encodes it: row in the upper 16 bits, column below. */
	static int man(BoardCanvas board) throws Exception {
		return ((MazeGrid) field(board, "board")).encodePosition();
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	private static boolean holds(Condition condition) {
		try {
			return condition.holds();
		} catch (Exception e) {
			return false;
		}
	}

	static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!holds(condition)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
