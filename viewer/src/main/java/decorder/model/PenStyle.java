package decorder.model;

/** Named only by the ScapSink and ScreenCanvas interfaces. */
public interface PenStyle {
}
