/*
 * Wraps a ByteSource socket with framing helpers for a binary protocol. receive reads exactly one
 * BinaryRecord's size into a shared read buffer and parses it. sendMessage builds a frame from an
 * IndexedValueMessage header, one type byte and an optional little-endian length plus data.
 * receivePacket reads the body that a header announces, parses it as a DataMessage and hands it to
 * onMessage, which subclasses override. readBuffer and writeBuffer are reused across calls, so
 * bytes returned from one read must be used before the next, and setSocket must run before any
 * I/O.
 */
package decorder.viewer.channel;

import control.Converter;

import decorder.protocol.BinaryRecord;
import decorder.scapDec.JScreenViewer;

import com.net.ByteSource;

import java.io.IOException;

public class ChannelBase {
   ByteSource socket;
   /**
    * Reused by every receive; receiveBytes may replace it with a larger array, which then keeps
    * that size.
    */
   private byte[] readBuffer = new byte[10240];
   byte[] writeBuffer = new byte[10240];
   JScreenViewer screenViewer;
   
   public final void setSocket(ByteSource socket) {
      this.socket = socket;
   }

   private int availableBytes() {
      return this.socket.pendingBytes();
   }

   private static void noop() {}

   public final ByteSource getSocket() {
      return this.socket;
   }

   /**
    * Returns false, after logging, when recvBytes does not deliver all nCount bytes.
    */
   private boolean readFully(byte[] pBuf, int nStart, int nCount) {
      if (!this.socket.recvBytes(pBuf, 0, nCount)) {
    	  System.err.println("Failed to ReadExact");
    	  return false;
      } else {
         return true;
      }
   }
   
   public final int available() {
	      try {
	         return this.socket.inputStream.available();
	      } catch (IOException e) {
	    	e.printStackTrace();
	         // -1 signals that the stream could not report a count.
	         return -1;
	      }
	   }

