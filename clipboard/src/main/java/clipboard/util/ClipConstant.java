/*
 * Defines constant codes: short values for clip kinds and channel sides, and char values for IPC
 * message kinds.
 */
package clipboard.util;

public class ClipConstant {
	public final static short CLIPTYPE_TEXT=0;
	public final static short CLIPTYPE_FILE=1;
	public final static short CLIPTYPE_IMAGE=2;
	public final static short CLIPTYPE_NONE=3;

	
	public final static short SERVERCHANNEL=0;
	public final static short CLIENTCHANNEL=1;
	
	/**
	 * These IPC codes are the digit characters '1' to '5', not the numbers 1 to 5.
	 */
	public final static char IPC_CLIP_START='1';
	public final static char IPC_CLIP_CLOSE='2';
	public final static char IPC_CLIP_IMAGE='3';
	public final static char IPC_CLIP_TEXT='4';
	public final static char IPC_CLIP_FILE='5';

}
