/*
 * Reads, decodes and sends packets for a mail and chat session. readPacket parses a fixed header
 * and then the payload from the stream; dispatchPacket routes each packet by command code to login
 * feedback, main-menu setup, contact-list parsing or message delivery. Parsed data goes to the
 * owning MailList and its session, and the send methods build request packets that are queued on
 * the given connection.
 */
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
		Packet pki=new Packet();
		int code=0;
		try{
		code=readInt(in);
		// the protocol version follows the magic value
		if(code==Packet.PROTOCOL_VERSION){
			pki.sequence=readInt(in);
			pki.command=readInt(in);
			pki.dataLength=readInt(in);
			pki.sessionId=readInt(in);
			pki.userId=readInt(in);
			in.readFully(pki.reserved);
			if(pki.dataLength>0){
				ByteArrayOutputStream data=new ByteArrayOutputStream();
				byte []chunk=new byte[1024];
				int remaining=pki.dataLength;
				// Reads in chunks of up to 1024 bytes until dataLength bytes arrive or the stream
				// ends early.
				while(remaining>0){
					int n=in.read(chunk,0,remaining<chunk.length?remaining:chunk.length);
					if(n<0)
						break;
					data.write(chunk,0,n);
					remaining-=n;
				}
				pki.payload=data.toByteArray();
			}
			System.out.println("msg= "+Integer.toHexString(pki.command));
			System.out.println("MACmd.dlen= "+pki.dataLength);
		}
		}catch(IOException e){
			System.out.println("MAgentProtocol error"+e);
		}
		return pki;
	}
	public int  readInt(DataInputStream in){
       byte []buf=new byte[4];
       try{
           // A read failure is swallowed, and the buffer is decoded as it stands.
           in.readFully(buf);
       }catch(IOException e){}
       return Packet.bytesToInt(buf);
	}
	public void dispatchPacket(Packet pki){
		int msg=pki.command;
		if(msg == Packet.CMD_HELLO_ACK){
			System.out.println("here");
		}
		else if(msg == Packet.CMD_LOGIN_OK){
			System.out.println("login ok");
		}
		else if(msg == Packet.CMD_LOGIN_REJECTED){
			String err=new String(pki.payload);
			System.out.println("login error="+err);
			InfoScreen infoScreen=new InfoScreen(owner,"Ошибка","Имя пользователя или пароль неверны",(byte) 1);
			infoScreen.refresh();
		}
		else if(msg == Packet.CMD_USER_INFO){
			String params=new String(pki.payload);
			System.out.println("login info="+params);
			Hashtable table=new Hashtable();
			// payload is a sequence of key/value string pairs
			while(pki.payload.length>0){
				String key=new String(pki.readBytes());
				String value=new String(pki.readBytes());
				table.put(key,value);						
			}						
			String unreadStr=(String)table.get("MESSAGES.UNREAD");
			String message="У Вас нет новых писем";
			if(unreadStr!=null){
				int unread=Integer.parseInt(unreadStr);
					if(unread>0){
						// Example: MESSAGES.UNREAD of "3" yields a count of 3; a missing or zero
						// count keeps the no-new-mail text.
						message="Новых писем:"+Integer.parseInt(unreadStr);
					}
			}
			Vector titleList=new Vector();
			Vector firstSection=new Vector();
			firstSection.addElement(message);
			// The menu gets two sections: the first holds the mail status line and the second
			// starts empty.
			titleList.addElement(firstSection);
			titleList.addElement(new Vector());
			owner.showMainMenu(titleList);
			owner.mainMenu.refresh();
			owner.setScreen(owner.mainMenu);
		}
		else if(msg == Packet.CMD_INCOMING_MESSAGE)
			parseMessage(pki);
		else if(msg==Packet.CMD_CONTACT_LIST){
			parseContactList(pki);
		}
	}	
	private void parseContactList(Packet pki){
		int status=pki.readInt();
		// Status 0 is the only case parsed; any other status adds nothing to the session.
		if(status==0){
			int folderLevels=pki.readInt();
			// Read only to advance past these fields.
			String inbox=new String(pki.readBytes());
			String contacts=new String(pki.readBytes());
			for(int a=0;a<folderLevels;a++){
				Vector folder=new Vector();
				int parentId  = pki.readInt();
				String folderTitle=new String(pki.readBytes());
				folder.addElement(new Integer(parentId));
				folder.addElement(folderTitle);
				// Group rows are [parentId, title, Byte 8, true]; contact rows below use Byte
				// 5+flags, so flags 1 gives 6.
				folder.addElement(new Byte((byte)(8)));
				folder.addElement(new Boolean(true));
				owner.session.groups.addElement(folder);
			}
			while(pki.payload.length>0){
				Vector contact=new Vector();
				int id=pki.readInt();
				int parentId=pki.readInt();
				String address=new String(pki.readBytes());
				String nickname=new String(pki.readBytes());
				
				int tzOffs=pki.readInt();
				int flags=pki.readInt();
				pki.readBytes();//reserved
				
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
	private void parseMessage(Packet pki){
		int messageId=pki.readInt();
		int flags=pki.readInt();
		String addr=new String(pki.readBytes());
		String text=new String(pki.readBytes());
		// Messages with flag 0x400 are neither shown nor acknowledged.
		if((flags & 0x400) !=0)
			return;
		Vector messages=new Vector();
		messages.addElement(addr);
		messages.addElement(text);
		owner.onMessageReceived(messages);
		// confirm receipt unless the flags say not to
		if((flags & Packet.FLAG_NO_RECEIPT) ==0){
				Packet pkt=new Packet(owner.session,Packet.CMD_MESSAGE_RECEIPT);
				pkt.addString(addr);
				pkt.addInt(messageId);
				owner.session.enqueue(pkt.serialize());						
			}
		}

	public void sendHello(MrimConnection session){
		session.enqueue(new Packet(session,Packet.CMD_HELLO).serialize());
	}
	public void sendLogin(MrimConnection session){
		 Packet pki=new Packet(session,Packet.CMD_LOGIN);
		pki.addString(session.midlet.account.name);
		pki.addString(session.midlet.account.password);
		// Field order is name, password, the int 1, then the client version string.
		pki.addInt(1);
		pki.addString(Packet.versionString);
		session.enqueue(pki.serialize());
	}	
	public void sendMessage(MrimConnection session,String mailTo,String text){		
			Packet pkti=new Packet(session,Packet.CMD_SEND_MESSAGE);
			pkti.addInt(0x0);
			pkti.addString(mailTo);
			pkti.addString(text);
			// A single space is sent as a trailing string field after the text.
			pkti.addString(" ");
			session.enqueue(pkti.serialize());			
	}	
	public void sendSms(MrimConnection session,String number,String text){		
		Packet pkti=new Packet(session,Packet.CMD_SMS);
		pkti.addInt(0x0);
		pkti.addString(number);
		pkti.addString(text);
		session.enqueue(pkti.serialize());			
}	

}
