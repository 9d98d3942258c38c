/*
 * Declares an empty final class with no fields or methods.
 */
package decorder.viewer.channel;

public final class ChannelPlaceholder {
}
