package com;

/**
 * The web API's success retcode and the feature bits of a session's config_function, which
 * enable the viewer's menu items (0x400 is the record item).
 */
public final class FeatureFlags {
	public static final String successCode = "100";

	public static final int mouseControl = 0x1;
	public static final int keyControl = 0x2;
	public static final int mouseTrace = 0x4;
	public static final int laserPointer = 0x8;
	public static final int ctrlAltDel = 0x10;
	public static final int draw = 0x20;
	public static final int screenCapture = 0x40;
	public static final int urlSend = 0x80;
	public static final int fileTransfer = 0x100;
	public static final int clipboard = 0x200;
	public static final int chat = 0x800;
	public static final int favorite = 0x1000;
	public static final int systemInfo = 0x2000;
	public static final int processInfo = 0x4000;
	public static final int sessionShare = 0x8000;
	public static final int remoteReboot = 0x10000;
}
