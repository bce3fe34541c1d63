import java.io.IOException;
import java.io.InputStream;

public class MazeGrid {
	// Direction for moving
	public static final int WEST = 0, EAST = 3, NORTH = 1, SOUTH = 2, BLOCKED_BIT = 4;
	// Cell values
	public final static byte EMPTY = 0, GOAL = 1, BOX = 2, BOX_ON_GOAL = 3, WALL = 4, PLAYER = 8, DOOR = 6;
	// Cell Data
	public byte[] cellFlags;
	protected byte[] cells; // actual grid of cells
	private byte[] scratch;
	protected int width, height, position; // grid dimensions and current cell index
	private int boxCount = 0, doneCount = 0;
	protected byte[] stack = new byte[200];
	private int stackSize, moveCount;
	private int level;

	public int move(int direction){
		int nextPos = position + directionDelta(direction);
		// WALL (4) and DOOR (6) both carry this bit, so both stop the player.
		if((cells[nextPos] & BLOCKED_BIT) != 0) return -1; // stop if blocked (wall)
		int flags = applyMove(nextPos,direction); // attempt to move box, flags indicate what happened
		if(flags < 0) return -1; // stop if box move not allowed
		position = nextPos;
		pushMove(flags);
		return flags;
	}
	
	private int applyMove(int cellPos, int direction){
		if((cells[cellPos] & BOX) == 0) return direction; // not a box - simple move
		int pushPos = cellPos + directionDelta(direction);
		// Only EMPTY (0) or GOAL (1) can take a box.
		if(cells[pushPos] > GOAL) return -1; // abort if cell in way is anything but empty or goal
		
		cells[cellPos] &= ~BOX;
		// doneCount counts boxes standing on GOAL cells. isSolved() compares it with the '$' count
		// from load().
		if((cells[cellPos] & GOAL) != 0) doneCount--; // box leaves a scoring cell
		cells[pushPos] |= BOX; // move box to next (in cellPos+dir)
		if((cells[pushPos] & GOAL) != 0) doneCount++; // score if box on dest
		
		moveCount++;
		// Adding 4 sets the box flag while keeping the direction in the low two bits, so EAST (3)
		// is stored as 7. undo() tests this bit.
		return direction+4; // 100 bit is flag for is box; used later for undo
	}
	
	protected void pushMove(int move){
		if(stackSize >= stack.length){ // expand if needed
			byte[] bigger = new byte[stack.length + 50];
			System.arraycopy(stack, 0, bigger, 0, stack.length);
			stack = bigger;
		}
		stack[stackSize++] = (byte)move;
	}

	public int undo(){
		if(stackSize <= 0) return -1; // stop if no moves to undo
		byte undoMove = stack[--stackSize]; // load, remove last move from stack
		// Flipping the low two bits gives the opposite direction, because the opposite pairs sum
		// to 3: WEST 0 and EAST 3, NORTH 1 and SOUTH 2. For example, a stored 7 (EAST plus the box
		// flag) gives 3 ^ 3 = 0, WEST.
		int inverseDirection = (undoMove & 3) ^ 3; // 0-3 dir
		int origin = position + directionDelta(inverseDirection);
		
		if((undoMove & 4) != 0){ // a box was moved
			moveCount -= 2; // applyMove below counts the push again
			// The pushed box now sits one cell past the player in the original direction. Moving
			// it the inverse way puts it back on the player's cell before the player steps back.
			applyMove(position + directionDelta(undoMove), inverseDirection); // move the box back in reverse direction
		}
		position = origin;
		return undoMove;
	}
	
	public boolean isSolved(){
		return boxCount == doneCount;
	}
	
