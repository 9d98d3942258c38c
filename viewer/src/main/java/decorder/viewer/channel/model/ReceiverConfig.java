package decorder.viewer.channel.model;

/** Names the preferences node where received files are logged (name → time received). */
public final class ReceiverConfig {
}
