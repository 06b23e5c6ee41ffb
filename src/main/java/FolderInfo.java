/*
 * Holds a folder's id, name and password, optionally filled from a three-element Vector in that
 * order.
 */
import java.util.Vector;

public class FolderInfo {
	public long id;
	public String name;
	public String password;
	public FolderInfo(){
		
	}
	public FolderInfo(Vector data){
		id=(Long) data.elementAt(0);
		name=(String)data.elementAt(1);
		password=(String)data.elementAt(2);
	}
}
