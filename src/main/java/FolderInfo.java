import java.util.Vector;

public class FolderInfo {
	public long id;
	public String name;
	public String path;
	public FolderInfo(){
		
	}
	public FolderInfo(Vector data){
		id=(Long) data.elementAt(0);
		name=(String)data.elementAt(1);
		path=(String)data.elementAt(2);
	}
}
