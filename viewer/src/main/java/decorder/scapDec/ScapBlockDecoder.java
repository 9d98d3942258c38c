package decorder.scapDec;

import control.Converter;
import control.InflaterEx;

import decorder.protocol.BinaryRecord;
import com.net.ByteSource;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Date;
import java.util.zip.DataFormatException;

public class ScapBlockDecoder {
	
	 byte[] outBuffer;
	 byte[] inBuffer;
	 int outLimit;
	 int outPos;
	 int markPos, markLimit;
	 
	   
	 InflaterEx inflater;
	
	 ByteSource source;// the buffered source of compressed data
	 
	
	 byte[] headerBuf;
	 byte[] lengthBuf;
	
	  public ScapBlockDecoder(ByteSource source){
		  outBuffer = new byte[131072+512+512];
		  inBuffer = new byte[33793];
		  headerBuf = new byte[500];
		  lengthBuf = new byte[2];
		
		  this.source = source;
			
			reset();

		}
	  
	  public ScapBlockDecoder(){
		  
	  }
	  
	  public boolean reset() {
			outLimit = 0;
			outPos = 0;
			inflater = new InflaterEx(true);
			return true;
		}
	
	public boolean deliverTo(BinaryRecord record, int length) {
	  
	if (!readInto(headerBuf, 0, length))
		return false;
	record.read(headerBuf, 0);
	
		return true;
	}
	
	public boolean readInto(byte[] dest, int offset, int len) {

		if (dest == null || offset < 0 || len < 0 || len > dest.length - offset)
			return false;
		int avail = available();
		if (avail >= len) {
			System.arraycopy(outBuffer, outPos, dest, offset, len);
			outPos += len;
		} else {
			System.arraycopy(outBuffer, outPos, dest, offset, avail);
			outLimit = outPos;
			len -= avail;
			int destPos = offset + avail;
			if(len >= chunkSize){ // large reads inflate straight into the destination
				while (len > 0) {
					int readlen = inflateChunk(dest, destPos, len);
					if (readlen < 0)
						return false;
					len -= readlen;
					destPos += readlen;
				}
			} else { // read with intermediate buffer
				while (len > 0) {
					int readlen = inflateChunk(outBuffer, 0, chunkSize);
					if (readlen < 0)
						return false;
					outLimit = readlen;
					outPos = 0;
					int rdlen = Math.min(len, readlen);
					System.arraycopy(outBuffer, outPos, dest, destPos, rdlen);
					outPos += rdlen;
					len -= rdlen;
					destPos += rdlen;
				}
			}
		}
		return true;
	}
	
	public int available() {
		return outLimit-outPos;
	}
	
	public int inflateChunk(byte[] dest, int offset, int len) {
		int readlen;
		try {
			if(inflater.finished())
				return -1;
			if(inflater.getRemaining()==0){
				int recordLen = readBlockLength();
				if(recordLen < 0)
					return -1;
				inflater.setInput(inBuffer, 0, recordLen);
			
			}
			readlen = inflater.inflate(dest, offset, len);
		} catch (DataFormatException ex) {
			readlen = -1;
			System.err.println("Caught a DataFormatException, reason: " + ex.getMessage());
		}
		return readlen;
	}
	public int readBlockLength(){
		
		if(!source.recvBytes(lengthBuf, 0, 2))
			return -1;
		int recordLen = Converter.readShortLittleEndian(lengthBuf, 0) & 0xffff;
		if(!source.recvBytes(inBuffer, 0, recordLen))
			return -1;
		return recordLen;
	}
	    
	
	
	
	private static long filetimeEpochOffset = 11644473600000L;
	
	private static int windowSize = 32768;
	private static int chunkSize = 131072;
	

	private static int windowBits = 15;
	
	private byte[] previousBuffer;
	private byte[] currentBuffer;
	
	private ScapBlockDecoder(int pixelCount){
		previousBuffer = new byte[pixelCount*3];
		currentBuffer = new byte[pixelCount*3];
	}
	
	private static int indexToByteOffset(int i){
		return i*(3);
	}
	
	private static int pixelToByteOffset(int i){
		return i*(3);
	}
	
	private void copyToPrevious(byte[] data, int offset, int pixelCount){
		System.arraycopy(data, offset, previousBuffer, 0, pixelToByteOffset(pixelCount));
	}
	
