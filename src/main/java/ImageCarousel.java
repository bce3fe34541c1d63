/*
 * Shows a graphic menu: a background image with one highlighted frame drawn over it at the
 * selected option's offset. The constructor stores the image paths and starts a loader thread
 * whose run() cuts a vertical strip into 106x12 frames, one per offset row, and draws into an
 * off-screen buffer. Until loading ends, paint shows "Working ..."; after that it shows the
 * buffer, or an error screen if the images failed. keyPressed moves currentIndex cyclically and
 * redraws through drawFrame, and FIRE hands the index to the NavigationListener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCarousel extends Canvas implements Runnable {
	/**
	 * Offset pairs in the same order as frames; its size sets the wrap range for currentIndex.
	 */
	private Vector offsetList = new Vector();

	Image screenBuffer;

	Graphics screenBufferGraphics;

	Image background;

	Image[] frames;

	int currentIndex = 0;

	boolean isLoaded = false;

	boolean isLoading = true;

	int bgX, bgY;

	int screenWidth, screenHeight;

	NavigationListener navigationListener;

	Thread loaderThread;

	String backgroundPath;

	String framesPath;

	/**
	 * One {x, y} pair per menu option, relative to the background's top-left corner.
	 */
	int[][] frameOffsets;

	public ImageCarousel(NavigationListener navigationListener,
			String backgroundPath, String framesPath, int[][] frameOffsets) {

		this.backgroundPath = backgroundPath;

		this.navigationListener = navigationListener;
		this.framesPath = framesPath;
		this.frameOffsets = frameOffsets;

		isLoading = true;
		this.repaint();
		this.serviceRepaints();
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		loaderThread = new Thread(this);
		loaderThread.start();
	}

	public void run() {
		while (loaderThread != null) {
			screenBuffer = Image.createImage(screenWidth, screenHeight);
			screenBufferGraphics = screenBuffer.getGraphics();
			int i = 0;
			try {
				background = Image.createImage(backgroundPath);
				Image allFrames = Image.createImage(framesPath);
				// Centres the background, e.g. a 240-wide screen and a 176-wide image give bgX =
				// 120 - 88 = 32.
				bgX = screenWidth / 2 - background.getWidth() / 2;
				bgY = screenHeight / 2 - background.getHeight() / 2;
				frames = new Image[frameOffsets.length];

				int allFramesOffsetY = 0;
				for (; i < frameOffsets.length; i++) {
					// Frame i is strip row i: drawing the strip at y = -12*i copies strip pixels
					// 12*i to 12*i+11, e.g. i = 2 draws at -24.
					frames[i] = Image.createImage(106, 12);
					frames[i].getGraphics().drawImage(allFrames, 0,
							allFramesOffsetY, 0);
					allFramesOffsetY -= 12;
					offsetList.addElement(frameOffsets[i]);
				}
				isLoaded = true;
			} catch (Exception e) {
				System.out.println("i=" + i);
				e.printStackTrace();
				isLoaded = false;
			}

			if (isLoaded)
				screenBufferGraphics.drawImage(background, bgX, bgY,
						Graphics.TOP | Graphics.LEFT);
			isLoading = false;
			// Without its images the menu shows "error-no imgs" instead of a frame.
			if (isLoaded)
				drawFrame();
			else
				this.repaint();
			// Clearing the thread reference ends the loop after this single pass.
			loaderThread = null;
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 300, 300);
		if (isLoading) {
			g.setColor(0);
			g.drawString("Working ...", 10, 40, Graphics.TOP | Graphics.LEFT);
			return;
		}
		if (isLoaded) {
			g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setColor(0xff0000);
			g.drawString("error-no imgs", 10, 10, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void keyPressed(int keyCode) {
		if (!isLoaded) {
			this.repaint();
			return;
		}
		int gameKey = getGameAction(keyCode);
		switch (gameKey) {
		case Canvas.UP:
		case Canvas.LEFT:
			// Move to menu option above current option.
			currentIndex--;
			if (currentIndex < 0)
				currentIndex = offsetList.size() - 1;
			break;
		case Canvas.DOWN:
		case Canvas.RIGHT:
			// Move to menu option below the current one.
			currentIndex++;
			if (currentIndex >= offsetList.size())
				currentIndex = 0;
			break;
		case Canvas.FIRE:
			// The user has chosen a menu option.
			navigationListener.navigate(currentIndex);
		}
		// Runs after every recognised or unrecognised key, including FIRE, so the buffer always
		// matches currentIndex.
		drawFrame();
	}

	/**
	 * Draws the animation frame representing the currently selected menu
	 * option.
	 */
	public void drawFrame() {
		// The whole buffer is rebuilt from black each time, so the previous frame leaves no trace.
		int[] menuOption = (int[]) offsetList.elementAt(currentIndex);
		screenBufferGraphics.setColor(0);
		screenBufferGraphics.fillRect(0, 0, screenWidth, screenHeight);

		screenBufferGraphics.drawImage(background, bgX, bgY, Graphics.TOP
				| Graphics.LEFT);
		screenBufferGraphics.drawImage(frames[currentIndex], menuOption[0]
				+ bgX, menuOption[1] + bgY, Graphics.TOP | Graphics.LEFT);
		this.repaint();
	}
}
