package com;

/** Bits of a session's config_option. */
public final class ConfigFlags {
	public static final int removeBackgroundFlag = 0x1;
}