   public final boolean receive(BinaryRecord record) {
      // Records larger than the 10240-byte buffer are refused without reading, which leaves their
      // bytes in the stream.
      if (record.size() > this.readBuffer.length) {
    	  System.err.println("Failed to ReadExact");
    	  return false;
      } else if (this.readFully(this.readBuffer, 0, record.size())) {
         record.read(this.readBuffer, 0);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns the shared buffer itself, not a copy, so it may be longer than dataSize and the next
    * read overwrites it. Example: dataSize 20000 grows the buffer to 20000, and a later 5-byte
    * read returns that same 20000-byte array.
    */
   public final byte[] receiveBytes(int dataSize) {
      if(this.readBuffer.length < dataSize) {
         this.readBuffer = new byte[dataSize];
      }
      if(this.readFully(this.readBuffer, 0, dataSize)) {
    	  return this.readBuffer;
      } else {
         return null;
      }      
   }
   
   public final boolean send(BinaryRecord record) {
      // Serializes into the shared 10240-byte write buffer, so the record must fit in it; unlike
      // sendMessage, this does not update lastSentTime.
      record.write(this.writeBuffer, 0);
      boolean result;
      if (!(result = this.socket.sendBytes(this.writeBuffer, 0, record.size()))) {
    	  System.err.println("Failed to Decoder.WriteExact");
      }
      return result;
   }

   private boolean writeExact(byte[] pBuf, int nStart, int nCount) {
      boolean result;
      if (!(result = this.socket.sendBytes(pBuf, 0, nCount))) {
    	  System.err.println("Failed to Decoder.WriteExact");
      }
      return result;
   }

   public final boolean isConnected() {
      return this.socket.isConnected();
   }

   /**
    * A second call does nothing because socket is already null; setSocket must be called again
    * before any other I/O.
    */
   public final void close() {
      if (this.socket != null) {
         this.socket.disconnect();
         this.socket = null;
      }
   }

   public final boolean sendNop(int type) {
      return this.sendCommand(201, type);
   }

   public final boolean sendCommand(int indexd, int type) {
      return this.sendMessage(indexd, type, null, 0);
   }

   // Header, one type byte, then optionally a 4-byte length and the data.
   public final boolean sendMessage(int indexd, int type, byte[] array, int nDataLength) {
      // Index -1 means there is no channel, so nothing is sent.
      if(indexd == -1) {
         return false;
      } else {
         IndexedValueMessage header = new IndexedValueMessage();
         int payloadSize = 0;
         // Example: with no data the frame is 6 bytes and header.value is 1; with 3 data bytes it
         // is 6+4+3 = 13 bytes and value 8, the count of bytes from offset 5 on.
         if(array == null || nDataLength <= 0) {
            payloadSize = 6;
         } else {
            payloadSize = 6 + (4 + nDataLength);
         }

         byte[] payload = new byte[payloadSize];
         header.index = indexd;
         header.value = payloadSize - 5;
         header.write(payload, 0);
         if(nDataLength > 0 && array != null) {
            payload[5] = (byte)type;
            System.arraycopy(Converter.getBytesFromIntLE(nDataLength),  0, payload, 6, 4);
            System.arraycopy(array,  0, payload, 10, nDataLength);
         } else {
            payload[5] = (byte)type;
         }
         boolean result = this.writeExact(payload, 0, payloadSize);
         // Read by DataChannel's keep-alive thread to decide whether the link has been idle.
         this.lastSentTime = System.currentTimeMillis();
         return result;
      }
   }

   public long lastSentTime = 0;
   public final boolean sendPayload(int indexd, int type, BinaryRecord record, int nDataLength) {
      record.write(this.writeBuffer,  0);
      return this.sendMessage(indexd, type, this.writeBuffer, nDataLength);
   }

   /**
    * Leaves -1 in both out-parameters on failure. Otherwise it returns the announced data length,
    * or 0 when header.value is 0, because a fresh DataMessage has length 0; the index is truncated
    * to one byte.
    */
   public final int receiveHeader(byte[] indexd, byte[] type) {
      IndexedValueMessage header = new IndexedValueMessage();
      DataMessage msg = new DataMessage();
      indexd[0] = -1;
      type[0] =-1;
      if (!this.receive(header)) {
         return -1;
      } else {
         if (header.value > 0) {
            byte[] bytes;
            // Only the type byte and the 4-byte length are read here; the data itself stays in the
            // stream for the caller.
            if ((bytes = this.receiveBytes(5)) == null) {
               return -1;
            }
            msg.applyRange(bytes,  0, 0, 5);
         }
         type[0] = msg.type;
         indexd[0]=  (byte)header.index;
         return msg.length;
      }
   }

   public final boolean pollHeartbeat() {
      byte[] buffer = new byte[1];
      if (!this.readFully(buffer, 0, 1)) {
    	  return false;
      } else {
         // A zero byte is a ping and is answered with a nop of type 1; other values are consumed
         // and ignored.
         if ((buffer[0] & 255) == 0)                                                 // nop
         {
            if (!this.sendNop(1))        // pong
            {
            	return false;
            }
         }
         return true;
      }
   }

   private boolean sendHeader(int indexd, int payloadSize) {
      IndexedValueMessage header;
      (header = new IndexedValueMessage()).index = indexd;
      header.value =  (payloadSize);
      return this.receivePacket(header);
   }

   /**
    * When msg.value is 0 or less, nothing is read or dispatched and the result is false. A
    * one-byte body yields only a type, five bytes add the length, and longer bodies may carry a
    * payload.
    */
   public final boolean receivePacket(IndexedValueMessage msg) {
      DataMessage message = new DataMessage();
      boolean result = false;
      byte[] bRcv;
      if (msg.value > 0) {
         if ((bRcv = this.receiveBytes(msg.value)) == null) {
            result = false;
         } else {        	 
            result = true;
            message.applyRange(bRcv,  0, 0, msg.value);
         }
      }
      if (result) {
         this.onMessage(msg.index, message);
      }
      return result;
   }

   /**
    * Parses the same way as receivePacket, but with a size chosen by the caller and no call to
    * onMessage.
    */
   public final boolean receiveMessage(DataMessage msg, int payloadSize) {
      byte[] bRcv;
      if ((bRcv = this.receiveBytes(payloadSize)) == null) {
         return false;
      } else {
         msg.applyRange(bRcv,  0, 0, payloadSize);
         return true;
      }
   }

   /**
    * Does nothing in this class; receivePacket calls it after every successful body read.
    */
   public void onMessage(int index, DataMessage msg) {
   }


}
