/*
 * Draws a grid puzzle on a MIDP canvas and drives it from keys and pointer presses. Each accepted
 * direction goes to the MazeGrid and is appended to moveList, and only the cells that the move
 * touched are repainted. restoreProgress gets the saved level and prefix through LevelCanvas,
 * loads that level's resource, then replays the stored moves onto the fresh board. paint and
 * keyPressed both lock the board, so a repaint never sees a half-applied move. A solve is reported
 * once, through the command listener, as List.SELECT_COMMAND.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class BoardCanvas extends Canvas {
	
	private static final int BORDER_WIDTH = 1;	
	// A constant diameter (that is, width and height) for drawing grid cells.
	private int tileSize = 1; 	
	private int screenWidth; 
	private int screenHeight; 
	/**
	 * Board size in cells, copied from the MazeGrid by each successful loadLevel; paint clamps its
	 * cell loops to these.
	 */
	protected int cols; 
	protected int rows;
	private CommandListener commandListener;
	private Sokoban game;
	private MazeGrid board;
	// Java Timer repeating the pointer task.
	private Timer timer; 
	// Task to run when the pointer is pressed.
	private TimerTask pressTask; 
	/**
	 * Set when the current level becomes solved, so the completion command is sent once;
	 * selectLevel clears it and undoMove recomputes it.
	 */
	protected boolean solved;
	// current level number
	protected int levelNumber;
	// reads the saved level
	private LevelCanvas levelCanvas; 
	// Readout the level file names
	protected String resourcePrefix;
	private int moveCount = 0; 
	// Record of moves made
	public Vector moveList; 
	// animation 
	private boolean frameToggle = false; 
	/**
	 * Pixel shift that centres the board. paint recomputes it, and repaintCell and pointerPressed
	 * apply it, so all three map cells to pixels the same way.
	 */
	private int offsetX = 0, offsetY = 0; 
	private boolean pending = false;
	// Game icons
	Image brickImage = null; 
	Image packetImage = null; 
	Image pushFrame0 = null; 
	Image pushFrame1 = null; 
	Image placeImage = null; 

	// constructors
	public BoardCanvas() {
	}

	public BoardCanvas(Sokoban midlet) {
		this.game = midlet; // set main
		try {
			brickImage = Image.createImage("/images/bricks.png");
			packetImage = Image.createImage("/images/packet.png");
			pushFrame0 = Image.createImage("/images/push_0.png");
			pushFrame1 = Image.createImage("/images/push_1.png");
			placeImage = Image.createImage("/images/place.png");
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
		board = new MazeGrid(); // level
		levelCanvas = new LevelCanvas(); // level label
		moveList = new Vector(); // List

	}

	
	protected void setResourcePrefix(String prefix) {
		resourcePrefix = prefix;
	}
	

	/**
	 * Reads the screen size and takes the level and prefix from the score store. It loads that
	 * level before replaying saved moves, because replay needs a freshly loaded board. Any
	 * exception from the move store is swallowed, so the loaded level still shows.
	 */
	void restoreProgress() {
		screenHeight =  getHeight();
		screenWidth  =  getWidth();
		levelNumber = levelCanvas.readStoredLevel(); // level to start
		resourcePrefix = levelCanvas.resourcePrefix; // difficulty

		loadLevel(levelNumber, resourcePrefix);
		try {
			if (RecordManager.screenStore.getNumRecords() != 0)
				loadMoves();
		} 
		catch (Exception ex) {
		}
		repaint();
	}

	// Reset level
	
	public void resetLevel() {
		//Remove all elements of the list. 
		moveList.removeAllElements();
		// Load the board again, erasing moves
		loadLevel(levelNumber, resourcePrefix);	
		repaint();
	}
	
	
	/**
	 * Record ids are read in order, and each record holds an int count followed by that many
	 * direction bytes, the layout LevelCanvas.saveMoves writes. Each byte is appended to moveList
	 * whether or not board.move accepts it. Example: a record with count 2 and two direction bytes
	 * adds two entries and applies two moves.
	 */
	public void loadMoves() {

		if (moveList.size() != 0)
			moveList.removeAllElements();
		try {
			RecordManager.screenStore.enumerateRecords(null, null, false);
			for (int loop = 1; ; loop++) {
				// Ids are read as 1 up to the record count, so an empty store returns at once and
				// the loop ends after the last record.
				if (loop > RecordManager.screenStore.getNumRecords())
					return;
				ByteArrayInputStream bais = new ByteArrayInputStream(
						RecordManager.screenStore.getRecord(loop));
				DataInputStream dis = new DataInputStream(bais);

				byte[] storedMoves = new byte[dis.readInt()];
				dis.readFully(storedMoves);
				for (int i = 0; i < storedMoves.length; i++) {
					Integer move = new Integer(storedMoves[i]);

					moveList.addElement(move);
				
					repaintCell(board.encodePosition(), board.move(storedMoves[i]));
				}

			}
		} catch (javax.microedition.rms.RecordStoreException rse) {
			System.out.println(rse);
			rse.printStackTrace();
		} catch (IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}
	}

	// Cancel timers if necessary
	void cancelTimers() {

		if (pressTask != null) {
			pressTask.cancel();
		}
		// The Timer is dropped because a cancelled java.util.Timer cannot schedule again;
		// pointerPressed builds a new one when it finds null.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	// setLevel
	protected void selectLevel(int newlevel) {
		if (newlevel > 0) {
			moveList.removeAllElements();
			loadLevel(newlevel, resourcePrefix);
			solved = false;
			repaint();
		}
	}

	
	// Undo last move
	
	public void undoMove() {
		// A negative result means nothing was undone. Otherwise the last direction is removed so
		// moveList keeps matching the board's own history, and the cell is repainted like a move
		// result.
		int moveCell = board.undo();

		if (moveCell >= 0) {
			int elementcell = moveList.size();
			moveList.removeElementAt(elementcell - 1);
			repaintCell(board.encodePosition(), moveCell);
		}
		solved = board.isSolved();
	}

	/**
	 * The alert shows only when registered is false and hardMode is true. Otherwise, under the
	 * board lock, a pending pointer task is cancelled, the key becomes a direction, and the
	 * touched cells are repainted; # quits and * reloads the level without moving.
	 */
	protected void keyPressed(int keyCode) {

		boolean finished = false;
		// Check if user registered
		if (!game.registered && (game.registered || game.hardMode))
			game.showAlert("Error!", " Please, go to \n Register form!", AlertType.ERROR);
		else{
			synchronized (board) {
		
				if (pressTask != null) {
					pressTask.cancel();
				}
		
				int action = getGameAction(keyCode);
				int direction = 0;
				// A positive key code replaces the game action and is matched against the cases as
				// it is, so digit keys 2, 4, 6 and 8 steer.
				if (keyCode > 0)
					action = keyCode;
				switch (action) {
				case UP:
				case (KEY_NUM2):
					direction = MazeGrid.NORTH;
					break; // Up,2
				case DOWN:
				case (KEY_NUM8):
					direction = MazeGrid.SOUTH;
					break; // Down,8
				case LEFT:
				case (KEY_NUM4):
					direction = MazeGrid.WEST;
					break; // Left,4
				case RIGHT:
				case (KEY_NUM6):
					direction = MazeGrid.EAST;
					break; // Right,6
				case (KEY_POUND):
					direction = -1;
					// exit Game
					game.quitApp();
					moveList.removeAllElements();
					break; // #
				case (KEY_STAR):
					resetLevel(); // reset level
					direction = -1;
					break; // *
				default:
					return;
				}
		
				if (direction != -1) {
		
					int from = board.encodePosition();
					int moved = board.move(direction);
					// A blocked move is not recorded, so moveList stays in step with the board's undo.
					if (moved >= 0)
						moveList.addElement(new Integer(direction));
			
					repaintCell(from, moved);
				}
				if (!solved && board.isSolved()) {
	
					solved = true;
					finished = true;
				}
			}// synchronized
			// The listener runs after the synchronized block ends, so its handler never holds the
			// board lock.
			if (finished && commandListener != null)
				commandListener.commandAction(List.SELECT_COMMAND, this);

		}
	}
	
	
	/**
	 * A copy is kept because keyPressed must call the listener directly to report a solve.
	 */
	public void setCommandListener(CommandListener listener) {
		super.setCommandListener(listener);
		commandListener = listener;
	}


	/**
	 * Turns a packed position and a move result into a dirty rectangle. The column sits in the low
	 * 15 bits and the row in bits 16 to 30. A negative moveNum covers one cell. Otherwise the
	 * rectangle covers two cells, or three when bit value 4 is set, stretching in the direction
	 * given by the low two bits. Example: column 5, row 3, west with bit 4 set gives length 3, col
	 * 3 and cols 3, so a 27 by 9 pixel area.
	 */
	public void repaintCell(int points, int moveNum) {
		// Retrieve current cell position
		int col = (points & 0x7fff);
		int row = (points >> 16) & 0x7fff;
		int cols, rows;
		cols = rows = 1;
		int length = 1;

		if (moveNum >= 0) {
			length = length + (1);
			
			if ((moveNum & 4) != 0)
				length++;
		}

		switch (moveNum & 3) {

		case MazeGrid.WEST:
			col -= (length - 1);
			cols = cols + (length - 1);
			break;

		case MazeGrid.NORTH:
			row -= (length - 1);
			rows = rows + (length - 1);
			break;

		case MazeGrid.SOUTH:
			rows = length;
			break;
		case MazeGrid.EAST:
			cols = length;
			break;
		}
		// mark to repaint
		repaint((col * tileSize + offsetX), (row * tileSize + offsetY), (cols
				* tileSize), (rows * tileSize));
	}

	
	// Handles pen press events.
	 
	protected void pointerPressed(int x, int y) {
		// tileSize is 1 before a level loads and 9 after, so this division never divides by zero.
		// paint draws the board shifted by offsetX and offsetY, so the offset comes off first.
		int cellX = (x - offsetX) / tileSize;
		int cellY = (y - offsetY) / tileSize;
		
		if (timer == null) {
			timer = new Timer();
		}

		if (pressTask != null) {
			pressTask.cancel();
			pressTask = null;
		}

		pressTask = new PollTask(this,board, cellX, cellY);
		// The task first runs 100 ms after the press and then every 100 ms, until a key press, a
		// new press or cancelTimers cancels it.
		timer.schedule(pressTask, 100, 100);
	}

	
	// Loads the board configuration from the file 
	protected boolean loadLevel(int level, String prefix) {
  
		InputStream is = null;
		
		// The resource name is the prefix followed by the level, so "/data/easy/screen." and 3
		// give "/data/easy/screen.3". On a missing resource or a read error it returns false and
		// leaves cols, rows and tileSize unchanged.
		if (((is = getClass().getResourceAsStream(
				prefix + level)) == null)) {
			
			System.out.println("Could not find the game board for level "+ level);
			is = null;
			
			return false;
		} else {
			
			try {
				board.load(is, level);
				is.close();
				is = null;
				
			} catch (java.io.IOException e) {
				is = null;
				return false;
			}
		} 
		cols = board.getWidth();
		rows = board.getHeight();

		tileSize = 9;

		return true;
	}

	
	 //Make sure that the visible parts of the grid are always correctly drawn.
	protected void paint(Graphics g) {

		synchronized (board) {

			int tile, playerBit = 0;
			// screen sizes.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			
			// The clip becomes a cell range with the end rounded up: clipX 0 and width 100 at
			// tileSize 9 give colEnd (0+100+8)/9 = 12, which is then clamped to cols.
			int colBegin = clipX / tileSize;
			int rowBegin = clipY / tileSize;
			
			int colEnd = (clipX + clipWidth + (tileSize - 1)) / tileSize;
			int rowEnd = (clipY + clipHeight + (tileSize - 1)) / tileSize;
			
			if (colEnd > cols)
				colEnd = cols;
			if (rowEnd > rows)
				rowEnd = rows;

			// draw a black background.
			g.setColor(1);
			g.fillRect(colBegin, rowBegin, screenWidth, screenHeight);
			// draws the inner rectangle.
			g.fillRect(BORDER_WIDTH, BORDER_WIDTH, screenWidth - (BORDER_WIDTH * 2), screenHeight
			     - (BORDER_WIDTH * 2));			 
			// Does the board fit in the current window? If not, set up an offset
			if (clipWidth > 96) {
				// Centring: with a clip width of 128 and 10 columns, 14 cells fit, leaving 4
				// spare, so offsetX = 4*9/2 = 18. For widths of 96 or less the previous offset is
				// kept.
				offsetX = (clipWidth / tileSize) - cols;
				offsetX = (offsetX * tileSize) / 2;
			}

			if (clipHeight > 100) {
				offsetY = (clipHeight / tileSize) - rows;
				offsetY = (offsetY * tileSize) / 2;
			}
			
			//the board part. 
			for (int row = 0; row < rowEnd; row++) {
				for (int col = 0; col < colEnd; col++) {

					byte cellCode = board.cellAt(col, row);
					// The player bit is masked off so the tile under the player is drawn first;
					// the player image goes on top after the switch.
					tile = (cellCode & ~MazeGrid.PLAYER);

					switch (tile) {
		
					case MazeGrid.WALL:
						g.drawImage(brickImage, ((col * tileSize) + offsetX),
								((row * tileSize) + offsetY), 0);
						break;

					case MazeGrid.EMPTY:
						// mark the empty space
						g.setColor(0x00ffffff);
						g.fillRect(((col * tileSize) + offsetX),
								((row * tileSize) + offsetY), tileSize, tileSize);
						break;

					case MazeGrid.BOX:case MazeGrid.BOX_ON_GOAL:
						// draws package
						g.setColor(0x00000000);
						g.drawRect(((col * tileSize) + offsetX),
								((row * tileSize) + offsetY), tileSize, tileSize);
				
						g.drawImage(packetImage, ((col * tileSize) + offsetX),
								((row * tileSize) + offsetY), 0);
						break;
					
					case MazeGrid.GOAL:
						g.drawImage(placeImage, ((col * tileSize) + offsetX), ((row
								* tileSize) + offsetY), Graphics.TOP | Graphics.LEFT);
						break;
					} // switch

					// Each drawn player cell flips frameToggle, so the two frames alternate
					// between repaints.
					playerBit = (cellCode & MazeGrid.PLAYER);
					if (((playerBit & MazeGrid.PLAYER) == MazeGrid.PLAYER) && (cellCode == 9)) {
						if (frameToggle == false) {
							g.drawImage(pushFrame0,
									((col * tileSize) + offsetX),
									((row * tileSize) + offsetY), 0);
							frameToggle = true;
						} else if (frameToggle == true) {
							g.drawImage(pushFrame1,
									((col * tileSize) + offsetX),
									((row * tileSize) + offsetY), 0);
							frameToggle = false;
						}
					
					} else if ((playerBit != 0) && (cellCode != 9)) {
						if (frameToggle == false) {
							g.drawImage(pushFrame0,
									((col * tileSize) + offsetX),
									((row * tileSize) + offsetY), 0);
							frameToggle = true;
						} else if (frameToggle == true) {
							g.drawImage(pushFrame1,
									((col * tileSize) + offsetX),
									((row * tileSize) + offsetY), 0);
							frameToggle = false;
						}
					}
				}
			}
			// mark font.
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_LARGE));
			// Draws the level number
			g.drawString("L:" + levelNumber, clipWidth - 4, clipHeight - 18, Graphics.TOP | Graphics.RIGHT);

		}
	}

}// end BoardCanvas class
