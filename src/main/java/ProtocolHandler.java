import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class ProtocolHandler {
	MailList owner;
	public ProtocolHandler(MailList owner){
		this.owner=owner;
	}

	public Packet readPacket(DataInputStream in){
		Packet packet=new Packet();
		int code=0;
		try{
		code=readInt(in);
		// the protocol version follows the magic value
		if(code==Packet.PROTOCOL_VERSION){
			packet.sequence=readInt(in);
			packet.command=readInt(in);
			packet.dataLength=readInt(in);
			packet.sessionId=readInt(in);
			packet.userId=readInt(in);
			in.readFully(packet.reserved);
			if(packet.dataLength>0){
				ByteArrayOutputStream data=new ByteArrayOutputStream();
				byte []chunk=new byte[1024];
				int remaining=packet.dataLength;
				while(remaining>0){
					int n=in.read(chunk,0,remaining<chunk.length?remaining:chunk.length);
					if(n<0)
						break;
					data.write(chunk,0,n);
					remaining-=n;
				}
				packet.payload=data.toByteArray();
			}
			System.out.println("msg= "+Integer.toHexString(packet.command));
			System.out.println("MACmd.dlen= "+packet.dataLength);
		}
		}catch(IOException e){
			System.out.println("MAgentProtocol error"+e);
		}
		return packet;
	}
	public int  readInt(DataInputStream in){
       byte []buf=new byte[4];
       try{
           in.readFully(buf);
       }catch(IOException e){}
       return Packet.bytesToInt(buf);
	}
	public void dispatchPacket(Packet packet){
		int msg=packet.command;
		if(msg == Packet.CMD_HELLO_ACK){
			System.out.println("here");
		}
		else if(msg == Packet.CMD_LOGIN_OK){
			System.out.println("login ok");
		}
		else if(msg == Packet.CMD_LOGIN_REJECTED){
			String err=new String(packet.payload);
			System.out.println("login error="+err);
			InfoScreen infoScreen=new InfoScreen(owner,"Ошибка","Имя пользователя или пароль неверны",(byte) 1);
			infoScreen.refresh();
		}
		else if(msg == Packet.CMD_USER_INFO){
			String params=new String(packet.payload);
			System.out.println("login info="+params);
			Hashtable table=new Hashtable();
			// payload is a sequence of key/value string pairs
			while(packet.payload.length>0){
				String key=new String(packet.readBytes());
				String value=new String(packet.readBytes());
				table.put(key,value);						
			}						
			String unreadStr=(String)table.get("MESSAGES.UNREAD");
			String message="У Вас нет новых писем";
			if(unreadStr!=null){
				int unread=Integer.parseInt(unreadStr);
					if(unread>0){
						message="Новых писем:"+Integer.parseInt(unreadStr);
					}
			}
			Vector titleList=new Vector();
			Vector firstSection=new Vector();
			firstSection.addElement(message);
			titleList.addElement(firstSection);
			titleList.addElement(new Vector());
			owner.showMainMenu(titleList);
			owner.mainMenu.refresh();
			owner.setScreen(owner.mainMenu);
		}
		else if(msg == Packet.CMD_INCOMING_MESSAGE)
			parseMessage(packet);
		else if(msg==Packet.CMD_CONTACT_LIST){
			parseContactList(packet);
		}
	}	
	private void parseContactList(Packet packet){
		int status=packet.readInt();
		if(status==0){
			int groupCount=packet.readInt();
			String inbox=new String(packet.readBytes());
			String contacts=new String(packet.readBytes());
			for(int a=0;a<groupCount;a++){
				Vector group=new Vector();
				int parentId  = packet.readInt();
				String groupName=new String(packet.readBytes());
				group.addElement(new Integer(parentId));
				group.addElement(groupName);
				group.addElement(new Byte((byte)(8)));
				group.addElement(new Boolean(true));
				owner.session.groups.addElement(group);
			}
			while(packet.payload.length>0){
				Vector contact=new Vector();
				int id=packet.readInt();
				int parentId=packet.readInt();
				String address=new String(packet.readBytes());
				String nickname=new String(packet.readBytes());
				
				int tzOffs=packet.readInt();
				int flags=packet.readInt();
				packet.readBytes();//reserved
				
				contact.addElement(address);
				contact.addElement(nickname);
				contact.addElement(new Byte((byte)(5+flags)));
				contact.addElement(new Boolean(false));
				contact.addElement(new Integer(id));
				contact.addElement(new Integer(parentId));
				contact.addElement(new Integer(tzOffs));
				owner.session.contacts.addElement(contact);
			}
		}
	}
	private void parseMessage(Packet packet){
		int messageId=packet.readInt();
		int flags=packet.readInt();
		String addr=new String(packet.readBytes());
		String text=new String(packet.readBytes());
		if((flags & 0x400) !=0)
			return;
		Vector messages=new Vector();
		messages.addElement(addr);
		messages.addElement(text);
		owner.onMessageReceived(messages);
		// confirm receipt unless the flags say not to
		if((flags & Packet.FLAG_NO_RECEIPT) ==0){
				Packet receipt=new Packet(owner.session,Packet.CMD_MESSAGE_RECEIPT);
				receipt.addString(addr);
				receipt.addInt(messageId);
				owner.session.enqueue(receipt.serialize());						
			}
		}

	public void sendHello(MrimConnection session){
		session.enqueue(new Packet(session,Packet.CMD_HELLO).serialize());
	}
	public void sendLogin(MrimConnection session){
		 Packet packet=new Packet(session,Packet.CMD_LOGIN);
		packet.addString(session.midlet.account.name);
		packet.addString(session.midlet.account.password);
		packet.addInt(1);
		packet.addString(Packet.versionString);
		session.enqueue(packet.serialize());
	}	
	public void sendMessage(MrimConnection session,String mailTo,String text){		
			Packet packet=new Packet(session,Packet.CMD_SEND_MESSAGE);
			packet.addInt(0x0);
			packet.addString(mailTo);
			packet.addString(text);
			packet.addString(" ");
			session.enqueue(packet.serialize());			
	}	
	public void sendSms(MrimConnection session,String number,String text){		
		Packet packet=new Packet(session,Packet.CMD_SMS);
		packet.addInt(0x0);
		packet.addString(number);
		packet.addString(text);
		session.enqueue(packet.serialize());			
}	

}
