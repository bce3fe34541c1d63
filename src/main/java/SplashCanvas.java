/*
 * Plays a splash animation by moving an 85x17 window down a vertical strip image. start() launches
 * a thread that draws the strip 17 pixels higher into an off-screen image every 200 ms, wraps
 * after five frames with an extra pause, and repaints. paint fills the screen black and centres
 * the window with a bold line of text below it. stop() clears isRun, and the loop ends after its
 * current tick.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashCanvas extends Canvas implements Runnable {

    private Sokoban midlet;

    private Thread animThread = null;

    long t0 = 0;

    /**
     * Volatile so that the animation thread sees the change made by stop() from the command
     * thread.
     */
    volatile boolean isRun = true;

    private Image img = null;

    private Image tmpImg = null;

    Graphics tmpG = null;

    public int width;

    int scrY;

    final String compURL = "www.studio.example";

    final Font defaultFont = Font.getDefaultFont();

    final Font URLfont = Font.getFont(defaultFont.getFace(),
            Font.STYLE_BOLD, defaultFont.getSize());

    int compURLWidth;

    public SplashCanvas(Sokoban m) {

        scrY = 0;

        midlet = m;

        compURLWidth = URLfont.stringWidth(compURL);
        try {
            tmpImg = Image.createImage(85, 17);
            tmpG = tmpImg.getGraphics();

            img = Image.createImage("/images/soko1.png");

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void start() {
        animThread = new Thread(this);
        animThread.start();
    }

    public void stop() {
        if (animThread.isAlive())
            Thread.yield();
        isRun = false;
    }

    private Image getLogo(int width) {

        return img;
    }

    public void paint(Graphics g) {

        width = g.getClipWidth();

        int height = g.getClipHeight();

        g.setColor(0);

        g.fillRect(0, 0, width, height);

        try {

            if (img == null || tmpImg == null)
                return;

            // 42 is about half the 85-pixel window width, which centres it horizontally.
            g.drawImage(tmpImg, width / 2 - 42, height / 2 - img.getHeight()
                    / 2, 0);

            g.setColor(0xffffff);
            g.setFont(URLfont);
            g.drawString(compURL, width / 2 - compURLWidth / 2, height / 2 + 2,
                    0);
        } catch (Exception t) {
        }
    }

    public void run() {

        while (isRun) {
            try {

                // scroll the strip image one 17-pixel frame per tick
                tmpG.fillRect(0, 0, 85, 17);
                tmpG.drawImage(img, 0, scrY, Graphics.TOP | Graphics.LEFT);
                scrY -= 17;

                // Frames are drawn at y = 0, -17, -34, -51 and -68; the next step reaches -85 and
                // resets to 0 after an extra 200 ms pause.
                if (scrY < -68) {
                    scrY = 0;
                    Thread.sleep(200);
                }

                Thread.sleep(200);
                this.repaint();
            } catch (Exception ex) {
                ;
            }
        }
    }

}
