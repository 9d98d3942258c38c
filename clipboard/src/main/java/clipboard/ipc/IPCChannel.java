package clipboard.ipc;

import clipboard.control.ClipboardControl;
import clipboard.listener.ClipboardListener;
import clipboard.util.ClipConstant;
import control.Converter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

/**
 * @brief 소켓채널을 직접 다루는 클래스
 *
 */
public class IPCChannel extends Thread {
	
	private ClipboardListener listener = null;
	private ClipboardControl control = null;
	
	//server or client
	private RSServerSocket m_serversocket;
	private RSSocket m_rssocket;
	
	//for connect
	private String m_hostname;
	private int m_port;
	
	private byte[] lastImageBytes = null;
	
	//0: server, otherwise client
	private int m_runtype;
	
	private int m_listenport;
	/**
	 * Cleared by close; run checks it before each command read and returns once it is false.
	 */
	private boolean isAlive = true;
	/**
	 * Set once a failure has requested reconnection, and checked by every failure site, so later
	 * failures on this channel don't request it again.
	 */
	private boolean isInterrupted = false;
	
	public IPCChannel(){
		init();
	}
	
	public void init(){
		m_serversocket = new RSServerSocket();
		m_rssocket = new RSSocket();
		
		// Defaults to server mode. ClipboardControl switches to CLIENTCHANNEL before calling
		// setIPCStream.
		m_runtype = ClipConstant.SERVERCHANNEL;
		m_hostname = "127.0.0.1";		
	}
	
	public void setListener(ClipboardListener listener){
		this.listener = listener;
	}
	
	public void setControl(ClipboardControl control) {
		this.control = control;		
	}
	
	public void setPort(int port){
		m_port = port;
	}
	
	public void setListenPort(int listenport){
		m_listenport = listenport;
	}
	
	public void setRunType(int runtype){
		m_runtype = runtype;
	}
	
	public int getRunType(){
		return m_runtype;
	}

	
	//서버모드
	private void startServerSession(){
		// listenSocket blocks in accept, so it runs on its own thread and setIPCStream returns at
		// once in server mode.
		new Thread(){
			public void run(){
				try {
					m_serversocket.listenSocket(m_listenport);
				} catch (IOException e) {					
					e.printStackTrace();
					if(!isInterrupted) interruptProcess();
				}				
			}
		}.start();
	}
	
	public void setIPCStream() throws UnknownHostException, IOException{
		if(m_runtype == ClipConstant.SERVERCHANNEL){
			startServerSession();
		}
		else{
			//get client connection
			m_rssocket.connect(m_hostname, m_port);
		}
	}
	
