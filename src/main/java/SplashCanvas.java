/*
 * Shows a single image on the shared back buffer. refresh fills the buffer with the background
 * colour, draws the image at the top-left (mode 0) or centred (mode 1), then repaints, and paint
 * copies the buffer to the screen. The byte-array constructor decodes the image and makes itself
 * the current screen through the midlet. The resource-name constructor only loads the image and
 * sets a background colour, and the no-argument constructor just switches to full screen mode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas implements Refreshable{
	   public MailList midlet; 
	   Image image;
	   public Displayable previous;
	  
	  public boolean dirty;
         public byte mode;
         public int background;
         boolean ready;
	    public SplashCanvas(MailList midlet,byte[] imgSrc) {
	      this.midlet=midlet;
	      previous=midlet.getCurrentScreen();
	      image=Image.createImage(imgSrc,0,imgSrc.length);
	      midlet.setScreen(this);
             dirty=false;
             mode=0;
	    }
            	    public SplashCanvas() {
                        setFullScreenMode( true );
                    }

	    public SplashCanvas(MailList midlet,String imgSrc) {
	      // resource name
	      this.midlet = midlet;
	      previous = midlet.getCurrentScreen();
              try{
	      image=Image.createImage(imgSrc);
              } catch (Exception err) { System.out.println("load img exception= "+err); }
	      dirty=false;
                mode=0;
                background=0x3A8C;
	    }

    /**
     * After the midlet reinitialises the canvas for the new size, the clock is placed 36 px left
     * of the right edge, e.g. x=204 on a 240 px wide screen.
     */
    protected void sizeChanged(int w, int h) {
       midlet.initCanvas(this);
       midlet.clockUpdater.posX=
               (short) (MailList.screenWidth-36);
    }
      private void clearBackground() {
          MailList.backGraphics.setColor(background);
          MailList.backGraphics.fillRect(0,0,MailList.screenWidth,MailList.screenHeight);
      }

	    protected void paint(Graphics gc) {
	      // paint only copies the finished buffer; all drawing happens in refresh.
	      gc.drawImage(MailList.backBuffer,0,0,0);
	    dirty=false;
            }

            public void drawSplash() {
                if (mode==0)
                MailList.backGraphics.drawImage(image,0,0,0);
     else if (mode==1){
                    // Centered on the screen.
                    short ximg=(short) (( MailList.screenWidth>>1)-(image.getWidth()>>1));
                    // Half the screen minus half the image, e.g. a 100x50 image on a 240x320
                    // screen lands at x=70, y=135.
                    short yimg=(short) (( MailList.screenHeight>>1)-(image.getHeight()>>1));
                    // The clip is reset to the whole screen so an earlier clip on the shared back
                    // graphics cannot cut off the image.
                    MailList.backGraphics.setClip(0,0,MailList.screenWidth,MailList.screenHeight);
                    MailList.backGraphics.drawImage(image,ximg,yimg,0);
                }

             }

	   
public void refresh(){
   dirty=false;
   clearBackground();
   drawSplash();
   dirty=true;
   repaint();
}


	  }
