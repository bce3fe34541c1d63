/*
 * Drives the menu carousel and the registration form through Phone as a user would, checking
 * wrap-around, the entry FIRE opens, the state left when a frame strip fails to load, and that
 * refused keys leave the game unregistered across a restart.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class MenuTest {

	@Test
	public void splashLeadsToMenuThatWrapsAndOpensInstructions() throws Exception {
		Phone.start(true);
		SplashCanvas splash = (SplashCanvas) Phone.current();
		Phone.command("OK");
		ImageCarousel menu = Phone.menu();
		assertTrue("menu images loaded", menu.background != null && menu.frames[5] != null);

		// UP from entry 0 wraps to the last of six entries, and RIGHT from there wraps back to 0.
		Phone.key(menu.getKeyCode(Canvas.UP));
		assertEquals(5, menu.currentIndex);
		Phone.key(menu.getKeyCode(Canvas.RIGHT));
		assertEquals(0, menu.currentIndex);

		for (int i = 0; i < 4; i++)
			Phone.key(menu.getKeyCode(Canvas.DOWN));
		Phone.key(menu.getKeyCode(Canvas.FIRE));
		Phone.waitFor(() -> Phone.current() instanceof Form);
		assertEquals("Instructions", Phone.current().getTitle());
		Phone.command("Back");
		Phone.waitFor(() -> Phone.current() == menu);
		assertFalse("splash animation stopped", splash.isRun);

		// The strip path names no resource; once the loader thread has ended, the carousel is not
		// marked loaded.
		ImageCarousel noStrip = new ImageCarousel(Sokoban.getInstance(), "/images/menu.png", "/images/none.png",
				new int[][] { { 49, 73 } });
		Phone.waitFor(() -> noStrip.loaderThread == null);
		assertFalse("without its frames the menu shows the error", noStrip.isLoaded);
	}

	@Test
	public void wrongOrEmptyKeyIsRefusedAndStaysRefusedAfterRestart() throws Exception {
		Sokoban game = Phone.start(true);
		Form form = (Form) Phone.open(5);
		assertEquals("Register", form.getTitle());
		assertTrue(((javax.microedition.lcdui.StringItem) form.get(0)).getText().contains("XXXX-XXXX-XXXX"));

		for (String key : new String[] { "1234-5678-9012", "" }) {
			((TextField) form.get(1)).setString(key);
			Phone.command("OK");
			assertTrue(Phone.alert().contains("Wrong key number"));
			assertFalse(game.registered);
			Phone.command("OK");
			Phone.waitFor(() -> Phone.current() == form);
		}

		// Not fresh, so the record store written by the first start is read again.
		game = Phone.start(false);
		assertFalse("kept in the record store", game.registered);
		assertEquals(1, RecordManager.registerStore.getNumRecords());
	}
}
