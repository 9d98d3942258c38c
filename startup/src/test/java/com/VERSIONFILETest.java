package com;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class VERSIONFILETest {
	private static int[] parts(VERSIONFILE v) {
		return new int[] { v.getMainVer(), v.getSubVer(), v.getReleaseVer(), v.getPatchVer() };
	}

	@Test
	void readsFourOrThreePartVersions() {
		VERSIONFILE v = new VERSIONFILE();
		v.setFullVersion("1.20.3.45");
		assertTrue(v.isAvailable());
		assertArrayEquals(new int[] { 1, 20, 3, 45 }, parts(v));
		// three parts: release is the one character after the second dot, patch is 0
		v.setFullVersion("2.1.34");
		assertArrayEquals(new int[] { 2, 1, 3, 0 }, parts(v));
		// an empty version is ignored
		v.setFullVersion("");
		assertArrayEquals(new int[] { 2, 1, 3, 0 }, parts(v));
	}

	@Test
	void anEmptyVersionIsNotAvailable() {
		VERSIONFILE v = new VERSIONFILE();
		v.setFullVersion("");
		assertFalse(v.isAvailable());
	}
}
