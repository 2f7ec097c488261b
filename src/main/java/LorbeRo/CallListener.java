package LorbeRo;

/** Hears the calls a script session makes. */
public interface CallListener {
	/** Before a call: the listener may fill the session's _connection item. */
	default void onCall(Item connection) throws RsbException {
	}
}
