import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;

public class LevelCanvas extends Canvas {
	
	/**
	 * Static, so every LevelCanvas shares one value. Each new instance resets it to 0, which paint
	 * shows as 1.
	 */
	public static int levelNumber;

	private boolean stepDown = false;
	protected int startLevel; 	
	// BoardCanvas object
	private BoardCanvas boardCanvas = new BoardCanvas(); 
	private byte[] buffer; 
	// MazeGrid board object 
	private MazeGrid board = new MazeGrid(); 
	private int storedLevel; 
	// levels from file
	protected String resourcePrefix;
	public int cursorX; 
	public int cursorY; 

	// constructor public
	public LevelCanvas() {
		// get the level from boardCanvas
		levelNumber = boardCanvas.levelNumber; 
	}

	// paint levels
	public void refresh() {
		repaint();

	}

	public void onShow() {
	}

	
	protected void paint(Graphics g) { 
		// start from x
		int xPosition = g.getClipX(); 
		// start from y
		int yPosition = g.getClipY();
		int width = g.getClipWidth(); 
		int height = g.getClipHeight(); 
		g.setColor(1);

		g.fillRect(xPosition, yPosition, width, height);

		g.setColor(0xffffff);
		g.fillRect(1, 1, width - 2, height - 2);

		g.setColor(0x000000);
		
		if (levelNumber == 0)
			levelNumber = 1;
		
		g.drawString("Level: " + levelNumber, 2, 10, Graphics.TOP | Graphics.LEFT);

		xPosition = 70;
		width = 0; 
		height = 1;

		//make bars corresponding to the levels
		for (int j = 0; j < levelNumber; j++) {

			width += 3;
			xPosition -= 2; 
			height = (height + 2);
			g.setColor(0x00000000);
			g.drawRect(width, xPosition, 2, height);
			g.setColor(0xff);
			g.fillRect(width + 1, xPosition, 1, height);

		}

		
	}

	
	protected void keyPressed(int keyCode) {

		switch (getGameAction(keyCode)) {

		case Canvas.LEFT:
			// Left steps the level down, right steps it up.
			stepDown = true;
			break;
		case Canvas.RIGHT:
			stepDown = false;
			break;

		default:
			return;
		}
		adjustLevel();
	}

	
	public void adjustLevel() {

		// Keeps the level within 1 to 50. Right stops at 50 and left stops at 1.
		if (!stepDown && (levelNumber >= 1) && (levelNumber < 50)) {
			levelNumber++;
		} else if (!stepDown && (levelNumber == 50)) {
			levelNumber = 50;
		} else if (levelNumber > 1) {
			levelNumber--;
		}
	

		repaint();
	}

	
	public int chooseLevel(int identity) { 
		return identity;
	}

	
	public void setLevel(int num) {
		levelNumber = num;
		repaint();
	}

	
	// Stores moves, level number and level name into record store.
	
	
	public void saveMoves(Vector moves) {
		// Get the number of moves
		int numMoves = moves.size();
		// allocate memory
		byte[] storingMoves = new byte[numMoves]; 
		int loopCounter = 0;
		
		for (Enumeration e = moves.elements(); e.hasMoreElements();) {
			byte d = ((Integer) e.nextElement()).byteValue();
			storingMoves[loopCounter++] = d;			
		}
		// Create a new, empty ByteArrayOutputStream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Create a new DataOutputStream() object
		DataOutputStream dos = new DataOutputStream(baos);

		try {

			dos.writeInt(numMoves);

			dos.write(storingMoves);
			// returns the content of the ByteArrayOutputStream as a byte array
			byte record[] = baos.toByteArray();
			RecordManager.screenStore.addRecord(record, 0, record.length);
		} catch (java.io.IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		} catch (javax.microedition.rms.RecordStoreException rse) {
			System.out.println(rse);
			rse.printStackTrace();
		}
	}

	
	public void saveLevelInfo(int levNum, String resourcePre) {
		// creates a new, empty ByteArrayOutputStream 
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// creates a new DataOutputStream() object
		DataOutputStream dos = new DataOutputStream(os);
		try {
			// Record layout is an int level followed by the UTF prefix, appended as a new record
			// each call.
			dos.writeInt(levNum);
			dos.writeUTF(resourcePre);

		} catch (java.io.IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}

		//returns the content of the ByteArrayOutputStream as a byte array
		byte[] record = os.toByteArray();
		try {	
			RecordManager.scoreStore.addRecord(record, 0, record.length);
		} catch (javax.microedition.rms.RecordStoreException rse) {
			System.out.println(rse);
			rse.printStackTrace();
		}

	}

	
	/**
	 * Reads only the first id the enumeration yields. If none is available, a default level 1
	 * record is written and id 1 is read. A failed read returns the previous storedLevel.
	 */
	private int readLevelRecord(RecordEnumeration re) {
		try {
			// there is score data
			if (RecordManager.scoreStore != null) { 
				int id;
				// next record id 
				try {

					id = re.nextRecordId(); 
				} catch (javax.microedition.rms.RecordStoreException rse) { 
					
					saveLevelInfo(1, "/data/easy/screen.");
					id = 1; 
				}
				ByteArrayInputStream bais = new ByteArrayInputStream(RecordManager.scoreStore.getRecord(id));
				DataInputStream dis = new DataInputStream(bais);
				
				try {

					storedLevel = dis.readInt();

					resourcePrefix = dis.readUTF();
					
				} catch (EOFException eofe) {
					System.out.println(eofe);
					eofe.printStackTrace();
				}
			}
		} catch (javax.microedition.rms.RecordStoreException rse) {
			System.out.println(rse);
			rse.printStackTrace();
		} catch (IOException ioe) {
			System.out.println(ioe);
			ioe.printStackTrace();
		}
		return storedLevel;
	}

	
	public int readStoredLevel() {

		try {

			RecordEnumeration levelRec = RecordManager.scoreStore.enumerateRecords(null, null, false);
			startLevel= readLevelRecord(levelRec);
			levelRec.destroy();

		} catch (javax.microedition.rms.RecordStoreException rse) {
			System.out.println(rse);
			rse.printStackTrace();
		}
		return startLevel;
	}

}