	/**
	 * Failures are only printed here; unlike Write(char), this does not start reconnection.
	 */
	public void Read(byte[] buf, int offset, int len){
		try {
			m_rssocket.Read(buf, offset, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void Write(byte[] buf, int offset, int len){
		try {
			m_rssocket.Write(buf, offset, len);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void Write(char ch){
		byte[] b = new byte[1];
		// The cast keeps only the low eight bits of the char.
		b[0] = (byte)ch;
		
		try {
			m_rssocket.Write(b, 0, b.length);
		} catch (IOException e) {
			e.printStackTrace();
			if(!isInterrupted) interruptProcess();
		}
		
	}
	
	public boolean isConnected(){
		boolean bRet = false;		
				
		if (m_runtype == ClipConstant.SERVERCHANNEL) {
	    	bRet = m_serversocket.isConnected();
    	}
    	else{
    		bRet = m_rssocket.isConnected();
    	}
    		
		return bRet;
	}
	
	public boolean checkSession(){ 
		boolean bRet = false;
    	
    	//agent로부터 접속을 대기한다
    	if (m_runtype == ClipConstant.SERVERCHANNEL) {
	    	//Agent 접속시...(set Agent Socket session and IO)
	    	bRet = m_serversocket.isConnected();
	    	if(bRet){
	    		// Swaps in the accepted socket's wrapper; this repeats on every poll once the
	    		// server is connected, yielding the same wrapper each time.
	    		m_rssocket = m_serversocket.getRSSocket();
	    		bRet = true;
	    	}
	    	
    	}
    	else{
    		bRet = m_rssocket.isConnected();
    	}
		return bRet;		 
	}
	
	
	private byte[] readLengthPrefixed() throws IOException{
		byte[] byteslen = new byte[4];
		m_rssocket.Read(byteslen);
		int len = Converter.readIntLittleEndian(byteslen);
		if(len < 0){
			throw new IOException("Invalid length: " + len);
		}
		// Reading in chunks of at most 8192 bytes lets the buffer grow with data actually received
		// instead of allocating the announced length up front. Example: len 20000 is read as 8192,
		// 8192 and 3616 bytes; len 0 skips the loop and returns an empty array.
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while(remaining > 0){
			int n = Math.min(remaining, chunk.length);
			m_rssocket.Read(chunk, 0, n);
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	private String readString(){
		String strRet = "";		
		try{
			byte[] bytesStr = readLengthPrefixed();
			// Decodes with the platform default charset; on any failure the empty string is
			// returned.
			strRet = new String(bytesStr);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return strRet;
	}
	
	private byte[] readBytes(){
		try{
			lastImageBytes = readLengthPrefixed();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// On failure this returns the payload read previously, or null if none has been read yet.
		return lastImageBytes;
	}
	
	//read재개를 위한...
	public void run(){
	
		try{
			byte b[] = new byte[1];
			while(true){
				//quit
				if(!isAlive) return;
				
				if(!checkSession()){
					// Polls every 200 ms until a session exists, for example while the server side
					// is still waiting in accept.
					Thread.sleep(200);
					continue;
				}
				
				m_rssocket.Read(b);
				
				switch((char)b[0]){
					case ClipConstant.IPC_CLIP_START : 
						System.out.println("IPC_Connect"); 						
						break;
					case ClipConstant.IPC_CLIP_CLOSE : 
						System.out.println("IPC_Closed");
						control.killClipboardDaemon(true);
						break;
					case ClipConstant.IPC_CLIP_IMAGE : 
						System.out.println("IPC_IMAGE");
						updateClipboardImage(readBytes());
						break;
					case ClipConstant.IPC_CLIP_TEXT : 
						System.out.println("IPC_TEXT");
						updateClipboardText(readString());
						break;
					// Logs only; no payload is read for this command. Unknown command bytes fall
					// through the switch and are skipped.
					case ClipConstant.IPC_CLIP_FILE : 
						System.out.println("IPC_FILE");
						break;					
				}		
			}
		}
		catch(Exception e){
			e.printStackTrace();
			if(!isInterrupted) interruptProcess();
		}
	}
	
	private void updateClipboardText(String clipText){
		System.out.println("[SWT_Clipboard_Daemon_Put_Text]");
		listener.putText(clipText);
	}

	private void updateClipboardImage(byte[] imageBytes){
		System.out.println("[SWT_Clipboard_Daemon_Put_Image]");
		listener.putImage(imageBytes);
	}
	
	//clipboard 데이터 전송
	public void sendClipboardData(final char clipType, final byte[] clipBytes){
		System.out.println("[SWT_Clipboard_Daemon_Send_"+clipType+"]");
		
		new Thread(){
			public void run(){
				Write(clipType);				
				// Example: a five-byte payload is sent as one type byte, four length bytes and
				// five data bytes, ten bytes in all.
				Write(Converter.getBytesFromIntLE(clipBytes.length), 0, 4);
				Write(clipBytes, 0, clipBytes.length);
			}
		}.start();
	}
	
	public void sendPing(){
		System.out.println("[SWT_Clipboard_Daemon_Send_Ping]");
		
		new Thread(){
			public void run(){
				Write(ClipConstant.IPC_CLIP_START);
			}
		}.start();
	}
	
	public void interruptProcess(){
		isInterrupted = true;
		// ClipboardControl closes this channel and reconnects on a separate thread.
		control.interruptIPCThread();
	}
	
	public void close(){
		isAlive = false;
		try {
			if(m_serversocket != null) m_serversocket.close();
			// Closing the sockets makes a read blocked in run fail with an exception.
			if(m_rssocket != null) m_rssocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
