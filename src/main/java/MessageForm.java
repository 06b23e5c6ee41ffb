/*
 * Shows one message as a paged canvas. The constructor unpacks a data Vector into the id, body
 * bytes, an optional menu, decoded images, kind and title, then lays the text out and makes itself
 * the current screen. When a menu is given, each entry becomes a screen command and this form
 * listens for commands itself: Back goes on to the midlet, and any other command is matched by
 * label to its entry's byte code for buildReply. Without a menu, the midlet is the listener.
 * refresh redraws the title and page before repainting.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class MessageForm extends PageView {
	Vector commands;
	Vector menuItems;
	byte kind;
	public String subject;
	public long messageId;
	public int flags;
	public Displayable parentScreen=mailList.getCurrentScreen();
	
	/**
	 * data holds a Long id, a byte[] body, a menu Vector or null, a non-null Vector of image
	 * bytes, a Byte kind and a String title, in that order.
	 */
	public MessageForm(MailList midlet,Vector data) {
		super(midlet);
		messageId=((Long)data.elementAt(0)).longValue();
		text=(byte[])data.elementAt(1);
		// With a menu, addMenuItems adds Back and makes this form the listener. Otherwise only
		// Back is added and the midlet handles it.
		if (data.elementAt(2)!=null) addMenuItems((Vector)data.elementAt(2));
		else {
		    addCommand(MailList.backCommand);
		    
		setCommandListener(midlet);
		} 
		Vector smileyData=(Vector)data.elementAt(3);
		// Images are decoded only when the fourth element is non-empty, so an empty Vector leaves
		// smileys unset.
		if (smileyData.size()>0) {
		    smileys=new Image[smileyData.size()];
		for (int i=0; i<smileyData.size(); i++) {
		    byte[] imgData=(byte[])smileyData.elementAt(i);
		    smileys[i]=Image.createImage(imgData,0,imgData.length);
		}}
		kind=((Byte)data.elementAt(4)).byteValue();
		titleText=(String)data.elementAt(5);
		layoutText();
		midlet.display.setCurrent(this);
	}
	public void refresh() {
	   dirty=false;
    flushCanvas();
    
    drawTitle();
    drawPage();
    
    dirty=true;
    repaint();
	}
      
public void addMenuItems(Vector items) {
    menuItems=items;
   addCommand(MailList.backCommand);
   // Each entry is a Vector holding a Byte code and a String label. Priority 3+i keeps the
   // commands in list order, e.g. the second entry gets priority 4.
   for (int i=0; i<items.size(); i++) {
      Vector menuItem=(Vector)items.elementAt(i);
   addCommand(new Command((String)menuItem.elementAt(1), Command.SCREEN, 3+i));
   }
   setCommandListener(this);
}
public void commandAction(Command command, Displayable displayable) {
    if (command==MailList.backCommand){
        mailList.commandAction(command,this);
        return;
    }
    // Commands are matched by label text, so if two entries share a label the first one wins.
    String cmdLabel=command.getLabel();
    for (short i=0; i<menuItems.size(); i++) {
	 Vector menuItem=(Vector)menuItems.elementAt(i);
	 if (cmdLabel.compareTo(((String)menuItem.elementAt(1)))==0) {
	     buildReply(((Byte)menuItem.elementAt(0)).byteValue());
	     break;
	 }
    }
}
/**
 * The request holds the command code, the form's kind and the message id, in that order.
 */
public void buildReply(byte command) {
    Vector request=new Vector();
    request.addElement(new Byte(command));
    request.addElement(new Byte(kind));
    request.addElement(new Long(messageId));
    
}
}