	private void scatterToMarked(byte[] data, int pixelCount, boolean[] mark){ // copy pixels into the current buffer, skipping marked positions (up to pixelCount)
		if(pixelCount>0){
			for(int source=0,destination=0; source < pixelCount; destination++){
				while(mark[destination]) destination++;
				System.arraycopy(data, indexToByteOffset(source), currentBuffer, indexToByteOffset(destination), pixelToByteOffset(1));
				source++;
			}
		}
	}

	
	public static void copyBytes(final byte[] source, int sourceOffset, int n, final byte[] destination, int destinationOffset){
		for(int i=0; i<n; i++){
			destination[destinationOffset+i] = source[sourceOffset+i];
		}
	}
	
	private static boolean arraysEqual(final byte[] a, final byte[] b){
		if(a.length != b.length){
			return false;
		}
		for(int i=0; i<a.length; i++){
			if(a[i]!=b[i]){
				return false;
			}
		}
		return true;
	}

	
	private static byte[] concatArrays(byte[][] arrays){
		int len = 0;
		for(int i=0; i<arrays.length; i++){
			len += arrays[i].length;
		}
		byte[] data = new byte[len];
		int idx = 0;
		for(int i=0; i<arrays.length; i++){
			for(int j=0; j<arrays[i].length; j++){
				data[idx++] = arrays[i][j];
			}
		}		
		return data;
	}
	
	private static byte[] copyRange(final byte[] data, int offset, int length){
		byte[] result = new byte[length];
		copyBytes(data, offset, length, result, 0);
		return result;
	}
	
	// converts a Windows FILETIME (100 ns ticks since 1601) to a Date
	private static Date fileTimeToDate(int timestampU, int timestampL){
		long filetime = ((long)timestampU << 32) | (timestampL & 0xffffffffL);
		long realtime = filetime/10000L;
		realtime -= filetimeEpochOffset;
		return new Date(realtime);
	}
	
	public static long fileTimeToMillis(int timestampU, int timestampL){
		long filetime = ((long)timestampU << 32) | (timestampL & 0xffffffffL);
		long realtime = filetime/10000L;
		realtime -= filetimeEpochOffset;
		return realtime;
	}
	
	private static long dateToFileTime(Date date){
		long realtime = date.getTime();
		realtime += filetimeEpochOffset;
		return realtime*10000;
	}
	
	private static boolean sameElements(Collection a, Collection b){
		Object[] a1 = a.toArray();
		Object[] b1 = b.toArray();
		return matchAllElements(a1,b1); 
	}
	
	private static boolean sameElementsArray(Object[] a1, Object[] b1){
		return matchAllElements(a1.clone(), b1.clone());
	}
	
	private static boolean matchAllElements(Object[] a1, Object[] b1){
		for(int i=0; i<a1.length; i++){
			boolean found = false;
			Object o1 = a1[i];
			for(int j=0; !found && j<b1.length; j++){
				if(o1.equals(b1[j])){
					found = true;
					b1[j] = null;
				}
			}
			if(!found){
				return false;
			}
		}
		return true;
	}
	
	private static byte[] padBytesToMultipleOf4(byte[] bytes){
		int l = bytes.length;
		if(l%4 == 0){
			return bytes;
		}
		
		byte[] result = new byte[bytes.length + (4-l%4)];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		return result;
	}
	
	public static char[] padCharsToMultipleOf4(char[] chars){
		int l = chars.length;
		if(l%4 == 0){
			return chars;
		}
		
		char[] result = new char[chars.length + (4-l%4)];
		System.arraycopy(chars, 0, result, 0, chars.length);
		return result;
	}
	
	private static char[] toPaddedChars(String string){
		char[] input = string.toCharArray();
		return padCharsToMultipleOf4(input);
	}
	

	private static String stackTraceToString(Throwable throwable){
		final StringWriter trace = new StringWriter();
		final PrintWriter printer = new PrintWriter(trace);
		
		throwable.printStackTrace(printer);
		printer.close();
		
		try{
			trace.close();
		}catch(final IOException ex){
			final StringBuffer buffer = new StringBuffer(throwable.getMessage());
				
			buffer.append("\n");
			buffer.append("Could not create a stacktrace. Reason: ");		
			buffer.append(ex.getMessage());
				
			return buffer.toString();			
		}

		return trace.toString();
	}


}
