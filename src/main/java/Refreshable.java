/*
 * Screens that redraw on request through refresh. Its fields are implicitly static final
 * constants.
 */
import javax.microedition.lcdui.Displayable;

public interface Refreshable{
	public  Displayable displayable=null ;                
	public  String title ="";    
	public  int fontSize=12;
	public  boolean enabled=true;
	public  short margin=12;
	public  void refresh();
}
