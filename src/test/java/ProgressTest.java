/*
 * Checks what survives a restart of the MIDlet: the level, set and moves saved on quit, and the
 * hard-level lock while unregistered. Menu entry 2 resumes the saved game, and entry 3 opens the
 * options form whose first item picks the set.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ProgressTest {

	@Test
	public void quitSavesLevelSetAndMovesAndTheNextStartReplaysThem() throws Exception {
		Phone.start(true);
		LevelCanvas chooser = (LevelCanvas) Phone.open(1);
		Phone.key(chooser.getKeyCode(Canvas.RIGHT));
		Phone.key(chooser.getKeyCode(Canvas.RIGHT));
		Phone.command("Select");
		BoardCanvas board = (BoardCanvas) Phone.current();
		// Left, up, left, down; the list is copied before quitting so it can be compared after the
		// restart.
		for (int key : new int[] { Canvas.KEY_NUM4, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM2 })
			Phone.key(key);
		Object moves = board.moveList.clone();
		int man = Phone.man(board);
		// Pound quits the game, and the next start must restore this level, set and moves.
		Phone.key(Canvas.KEY_POUND);
		assertFalse(Phone.running());

		Phone.start(false);
		BoardCanvas resumed = (BoardCanvas) Phone.open(2);
		assertEquals(3, resumed.levelNumber);
		assertEquals("/data/easy/screen.", resumed.resourcePrefix);
		assertEquals(moves, resumed.moveList);
		assertEquals(man, Phone.man(resumed));
	}

	@Test
	public void hardLevelsRefuseMovesWhileUnregisteredAlsoAfterARestart() throws Exception {
		Phone.start(true);
		Form options = (Form) Phone.open(3);
		ChoiceGroup choice = (ChoiceGroup) options.get(0);
		// Index 1 picks the hard set; OK goes straight to its first level.
		choice.setSelectedIndex(1, true);
		Phone.command("OK");
		BoardCanvas board = (BoardCanvas) Phone.current();
		assertEquals("/data/hard/screen.", board.resourcePrefix);
		assertEquals(1, board.levelNumber);
		assertEquals(new MazeGridTest().level("/data/hard/screen.1").getWidth(), board.cols);
		refusesMoves(board);

		Phone.stop();
		Phone.start(false);
		board = (BoardCanvas) Phone.open(2);
		assertEquals("/data/hard/screen.", board.resourcePrefix);
		refusesMoves(board);

		Phone.command("Menu");
		options = (Form) Phone.open(3);
		((ChoiceGroup) options.get(0)).setSelectedIndex(0, true);
		Phone.command("OK");
		Phone.key(Canvas.KEY_NUM6);
		assertEquals("easy levels play again", 1, board.moveList.size());
	}

	/**
	 * Each move attempt raises the registration alert and leaves the man and the move list
	 * unchanged.
	 */
	private void refusesMoves(BoardCanvas board) throws Exception {
		int man = Phone.man(board);
		Phone.key(Canvas.KEY_NUM4);
		assertTrue(Phone.alert().contains("Register form!"));
		Phone.command("OK");
		Phone.waitFor(() -> Phone.current() == board);
		assertEquals(man, Phone.man(board));
		assertEquals(0, board.moveList.size());
	}
}
