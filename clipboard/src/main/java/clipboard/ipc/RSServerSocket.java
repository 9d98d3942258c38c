/*
 * Accepts one incoming connection. It probes upward from the requested port in steps of 100 until
 * one binds, listens there and blocks in accept. It then wraps the accepted socket in its RSSocket
 * and raises the connected flag that IPCChannel polls.
 */
package clipboard.ipc;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class RSServerSocket {

	private ServerSocket m_serverSocket;
	private RSSocket m_rssocket;
	private boolean m_isconnected;
	
	public RSServerSocket(){
		init();
	}
	
	private void init(){
		m_serverSocket = null;
		m_rssocket = new RSSocket();
		
		m_isconnected = false;
	}
	
	//Listens on the first available port starting at "port", stepping by 100
	public boolean listenSocket(int port) throws IOException{
		Socket socket = null;
	
		int availport = port;
		while(true){
			if(isPortAvailable(availport)){
				break;
			}
			else{
				// Example: starting at 9000 with 9000 taken and 9100 free, the server listens on
				// 9100.
				availport += 100;
			}
		}
		
		m_serverSocket = new ServerSocket(availport);
		
		socket = m_serverSocket.accept();
		if(socket == null) return false;
		
		m_rssocket.setSocket(socket);
		
		m_isconnected = true;
		
		return true;
	}
	  
	private static boolean isPortAvailable(int port) {

	    try {
	      ServerSocket srv = new ServerSocket(port);
	      srv.close();
	      srv = null;

	      return true;
	    }
	    
	    catch (Exception e) {
	    	// Any failure to bind, not only a port already in use, counts as unavailable.
	    	System.err.println(port + " : is unable.");
	    	return false;
	    }
  }
	
	public boolean isConnected(){
		return m_isconnected;		
	}
	
	public RSSocket getRSSocket(){		
		return m_rssocket;		
	}
	
	public void close() throws IOException{
		// Closes the accepted connection first, then the listening socket; nulling both makes a
		// second close do nothing.
		if(m_rssocket != null){
			m_rssocket.close();
			m_rssocket = null;
		}
		
		if(m_serverSocket != null){
			m_serverSocket.close();
			m_serverSocket = null;
		}
	}
}
