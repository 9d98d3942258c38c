package app;

import decorder.data.FrameData;

/** The remote side's monitors: the whole screen and each monitor's rectangle in it. */
public class MonitorInfo {
	public FrameData screen;
	public int monitorCount;
	public FrameData[] monitors;
}
