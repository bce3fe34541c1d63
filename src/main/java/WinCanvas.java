/*
 * Shows the win image centred horizontally near the top of the clip area, loading it on every
 * paint; the show and hide hooks do nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WinCanvas extends Canvas {
	Sokoban game;
	
	public WinCanvas(Sokoban game) {
		this.game = game;
	}

public void onHide() { }

 public void onShow() { }

  protected void paint(Graphics g) {
  	
	int height;
	int width;

    width = g.getClipWidth();
    height = g.getClipHeight();

	 Image im = null;
	    try {
	     
			im = Image.createImage("/images/win.png");
		}
		catch(Exception e)
		{}
    
     
    g.drawImage(im, width / 2 - im.getWidth() / 2, 1, 0);
  }


}
