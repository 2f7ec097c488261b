package LorbeRo;

/** Passes an operation's rows to a Callback (which may be null). */
public class CallbackAdapter {
	final Callback callback;

	public CallbackAdapter(Callback callback) {
		this.callback = callback;
	}
}
