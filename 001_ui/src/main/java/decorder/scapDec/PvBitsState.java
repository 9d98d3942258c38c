package decorder.scapDec;

public final class PvBitsState {
	private int version;
	private short pitchLag;
	private short pitchGain;
	private short codebookIndex;
	private short fracLag;
	private short bandwidth;
	private short energy;
	private int seed;
	private short shapeGain;
	private short stepSize;
	
	private short[] pvBits = new short[4];

	private void copyPvBits(short[] pvb) {
		for (int i = 0; i < pvb.length; i++) {
			pvBits[i] = pvb[i];
		}
	}

}
