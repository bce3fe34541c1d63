import java.util.TimerTask;

class PollTask extends TimerTask {

	int cellX;

	int cellY;

	MazeGrid board;

	BoardCanvas canvas;

	PollTask(BoardCanvas canvas, MazeGrid board, int cellX, int cellY) {

		this.canvas = canvas;
		this.board = board;
		this.cellX = cellX;
		this.cellY = cellY;
	}

	public void run() {
		try {

			// Read before stepping so both the old and the new cell get repainted.
			int oldPosition = board.encodePosition();
			int move = board.walkTo(cellX, cellY, 1);

			// A negative result ends this task for good.
			if (move < 0) {
				this.cancel();
			} else {
				// each step is a move like a key press, so it can be saved, replayed and undone
				canvas.moveList.addElement(new Integer(move));
				canvas.repaintCell(oldPosition, move);
			}
		} catch (Exception m) {
			;
		}
	}
}
