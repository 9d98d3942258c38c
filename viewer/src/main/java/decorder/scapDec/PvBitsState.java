package decorder.scapDec;

public final class PvBitsState {
	
	private short[] pvBits = new short[4];

	private void copyPvBits(short[] pvb) {
		for (int i = 0; i < pvb.length; i++) {
			pvBits[i] = pvb[i];
		}
	}

}
