import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ChatView extends Canvas implements Refreshable{
	Hashtable lines;
	MailList owner;
	short viewWidth;
	short viewHeight;
	short textLeft;
	short lineCount;
	short textTop;
	public String titleText;
	boolean dirty;
	boolean firstLoad;
	String headerText;
	short unusedOffset;
	short firstLine;
	short linesPerPage;
	Displayable previous;
    public ChatView(MailList owner,Vector texts,boolean canSend) {
    this.setFullScreenMode(true);
    firstLoad=true;
    unusedOffset=0;
    firstLine=0;
    titleText="";
    	this.owner=owner;    	
    	this.textTop=20;
    	this.viewWidth=(short) (owner.screenWidth-4);
    	this.textLeft=4;
    	this.viewHeight=(short) (owner.screenHeight-textTop);
    	this.linesPerPage=(short) (viewHeight/(GlyphFont.glyphHeight+2));
    	this.lineCount=0;    	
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
    	previous=owner.getCurrentScreen();
    	this.lines=new Hashtable();
    	for(int a=0;a<texts.size();a++){
    		addText((byte[]) texts.elementAt(a));
    	}
    	owner.setScreen(this);
    } 
    public ChatView(MailList owner,Vector texts,boolean canSend,String title) {
    	firstLoad=true;
    	unusedOffset=0;
    	firstLine=0;
    	titleText=title;
    	this.owner=owner;
    	this.textTop=20;
    	this.viewWidth=(short) (owner.screenWidth-4);
    	this.textLeft=4;
    	this.viewHeight=(short) (owner.screenHeight-textTop);
    	this.linesPerPage=(short) (viewHeight/(GlyphFont.glyphHeight+2));
    	this.lineCount=0;    	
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
    	this.lines=new Hashtable();
    	for(int a=0;a<texts.size();a++){
    		addText((byte[]) texts.elementAt(a));
    	}
    	owner.setScreen(this);
    }

	public void setTitle(String title){
		headerText=title;
		titleText=title;
	}
	public void addText(byte[] text) {
		addLines(PageView.wrapText(owner.font,text,(short)(owner.screenWidth-4),(short)(owner.screenWidth-textTop)));
		refresh();
	}
	private void addLines(Vector wrapped) {
		for(short a=0;a<wrapped.size();a++){
			byte[] entry=(byte[]) wrapped.elementAt(a);
			lines.put(new Short(lineCount++),entry);
			
		}
		
		// after the first load keep the newest lines in view
		if(firstLoad){
			firstLine=0;
			firstLoad=false;
		}
		else if(lineCount>=linesPerPage){
			firstLine=(short) (lineCount-linesPerPage);
		}
		
	}
	protected void paint(Graphics g) {
		if(dirty){
		 	g.drawImage(owner.backBuffer,0,0,0);
			dirty=false;
		}
		}	
	 public void refresh(){
			owner.updatesPaused=true;
			dirty=false;
			flushCanvas();
			drawHeader();
			drawLines();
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
				scroll((byte)0xff);
			}
			else if(action==Canvas.DOWN){
				scroll((byte)1);		
			}
			refresh();

		}	
		public void flushCanvas(){
			owner.drawBackground();
		}
		public void scroll(byte dir){
			if(lineCount>linesPerPage){
				firstLine+=dir;
				
				if(firstLine<0){
					firstLine=0;
				}
				else if(firstLine+linesPerPage>=lineCount)
					firstLine=(short) (lineCount-linesPerPage);
			}
		}
		public void drawLines(){
			short y=this.textTop;
			short last=lineCount<linesPerPage+this.firstLine?lineCount:(short)(linesPerPage+this.firstLine);
			for(short index=this.firstLine;index<=last;index++){
				owner.font.drawBytes((byte[])lines.get(new Short(index)),textLeft,y);
				y+=GlyphFont.glyphHeight+2;
			}
		}
		public void commandAction(Command command, Displayable displayable) {
		}
		}
