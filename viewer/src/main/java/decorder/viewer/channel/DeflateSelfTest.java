/*
 * Round-trips data through DeflaterEx and ZipStateInflater as a manual check. It reads two bytes
 * of a local file, compresses them as a finished stream, inflates the result into a 10240-byte
 * buffer and prints it. It then repeats this with the next two bytes, using the same deflater and
 * inflater, and prints the compressed size. The constructor does this on creation and runTest
 * repeats the same steps; exceptions, such as a missing file, are printed and end the run.
 */
package decorder.viewer.channel;

import control.DeflaterEx;

import decorder.scapDec.ZipStateInflater;

import java.io.File;
import java.io.RandomAccessFile;

final class DeflateSelfTest {
   private ZipStateInflater inflater;

   public DeflateSelfTest() {
      System.loadLibrary("jzlib");
      this.inflater = new ZipStateInflater((byte)0);
      new ZipStateInflater((byte)0);
      File file = new File("C:\\data.txt");
      
      try {
         RandomAccessFile input = new RandomAccessFile(file, "r");
         byte[] pBuffer = new byte[10240];         
         input.read(pBuffer, 0, 2);
         DeflaterEx deflater = new DeflaterEx(java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
         byte[] compressed = new byte[102400];
         // Only the two bytes just read are compressed, and finish marks the input complete so
         // deflate writes the whole stream into compressed.
         deflater.setInput(pBuffer, 0, 2);
         deflater.finish();
         int count = deflater.deflate(compressed);
         byte[] output = new byte[10240];
         this.inflater.setOutput(output, 0, output.length);
         this.inflater.setInput(compressed, 0, count);
         this.inflater.inflateOutput();
         // Converts the whole 10240-byte buffer with the platform charset, so trailing zero bytes
         // become NUL characters in the printed text.
         String text = new String(output);
         System.out.println(text);
         input.read(pBuffer, 0, 2);
         deflater.setInput(pBuffer, 0, 2);
         deflater.finish();
         count = deflater.deflate(compressed);
         output = new byte[10240];
         this.inflater.setOutput(output, 0, output.length);
         this.inflater.setInput(compressed, 0, count);
         this.inflater.inflateOutput();
         text = new String(output);
         System.out.println(text);
         System.out.println(count);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void runTest() {
      System.loadLibrary("jzlib");
      this.inflater = new ZipStateInflater((byte)0);
      new ZipStateInflater((byte)0);
      File file = new File("C:\\data.txt");
     
      try {
         RandomAccessFile input = new RandomAccessFile(file, "r");
         byte[] pBuffer = new byte[10240];
         input.read(pBuffer, 0, 2);
         DeflaterEx deflater = new DeflaterEx(java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
         byte[] compressed = new byte[102400];
         deflater.setInput(pBuffer, 0, 2);
         deflater.finish();
         int count = deflater.deflate(compressed);
         byte[] output = new byte[10240];
         this.inflater.setOutput(output, 0, output.length);
         this.inflater.setInput(compressed, 0, count);
         this.inflater.inflateOutput();
         String text = new String(output);
         System.out.println(text);
         input.read(pBuffer, 0, 2);
         deflater.setInput(pBuffer, 0, 2);
         deflater.finish();
         count = deflater.deflate(compressed);
         output = new byte[10240];
         this.inflater.setOutput(output, 0, output.length);
         this.inflater.setInput(compressed, 0, count);
         this.inflater.inflateOutput();
         text = new String(output);
         System.out.println(text);
         System.out.println(count);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
	
}
