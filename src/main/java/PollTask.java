import java.util.TimerTask;

class PollTask extends TimerTask {

	int sessionId;

	int maxValue;

	MazeGrid source;

	BoardCanvas target;

	PollTask(BoardCanvas mc, MazeGrid ms, int n, int max) {

		target = mc;
		source = ms;
		sessionId = n;
		maxValue = max;
	}

	public void run() {
		try {

			// Read before stepping so both the old and the new cell get repainted.
			int oldPosition = source.encodePosition();
			int newPosition = source.walkTo(sessionId, maxValue, 1);

			// A negative result ends this task for good.
			if (newPosition < 0) {
				this.cancel();
			} else {
				// each step is a move like a key press, so it can be saved, replayed and undone
				target.moveList.addElement(new Integer(newPosition));
				target.repaintCell(oldPosition, newPosition);
			}
		} catch (Exception m) {
			;
		}
	}
}
