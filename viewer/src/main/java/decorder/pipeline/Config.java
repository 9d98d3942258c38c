package decorder.pipeline;

/** A part of a stream pipeline; named only by ScapSink. */
public interface Config {
}
