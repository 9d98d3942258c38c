package decorder.scapDec;

import control.InflaterEx;

import java.util.zip.DataFormatException;

public final class ZipStateInflater{
	InflaterEx inflater;
	private byte[] outBuf = null;
	private int outLen = 0, outOffset = 0;
	private byte[] savedState;

	public ZipStateInflater(byte b) {
		inflater = new InflaterEx(true);
	}

	public ZipStateInflater() {
		inflater = new InflaterEx(true, true);
	}
	
	public final void setInput(byte[] buf, int offset, int len) {
		inflater.setInput(buf, offset, len);
	}
	
	public final void setOutput(byte[] buf, int offset, int len){
		this.outBuf = buf;
		this.outOffset = offset;
		this.outLen = len;
	}

	
	/**
	/* Returns the total number of bytes remaining in the input buffer.
	/*
	/* @return the total number of bytes remaining in the input buffer 
	 */
	private int remainingInput() {
		return inflater.getRemaining();
	}
	
	private boolean isFinished() {
		return inflater.finished();
	}
	
	public final int getRemaining() {
		return inflater.getRemaining();
	}

	public final int inflateOutput(){
		try {
			return inflater.inflate(outBuf, outOffset, outLen);
		} catch (DataFormatException ex) {
			
			System.err.println("Caught a DataFormatException, reason: " + ex.getMessage());
			return -1;
		}
	}
	
	private int getStateSize() {
		int zipStateSize = inflater.stateSize();
		System.out.println("getZipStateSize is : " + zipStateSize);
		return zipStateSize;
	}
	
	public final byte[] saveState() {
		int stateSize = this.getStateSize();
		savedState = new byte[stateSize];
		
		int len = inflater.streamSave(savedState);
		System.out.println("zipstate len : " + len);
		return savedState;
	}
	
	public final int loadState(byte[] zipState){
		if( zipState ==null ){
			return 0;
		}
		
	    return inflater.streamLoad(zipState, zipState.length);
	}
	
	public final void end(){
		inflater.end();
	}
	
	
}
