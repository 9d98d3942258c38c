package decorder.pipeline;

import decorder.region.Span;

/** Told when a span of the screen has been decoded into the frame. */
public interface Listener {
	public void regionDone(Span span);
}
