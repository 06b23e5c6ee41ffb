/*
 * Shows a chat transcript as a full-screen canvas. Each incoming byte[] message is wrapped by
 * PageView.wrapText into line arrays, which are stored under consecutive Short keys. A window of
 * pageSize lines starting at firstPage is drawn to the owner's shared back buffer. refresh
 * composes the background, header, lines and time bar while the owner's updates are paused, then
 * marks the view dirty so paint copies the buffer to the screen.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ChatView extends Canvas implements Refreshable{
	/**
	 * Wrapped lines keyed by Short index 0..pageCount-1, in arrival order.
	 */
	Hashtable pages;
	MailList owner;
	short viewWidth;
	short viewHeight;
	short lineHeight;
	short pageCount;
	short margin2;
	public String titleText;
	boolean dirty;
	boolean firstLoad;
	String headerText;
	short unusedOffset;
	short firstPage;
	short pageSize;
	Displayable previous;
    public ChatView(MailList owner,Vector pages,boolean canSend) {
    this.setFullScreenMode(true);
    firstLoad=true;
    unusedOffset=0;
    firstPage=0;
    titleText="";
    	this.owner=owner;    	
    	this.margin2=20;
    	this.viewWidth=(short) (owner.screenWidth-4);
    	this.lineHeight=(byte) 4;
    	this.viewHeight=(short) (owner.screenHeight-margin2);
    	// Lines that fit on one screen, each taking glyphHeight+2 pixels; for example, 300 pixels
    	// of view with 10-pixel glyphs gives 25.
    	this.pageSize=(short) (viewHeight/(GlyphFont.glyphHeight+2));
    	this.pageCount=0;    	
    	if(canSend){
    		this.addCommand(MailList.messageCommand);
    		this.addCommand(MailList.endChatCommand);
    		this.addCommand(MailList.contactsCommand);    		
    	}else{
    		this.addCommand(MailList.sayCommand);
    	}
    	this.addCommand(MailList.backCommand);
    	headerText="Чат ";
    	this.setCommandListener(owner);
    	// Captured before setScreen(this), so it still refers to the screen shown before this
    	// chat.
    	previous=owner.getCurrentScreen();
    	this.pages=new Hashtable();
    	for(int a=0;a<pages.size();a++){
    		addPage((byte[]) pages.elementAt(a));
    	}
    	owner.setScreen(this);
    } 
    public ChatView(MailList owner,Vector pages,boolean canSend,String title) {
    	firstLoad=true;
    	unusedOffset=0;
    	firstPage=0;
    	titleText=title;
    	this.owner=owner;
    	this.margin2=20;
    	this.viewWidth=(short) (owner.screenWidth-4);
    	this.lineHeight=(byte) 4;
    	this.viewHeight=(short) (owner.screenHeight-margin2);
    	this.pageSize=(short) (viewHeight/(GlyphFont.glyphHeight+2));
    	this.pageCount=0;    	
    	if(canSend){
    		this.addCommand(MailList.messageCommand);
    		this.addCommand(MailList.endChatCommand);
    		this.addCommand(MailList.contactsCommand);    		
    	}else{
    		this.addCommand(MailList.sayCommand);
    	}
    	this.addCommand(MailList.backCommand);
    	headerText=title;
    	this.setCommandListener(owner);
    	previous=owner.getCurrentScreen();
    	this.pages=new Hashtable();
    	for(int a=0;a<pages.size();a++){
    		addPage((byte[]) pages.elementAt(a));
    	}
    	owner.setScreen(this);
    }

	public void setTitle(String title){
		headerText=title;
		titleText=title;
	}
	public void addPage(byte[] page) {
		// Lines are wrapped to screenWidth-4 pixels, and every resulting line is appended before
		// the view is redrawn.
		addPages(PageView.wrapText(owner.font,page,(short)(owner.screenWidth-4),(short)(owner.screenWidth-margin2)));
		refresh();
	}
	private void addPages(Vector page) {
		for(short a=0;a<page.size();a++){
			byte[] entry=(byte[]) page.elementAt(a);
			pages.put(new Short(pageCount++),entry);
			
		}
		
		// after the first load keep the newest lines in view
		if(firstLoad){
			firstPage=0;
			firstLoad=false;
		}
		else if(pageCount>=pageSize){
			// Example: with 30 lines stored and pageSize 12, firstPage becomes 18, so the newest
			// lines fill the screen.
			firstPage=(short) (pageCount-pageSize);
		}
		
	}
	protected void paint(Graphics g) {
		if(dirty){
		 	g.drawImage(owner.backBuffer,0,0,0);
			dirty=false;
		}
		}	
	 public void refresh(){
			// Owner updates are paused while the back buffer is composed, and dirty stays false
			// until the frame is complete, so paint never copies a half-drawn buffer.
			owner.updatesPaused=true;
			dirty=false;
			flushCanvas();
			drawHeader();
			drawPages();
			owner.clockUpdater.drawTimeBar();
			owner.updatesPaused=false;
			dirty=true;
			repaint();
			
		}
	 
	 private void drawHeader(){
		dirty=false;
		MailList.backGraphics.drawImage(owner.titleImage,0,0,0);
		owner.font.drawText(headerText,(short) 2,(short) 10);
		dirty=true;
	}
	 
	 protected void keyPressed(int keyCode) {
			int action=this.getGameAction(keyCode);
			if(action==Canvas.UP){
				// (byte)0xff is -1, so UP moves the window one line back.
				scrollPages((byte)0xff);
			}
			else if(action==Canvas.DOWN){
				scrollPages((byte)1);		
			}
			refresh();

		}	
		public void flushCanvas(){
			owner.drawBackground();
		}
		public void scrollPages(byte dir){
			// Scrolling applies only when the lines overflow one screen, and firstPage is then
			// clamped to 0..pageCount-pageSize.
			if(pageCount>pageSize){
				firstPage+=dir;
				
				if(firstPage<0){
					firstPage=0;
				}
				else if(firstPage+pageSize>=pageCount)
					firstPage=(short) (pageCount-pageSize);
			}
		}
		public void drawPages(){
			short y=this.margin2;
			// last is the smaller of pageCount and firstPage+pageSize; lines from firstPage
			// through last are drawn starting below the 20-pixel header area.
			short last=pageCount<pageSize+this.firstPage?pageCount:(short)(pageSize+this.firstPage);
			for(short index=this.firstPage;index<=last;index++){
				owner.font.drawBytes((byte[])pages.get(new Short(index)),lineHeight,y);
				y+=GlyphFont.glyphHeight+2;
			}
		}
		public void commandAction(Command command, Displayable displayable) {
		}
		}
