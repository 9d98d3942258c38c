/*
 * Holds one message body made of a type byte, a 4-byte little-endian length and a payload.
 * applyRange parses received bytes into it, and write serializes it, with size() counting the 5
 * header bytes plus the payload.
 */
package decorder.viewer.channel;

import control.Converter;

import decorder.protocol.BinaryRecord;

public final class DataMessage implements BinaryRecord {
   public byte type;
   public int  length;
   public byte[] payload;

   @Override
   public final void write(byte[] szBuffer, int nStart) {
      int nIndex = 0;
      byte bType = this.type;
      szBuffer[nStart + nIndex] = bType;
      ++nIndex;
      int nLength = this.length;
      byte[] bnLength = Converter.getBytesFromIntLE(nLength); 
      System.arraycopy(bnLength,  0, szBuffer, nStart + nIndex, 4);
      nIndex = nIndex + 4;
      if (this.payload != null) {
         System.arraycopy(this.payload,  0, szBuffer, nStart + nIndex, this.payload.length);
      }
      
      
   }

	@Override
	public final int size() {
	      byte headerSize = 5;
	      return headerSize + (this.payload != null ? this.payload.length : 0);
	}

	@Override
	public final void applyRange(byte[] data, int nIndex, int dstOffset, int dstLen) {
	      this.type = data[0];
	      // Parsing always starts at data[0]. A one-byte range yields only the type, and a
	      // five-byte range stops after the length, which receiveHeader relies on.
	      if (1 >= dstLen) {
	         return;
	      }		
	      nIndex = 1;
	      this.length = Converter.readIntLittleEndian(data, nIndex);
	      nIndex = nIndex + 4;
	      if (nIndex >= dstLen) {
	         return;
	      }

	      // The check uses the array's length, not dstLen, because the shared read buffer may be
	      // longer; a negative or too-large length leaves payload null.
	      if (this.length >= 0 && data.length - nIndex >= this.length){
	    	  this.payload = new byte[this.length];
	    	  System.arraycopy(data, 5, this.payload, 0, this.length);
	      }
	   }

	@Override
	public final void read(byte[] szBuffer, int nStart) {
		
	}
}
