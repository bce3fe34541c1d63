/*
 * Checks MazeGrid without the phone: loading, refused pushes, boxes leaving goals, undo, turned
 * tall levels and the shipped levels. encodePosition puts the row in the upper 16 bits and the
 * column below, and a push returns its direction plus 4.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;

public class MazeGridTest {

	/**
	 * A leading slash names a classpath resource; any other text is the level itself, read as
	 * ASCII bytes.
	 */
	MazeGrid level(String text) throws Exception {
		InputStream in = text.startsWith("/") ? getClass().getResourceAsStream(text)
				: new ByteArrayInputStream(text.getBytes("US-ASCII"));
		MazeGrid grid = new MazeGrid();
		grid.load(in, 1);
		return grid;
	}

	@Test
	public void pushesIntoWallsOrSecondBoxesAreRefused() throws Exception {
		MazeGrid grid = level("######\n#@$$.#\n# $ .#\n#   .#\n######\n");
		int start = grid.encodePosition();
		assertEquals("box against a second box", -1, grid.move(MazeGrid.EAST));
		assertEquals(start, grid.encodePosition());
		assertEquals(MazeGrid.SOUTH, grid.move(MazeGrid.SOUTH));
		// The box goes from column 2 to 3, then onto the goal at column 4, where the wall behind
		// it stops a third push.
		assertEquals(MazeGrid.EAST + 4, grid.move(MazeGrid.EAST));
		assertEquals(MazeGrid.EAST + 4, grid.move(MazeGrid.EAST));
		assertEquals("box against a wall", -1, grid.move(MazeGrid.EAST));
		assertEquals((2 << 16) + 3, grid.encodePosition());
	}

	@Test
	public void boxPushedOffAGoalCountsAgain() throws Exception {
		MazeGrid grid = level("######\n#@* .#\n######\n");
		assertEquals(MazeGrid.EAST + 4, grid.move(MazeGrid.EAST));
		assertFalse("off its goal", grid.isSolved());
		grid.move(MazeGrid.EAST);
		assertTrue(grid.isSolved());
		assertEquals(MazeGrid.EAST + 4, grid.undo());
		assertFalse(grid.isSolved());
		// This undo puts the box back on its starting goal, so the level counts as solved again.
		assertEquals(MazeGrid.EAST + 4, grid.undo());
		assertTrue(grid.isSolved());
		assertEquals(-1, grid.undo());
		assertEquals((1 << 16) + 1, grid.encodePosition());
	}

	@Test
	public void levelTallerThanWideLoadsTurned() throws Exception {
		MazeGrid grid = level("###\n# #\n#@#\n#$#\n#.#\n###\n");
		// Three wide and six tall is loaded turned: the man at column 1, row 2 of the text ends at
		// column 2, row 1, and down in the text becomes east.
		assertEquals(6, grid.getWidth());
		assertEquals(3, grid.getHeight());
		assertEquals((1 << 16) + 2, grid.encodePosition());
		assertEquals(MazeGrid.BOX, grid.cellAt(3, 1));
		assertEquals(MazeGrid.EAST + 4, grid.move(MazeGrid.EAST));
		assertTrue(grid.isSolved());
	}

	@Test
	public void everyLevelOfBothSetsLoadsWithAsManyBoxesAsGoals() throws Exception {
		for (String set : new String[] { "easy", "hard" }) {
			for (int n = 1; n <= 50; n++) {
				String name = "/data/" + set + "/screen." + n;
				String text = new String(getClass().getResourceAsStream(name).readAllBytes(), "US-ASCII");
				MazeGrid grid = level(name);
				assertTrue(name, grid.getWidth() > 0 && grid.getWidth() <= 20 && !grid.isSolved());
				// Split with limit -1 keeps trailing empty pieces, so each piece count is
				// occurrences plus one; boxes ($ or *) must match goals (. or *).
				assertEquals(name, text.split("[$*]", -1).length, text.split("[.*]", -1).length);
				assertEquals(name, 2, text.split("@", -1).length);
			}
		}
	}
}
