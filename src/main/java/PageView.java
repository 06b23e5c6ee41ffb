/*
 * Displays a long byte text as a scrollable full-screen page. layoutText scans the text once and
 * records in lineOffsets where each screen line starts; a -80 marker byte followed by a digit
 * embeds a smiley image that occupies several line slots. drawPage walks those offsets from
 * scrollPos into the shared back buffer, and drawScrollbar adds a thumb along the bottom edge. The
 * static wrapText applies the same wrapping rules but returns copied line arrays for other views.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PageView  extends Canvas implements CommandListener, Refreshable{
	public byte[] text;
	public short []lineOffsets;
	public Image []smileys;
	public Image smileyImage;
	public Displayable previous;
	public MailList mailList;
	boolean dirty=false;
	
	
	short textLeft;
	short textTop;
	short textWidth;
	short textBottom;
	short linesPerPage;
	public PageView(MailList owner,byte []text){
		this.setFullScreenMode(true);
		previous=owner.getCurrentScreen();		
		this.text=text;
		mailList=owner;
		// Fixed capacity of 5000 line starts, including the extra slots reserved for smileys.
		lineOffsets=new short [5000];
		initLayout();
	}
	public PageView(MailList owner){
		this.setFullScreenMode(true);
		mailList=owner;
		previous=owner.getCurrentScreen();
		lineOffsets=new short [5000];
		initLayout();
	}
	
	private void initLayout() {
		showTitle=true;
		this.textLeft=0;
		this.textTop=(short) mailList.titleImage.getHeight();
		this.textWidth=(short) (this.mailList.screenWidth-1);
		this.textBottom=  (short)(this.mailList.screenHeight-5);
		// Example: with a 320-pixel screen, a 20-pixel title and 10-pixel glyphs, textBottom is
		// 315 and linesPerPage is 29.
		linesPerPage=(short) ((textBottom-textTop)/GlyphFont.glyphHeight);
		usableWidth=(short) (textWidth-textLeft);
		usableWidth-=2;
		dirty=true;
	}
	public void layoutText(){
	short curPos0=0;
	short curPos=0;
	short curWidth=0;
	int lineOffsPos=0;
	int delimRun=0;
	int wordBreak=0;
	lineOffsets[lineOffsPos++]=curPos;
	while(curPos<text.length){
		
		// smiley marker: the next byte holds the smiley index
		if(text[curPos]==-80){
			
			int smIdx=text[curPos+1];
			int smHeight=smileys[smIdx-48].getHeight();
			// A smiley reserves height/glyphHeight+1 line slots; a 25-pixel image with 10-pixel
			// glyphs takes 3.
			int lineCount=smHeight/GlyphFont.glyphHeight +1;
			// Turns the ASCII digit into a zero-based image index in place, so drawPage can use it
			// directly; the text must therefore be laid out only once.
			text[curPos+1]-=48;
			for(short a=0;a<lineCount;a++){
				lineOffsets[lineOffsPos++]=curPos;
			}
			curPos+=2;
			curPos0=curPos;
			continue;
		}
		if(delimRun!=0){
			// start a new line here
			lineOffsets[lineOffsPos++]=curPos;
			delimRun=0;
			wordBreak=0;
		}
		if(text[curPos]!=' ' && text[curPos]!=0x0d && curPos!=text.length-1){
			short cc=(short)mailList.font.mapChar(text[curPos]);
			if(cc!=-1){
				curWidth+=mailList.font.
					glyphAdvances[mailList.font.glyphIndex((char)cc)];
				if(curWidth>textWidth){
					// A word wider than the line with no earlier space is broken mid-word.
					if(wordBreak==0){
						curWidth=0;
						delimRun=1;
					}
				}
			}
			curPos++;
			// Every 100 bytes, a progress count is drawn so long texts show loading activity.
			if(curPos%100==0){
				flushCanvas();
				dirty=true;
				mailList.font.drawText("Загружено:"+curPos,(short)10,(short)10);
				repaint();
			}
			continue;
		}
		if(curWidth>=textWidth){
			// line too long: wrap back at the last word start
			curWidth=0;
			delimRun=1;
			curPos=curPos0;
			continue;
		}
		if(text[curPos]==0x0d){
			delimRun=1;
			curWidth=0;
			curPos++;			
			continue;
		}
		// A space records where the next word starts, for rewinding, and counts as 4 pixels of
		// width.
		curPos0=(short) (curPos+1);
		wordBreak=1;
		curWidth+=4;
		curPos++;
	}
	lineOffsets[lineOffsPos++]=(short) (text.length-1);
	lineCount=(short) lineOffsPos;
	// Thumb length is proportional to the visible share and clamped to 1..usableWidth; for
	// example, 20 lines per page, 200 pixels and 100 lines give 40.
	thumbWidth=(short) (linesPerPage*usableWidth/lineCount);
	if(thumbWidth<=0)
		thumbWidth=1;
	else if(thumbWidth>usableWidth)	
		thumbWidth=usableWidth;
	linesPerThumbStep=(short) (lineCount/usableWidth);	
	scrollPos=0;
	}
	protected void keyReleased(int keyCode) {
	}
	
	protected void keyRepeated(int keyCode) {
		
	}
	public  static Vector wrapText(GlyphFont font,byte []text,short textWidth,short width){
	short curPos0=0;
	short curPos=0;
	short curWidth=0;
	int delimRun=0;
	int wordBreak=0;
	short lineStart=0;
	Vector result=new Vector();
	try{
	while(curPos<text.length){
			if(delimRun!=0){
				// emit the finished line
				short subLen=(short) (curPos-lineStart);
				// Emits the bytes from lineStart up to the current position as one line.
				byte []newLn=new byte[subLen<0?0:subLen];
				System.arraycopy(text,lineStart,newLn,0,subLen);
				result.addElement(newLn);
				lineStart=curPos;
				delimRun=0;
				wordBreak=0;
			}
			if(text[curPos]!=' ' && text[curPos]!=0x0d && curPos!=text.length-1){
				short cc=font.advanceOf(text[curPos]);
				if(cc!=-1){
					curWidth+=cc;
					if(curWidth>textWidth){
						if(wordBreak==0){
							curWidth=0;
							delimRun=1;
						}
					}
				}
				curPos++;
				continue;
			}
			if(curWidth>=textWidth){
				// line too long: wrap back at the last word start
				curWidth=0;
				delimRun=1;
				curPos=curPos0;
				continue;
			}
			if(text[curPos]==0x0d){
				delimRun=1;
				curWidth=0;
				curPos++;
				
				continue;
			}
			curPos0=(short) (curPos+1);
			wordBreak=1;
			curWidth+=4;
			curPos++;
		}
		short subLen=(short) (text.length-lineStart);
		byte []newLn=new byte[subLen<0?0:subLen];
		System.arraycopy(text,lineStart,newLn,0,subLen);
		result.addElement(newLn);		
	}catch(Exception e){
		System.out.println("parseText exception="+e);
	}
		return result;
	}
	short scrollPos=0;
	short lineCount=0;
	short unusedHeight=0;			
	short thumbWidth=0;
	short unusedWidth=0;
	
	short linesPerThumbStep=0;
	short usableWidth=0;
	
	
	public void drawScrollbar(){
	if(lineCount>linesPerPage){
		Graphics psg=MailList.backGraphics;
		psg.setColor(0);
		psg.setClip(0,0,200,200);
		psg.drawLine(this.textLeft,(short)(this.textBottom+1),usableWidth,(short)(this.textBottom+1));
		short x0=(short)(scrollPos*usableWidth/lineCount); 
		x0-=1;		
		psg.drawRect(x0,this.textBottom,thumbWidth,2);
	}			
}


 public void paint(Graphics g){
	if(dirty)
		 g.drawImage(mailList.backBuffer,0,0,0);
	dirty=false;
}			
public void flushCanvas(){	
	mailList.drawBackground();
}
public void drawPage(){	
	 short y=textTop;
	 short end=(short)(linesPerPage+scrollPos);
	 if(end>=lineCount)
		 end=lineCount;
	 mailList.backGraphics.setClip(0,0,this.textWidth,this.textBottom);
	 for(short a=scrollPos;a<end;a++){
		 mailList.backGraphics.setClip(0,0,this.textWidth,this.textBottom);
		 
		 // A smiley slot: the image is drawn once, shifted up by the number of its slots already
		 // scrolled above, and its remaining slots are skipped.
		 if(text[lineOffsets[a]]==-80){
			 short back=(short) (a-1);
			 if(back<0)
				 back=0;
			 short count=0;
			 short smIdx=text[lineOffsets[a]+1];
			 short h=(short) smileys[smIdx].getHeight();
			 short smLines=(short) (h/GlyphFont.glyphHeight+1);
			 // count the smiley lines already scrolled past
			 while(text[lineOffsets[back]]==-80){
				 back--;
				 if(back<0)
					 break;				
				 count++;
			 }
			 short dy=(short)(count*GlyphFont.glyphHeight);
			 int newHeight=(h-dy);
			 mailList.backGraphics.drawImage(smileys[smIdx],textLeft,(short)(y-dy),0);
			 a+=  (smLines-count-1);
			 y+=newHeight;
			 if(y>=this.textBottom)
				 return;
			 continue;
		}
		// A text line runs up to the next recorded offset; drawGlyph returns the x where the
		// following glyph starts.
		int chunkLen=lineOffsets[a+1]-lineOffsets[a];
		short x=textLeft;
		for(short curX=0;curX<chunkLen;curX++)
			x=mailList.font.drawGlyph(mailList.backGraphics,text[curX+lineOffsets[a]],x,y);
		
		y+=GlyphFont.glyphHeight;
	}	
}

public void scroll(int dir){
	scrollPos+=dir;
	// The upper clamp runs first, so a text shorter than a page (10 lines, 29 per page, giving
	// -19) is then raised back to 0.
	if(this.scrollPos+this.linesPerPage>=lineCount )
		scrollPos=(short)(lineCount-this.linesPerPage);
	if(scrollPos<0)
		scrollPos=0;
}

protected void keyPressed(int keyCode) {
	int action=this.getGameAction(keyCode);
	if(action==Canvas.UP){
		scroll(-1);
	}
	else if(action==Canvas.DOWN){
		scroll(1);		
	}
	else if(action==Canvas.RIGHT){
		// LEFT and RIGHT move by a full page.
		scroll(linesPerPage);		
	}
	else if(action==Canvas.LEFT){
		scroll(-linesPerPage);		
	}		
	refresh();	
}
public void drawTitle(){
	Graphics g=mailList.backGraphics;
	g.drawImage(this.mailList.titleImage,0,0,0);
	mailList.font.drawText(titleText,(short)20,(short)2);
}
public void refresh(){
	// The clip is reset to the whole screen, because drawPage and drawScrollbar narrow it.
	MailList.backGraphics.setClip(0,0,MailList.screenWidth,MailList.screenHeight);
	dirty=false;
	flushCanvas();
	if(showTitle)
		this.drawTitle();
	drawPage();
	drawScrollbar();
	dirty=true;
	repaint();
}	
public String titleText=null;
public boolean showTitle;
public void commandAction(Command command, Displayable displayable) {
	
}
}