	public int walkTo(int x, int y, int maxSteps){
		int i = indexOf(x,y);
		if(i < 0 || i >= cells.length) return -1; // stop if target is invalid
		if(i == position) return -1; // stop if target is where we already are
		if(scratch == null || scratch.length != cells.length) scratch = new byte[cells.length]; // allocate/clear scratch for path-finding if needed
		for(i = 0; i < scratch.length; i++) scratch[i] = 0x7f;
		// each walkable cell gets its distance in steps from the target; walls, boxes and doors stay 0x7f
		int[] queue = new int[cells.length];
		int head = 0, tail = 0, target = indexOf(x,y);
		if(cells[target] <= GOAL){ scratch[target] = 0; queue[tail++] = target; }
		while(head < tail){
			int cell = queue[head++];
			for(int d = 0; d < 4; d++){
				int next = cell + directionDelta(d);
				if(next >= 0 && next < cells.length && cells[next] <= GOAL && scratch[next] == 0x7f){
					scratch[next] = (byte)(scratch[cell] + 1);
					queue[tail++] = next;
				}
			}
		}
		if(scratch[position] == 0x7f) return -1; // stop if path finding indicates not possible
		
		int maxStepCount = scratch[position];
		int minStepCount = maxStepCount - maxSteps; // how far we can walk from initial path-find
		int move = -1;
		for(int step = maxStepCount - 1; step >= minStepCount; step--){ // build steps backwards according to path we've found
			if(scratch[position-1] == step){
				move = WEST;
				pushMove(move);
				position--; // WEST
			}else if(scratch[position+1] == step){
				move = EAST;
				pushMove(move);
				position++; // EAST
			}else if(scratch[position-width] == step){
				move = NORTH;
				pushMove(move);
				position -= width; // NORTH
			}else if(scratch[position+width] == step){
				move = SOUTH;
				pushMove(move);
				position += width; // SOUTH
			}else{
				throw new RuntimeException("walkTo abort");
			}
		}
		return move;
	}

	public byte cellAt(int x, int y){
		int i = indexOf(x,y);
		if(i == position) return (byte)(cells[i]|PLAYER); // append player bit 0x8 to map char
		return cells[i]; // return raw map char
	}
	
	private void setCell(int x, int y, byte value){
		cells[indexOf(x,y)] = value;
	}
	
	private int indexOf(int x, int y){
		if(x < 0 || x >= width || y < 0 || y >= height) return -1;
		return x + (y*width);
	}
	
	/**
	 * For example, position 23 with width 10 gives x 3 and y 2, encoded as 0x20003.
	 */
	public int encodePosition(){ // y in upper 16 bits, x in lower
		int x = position % width, y = position / width;
		return (y<<16) + x;
	}

	private int directionDelta(int direction){
		// Masking lets a stored move carrying the box flag be passed directly, as undo() does.
		switch(direction & 3){ // only lower two bits - 0,1,2,3
		case WEST:
			return -1;
		case NORTH:
			return -width;
		case SOUTH:
			return width;
		case EAST:
			return 1;
		}
		return 0;
	}
	
	private int horizontalDelta(int direction){
		if(direction == WEST) return -1;
		if(direction == EAST) return 1;
		return 0;
	}
	
	private int verticalDelta(int direction){
		if(direction == NORTH) return -1;
		if(direction == SOUTH) return 1;
		return 0;
	}
	
	public void load(java.io.InputStream in, int level){
		// Rows use a fixed stride of 20, so input is expected to fit in 20 by 20.
		byte[] temp = new byte[400]; // width max 20, height max 20
		int row = 0, col = 0, maxCols = 0, startX = 0, startY = 0, boxes = 0;
		try {
			for(int chCur = in.read(); chCur != -1; chCur = in.read()){
				switch(chCur){
				case ' ': temp[row * 20 + col++] = EMPTY; break;
				case '.': temp[row * 20 + col++] = GOAL; break;
				case '$': temp[row * 20 + col++] = BOX; boxes++; break;
				case '*': temp[row * 20 + col++] = BOX_ON_GOAL; break;
				case '!': temp[row * 20 + col++] = DOOR; break;
				case '#': temp[row * 20 + col++] = WALL; break;
				case '@': startX = col; startY = row; col++; break;
				// Only a newline ends a row, so a last line without one is not counted.
				case '\n': if(col > maxCols) maxCols = col; row++; col = 0;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Empty input leaves the previous grid in place.
		if(row > 0){
			cells = new byte[maxCols*row]; // width x height
			// The grid is transposed so that width is never less than height. Five rows of three
			// columns give width 5 and height 3, and the start x and y are swapped to match.
			if(row > maxCols){ // more rows than columns - swap width/height
				width = row;
				height = maxCols;
				for(int x = 0; x < width; x++) for(int y = 0; y < height; y++) cells[indexOf(x,y)] = temp[x*20 + y];
				position = indexOf(startY, startX);
			}else{
				width = maxCols;
				height = row;
				cells = new byte[width*height];
				for(int y = 0; y < height; y++) for(int x = 0; x < width; x++) cells[indexOf(x,y)] = temp[(y * 20) + x];
				position = indexOf(startX, startY);
			}
			doneCount = 0;
			boxCount = boxes;
			this.level = level;
			stackSize = 0;
			moveCount = 0;
		}
	}
	
	public int getWidth(){
		return width;
	}
	
	public int getHeight(){
		return height;
	}
	
	public int getStackSize(){
		return stackSize;
	}
	
	public int getMoveCount(){
		return moveCount;
	}
}
