package com;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketClient
{
	private Socket socket;
	private OutputStream output; 	
	private InputStream input; 	
	// connection
	private boolean connected;

	public SocketClient()
	{
		socket = null;
		output = null; 
    	input = null; 
		connected = false;
	}

	private void reset()
	{
		socket = null;
		output = null; 
    	input = null; 
		connected = false;
	}
	//	connect to the remote server and setup the input and output
	//	streams.

	public final boolean connect(String ip, int port)
	{
		try
		{
			socket = new Socket(ip, port);
			if (socket == null) return false;
			input = socket.getInputStream();
			if (input == null) return false;
			output = socket.getOutputStream();
			if (output == null) return false;
			connected = true;
		}
		catch(Exception e)
		{ 
			e.printStackTrace(); 
			return false;
		}
		return true;
	}

	///	Check to see if the connection is established.
	public final boolean isConnected()
	{
		// Set only by a successful connect(). attach() and close() do not change it.
		return connected;
	}

	///	\return Socket , null if no active connection established.
	private Socket getSocket()
	{
		return socket;
	}

	///
	///	Attach an existed Socket.
	///	
	public final void attach(Socket sock)
	{
		try
		{
			socket = sock;
			input = socket.getInputStream();
			output = socket.getOutputStream();
		}
		catch(Exception e)
		{ 
			e.printStackTrace(); 
		}
	}
	
	///	
	///	 \return the OutputStream , null if no active connection established

	private OutputStream getOutputStream()
	{
		return output;
	}
	private InputStream getInputStream()
	{
		return input;
	}
	
	/// read data from the InputStream . If not enough data read , this function
	/// will return -1.
	public final int read(byte[] buffer) throws IOException
	{
		return read(buffer, 0, buffer.length);
	}
	/**
	 * Blocks until exactly dataReadLen bytes arrive and then returns that count. Returns -1 if the
	 * stream ends first, leaving partial data in the buffer. A zero length also returns -1, since
	 * read then yields 0.
	 */
	public final int read(byte[] buffer, int offsetToStartStoringData, int dataReadLen) throws IOException
	{
		int buflen = dataReadLen;
		int len = 0,count = 0;
		while(true){
			if((count = input.read(buffer, offsetToStartStoringData+len, dataReadLen)) == -1) return -1;
			
			len += count;
			
			if( count<=0 ) return -1;
			dataReadLen = dataReadLen - count;
			if(dataReadLen <= 0) break;
		}
		return buflen;
	}

	private void write(byte[] buffer) throws IOException
	{
		write(buffer, 0, buffer.length);
	}

	/// Output the array to the OutputStream
	public final void write(byte[] buffer, int offset, int numBytesToWrite) throws IOException
	{	
		try
		{
			output.write(buffer, offset, numBytesToWrite);
			output.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if (e instanceof IOException) throw (IOException) e;
		}
	}
       
	/// close the resources
	public final void close()
	{
		// Closes input, output, then the socket. An IOException skips the remaining closes and
		// leaves those fields set.
		try
		{
			if (input != null) {input.close(); input = null;}
			if (output != null) {output.close(); output = null;}
			if (socket == null) return;
			socket.close();
			socket = null;
		} catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
