/*
 * Plays easy levels through the running MIDlet: keypad digits and game keys move the man, star
 * restarts, Undo steps back and a tap walks him to a cell. Positions come from Phone.man and
 * moveList counts the recorded moves.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {

	/** A cell as MazeGrid.encodePosition gives it. */
	static int cell(int col, int row) {
		// Same packing as encodePosition, e.g. cell(1, 2) = 2 * 65536 + 1 = 131073.
		return (row << 16) + col;
	}

	@Test
	public void movePushUndoRestartAndWinLeadToNextLevel() throws Exception {
		Phone.start(true);
		BoardCanvas board = (BoardCanvas) Phone.open(0);
		// easy level 1: the man at column 1 of row 2, a box right of him, its goal two cells further
		assertEquals(1, board.levelNumber);
		assertEquals(cell(1, 2), Phone.man(board));

		Phone.key(Canvas.KEY_NUM2);
		Phone.key(board.getKeyCode(Canvas.UP));
		assertEquals("the wall stops him, and a blocked move is no move", cell(1, 1), Phone.man(board));
		// Only the step up was recorded; the blocked UP added nothing.
		assertEquals(1, board.moveList.size());
		Phone.key(Canvas.KEY_NUM8);
		Phone.key(Canvas.KEY_NUM6);
		assertEquals(cell(2, 2), Phone.man(board));
		// a call pauses the MIDlet; it resumes on the board as it was left
		org.microemu.MIDletAccess host = org.microemu.MIDletBridge.getMIDletAccess(Sokoban.getInstance());
		host.pauseApp();
		host.startApp();
		Phone.settle();
		assertSame(board, Phone.current());
		assertEquals(cell(2, 2), Phone.man(board));
		Phone.command("Undo");
		assertEquals(cell(1, 2), Phone.man(board));
		assertEquals(2, board.moveList.size());

		Phone.key(Canvas.KEY_NUM6);
		Phone.key(Canvas.KEY_STAR);
		assertEquals(cell(1, 2), Phone.man(board));
		// Star restarts the level and empties the move list.
		assertEquals(0, board.moveList.size());

		Phone.key(Canvas.KEY_NUM6);
		// Two pushes put the box on its goal, which wins the level.
		Phone.key(board.getKeyCode(Canvas.RIGHT));
		Phone.waitFor(() -> Phone.current() instanceof WinCanvas);
		Phone.command("OK");
		// The same BoardCanvas comes back with level 2 loaded and an empty history.
		Phone.waitFor(() -> Phone.current() == board);
		assertEquals(2, board.levelNumber);
		assertEquals(0, board.moveList.size());
		assertFalse(board.solved);
	}

	@Test
	public void chooseLevelStaysWithinOneToFiftyAndLoadsTheChoice() throws Exception {
		Phone.start(true);
		LevelCanvas chooser = (LevelCanvas) Phone.open(1);
		assertEquals(1, LevelCanvas.levelNumber);
		// 52 presses each way show the number stops at 50 and at 1 instead of wrapping; six more
		// then pick 7.
		for (int i = 0; i < 52; i++)
			Phone.key(chooser.getKeyCode(Canvas.RIGHT));
		assertEquals(50, LevelCanvas.levelNumber);
		for (int i = 0; i < 52; i++)
			Phone.key(chooser.getKeyCode(Canvas.LEFT));
		assertEquals(1, LevelCanvas.levelNumber);
		for (int i = 0; i < 6; i++)
			Phone.key(chooser.getKeyCode(Canvas.RIGHT));

		Phone.command("Select");
		BoardCanvas board = (BoardCanvas) Phone.current();
		assertEquals(7, board.levelNumber);
		// The board width is that of the level as MazeGrid loads it, turned or not.
		assertEquals(new MazeGridTest().level("/data/easy/screen.7").getWidth(), board.cols);
	}

	@Test
	public void tapWalksTheManThereAsMovesThatUndoStepByStep() throws Exception {
		Phone.start(true);
		BoardCanvas board = (BoardCanvas) Phone.open(0);
		int offsetX = (Integer) Phone.field(board, "offsetX"), offsetY = (Integer) Phone.field(board, "offsetY");

		// The taps assume 9-pixel cells; adding 4 aims inside column 4, row 1.
		Phone.tap(offsetX + 4 * 9 + 4, offsetY + 1 * 9 + 4);
		Phone.waitFor(() -> Phone.man(board) == cell(4, 1));
		Thread.sleep(300);
		assertEquals(cell(4, 1), Phone.man(board));
		// From column 1, row 2 that is three steps across and one up, each kept as its own move.
		assertEquals(4, board.moveList.size());

		Phone.command("Undo");
		assertEquals(3, board.moveList.size());
		int back = Phone.man(board);
		// Which cell depends on whether the walk went across or up first.
		assertTrue(back == cell(3, 1) || back == cell(4, 2));
		Thread.sleep(300);
		assertEquals("the walk has ended", back, Phone.man(board));

		Phone.tap(offsetX + 5 * 9 + 4, offsetY + 1 * 9 + 4);
		Thread.sleep(300);
		assertEquals("a tap on a wall leaves him", back, Phone.man(board));
	}
}
