/*
 * Wraps a Socket and its streams for IPCChannel. connect opens a client connection and sets the
 * connected flag, while setSocket adopts an already accepted socket. Read keeps reading until the
 * requested byte count has arrived, and Write flushes after every call.
 */
package clipboard.ipc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class RSSocket {
	
	private Socket m_socket;
	private OutputStream m_output;
	private InputStream m_input;
	
	/**
	 * Set only by connect; setSocket leaves it unchanged.
	 */
	private boolean m_isconnected;
	
	public RSSocket(){
		init();
	}
	
	private void init(){
		m_socket = null;
		m_output = null;
		m_input = null;
		m_isconnected = false;
	}
	
	public boolean connect(String hostname, int port) throws UnknownHostException, IOException {
		m_socket = new Socket(hostname, port);
		
		if(m_socket == null) return false;
		
		m_input = m_socket.getInputStream();
		if(m_input == null) return false;
		
		m_output = m_socket.getOutputStream();
		if(m_output == null) return false;
		
		m_isconnected = true;

		return true;
	}

	public boolean isConnected() {
		return m_isconnected;
	}

	public Socket getSocket(){
		return m_socket;
	}

	public void setSocket(Socket socket) throws IOException{
		m_socket = socket;
		m_input = m_socket.getInputStream();
		m_output = m_socket.getOutputStream();
	}

	public OutputStream getOutputStream(){
		return m_output;
	}

	public InputStream getInputStream(){
		return m_input;
	}

	public int Read(byte[] buf) throws IOException{
		return Read(buf, 0, buf.length);
	}

	public int Read(byte[] buf, int offset, int len) throws IOException{

		int readed = len;
		int readIndex = 0;

		do{				
			int read = 0;
			//end of stream: the peer has gone, handled like a broken connection
			if( (read = m_input.read(buf, readIndex + offset, len)) == -1){
				throw new IOException("end of stream");
			}				
			// Example: asking for 10 bytes when the first read returns 6 moves readIndex to 6 and
			// len to 4, so the next read fills buf from offset plus 6 with at most 4 bytes.
			readIndex += read;			

			if(read <= 0){
				return -1;
			}				
			len -= read;

		}while(len > 0);

		// Returns the originally requested count, not a running total.
		return readed;

	}

	public void Write(byte[] buf) throws IOException{
		Write(buf, 0, buf.length);
	}

	public void Write(byte[] buf, int offset, int length) throws IOException{

		m_output.write(buf, offset, length);
		// Flushed after each call, so nothing stays buffered between the command byte, length and
		// payload writes.
		m_output.flush();

	}

	public void close() throws IOException{

		// Each stream and the socket is nulled after closing, so a repeated close does nothing.
		if(m_input != null){
			m_input.close();
			m_input = null;
		}
		if(m_output != null){
			m_output.close();
			m_output = null;
		}
		if(m_socket != null){
			m_socket.close();			
			m_socket = null;
		}
	}

}
