package com;

import java.util.UUID;

/** A new session GUID, as its string form. */
public final class GuidGenerator {
	private final UUID uuid = UUID.randomUUID();

	@Override
	public String toString() {
		return uuid.toString().toUpperCase();
	}
}
