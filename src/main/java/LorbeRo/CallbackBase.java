package LorbeRo;

/**
 * Base of the callback adapters: keeps the handler, its context and the adapter's mode.
 */
class CallbackBase {
	protected Object handler;
	protected Object context;
	protected int mode;

	CallbackBase() {
	}

	CallbackBase(Object handler, Object context) {
		this.handler = handler;
		this.context = context;
	}

	void setMode(int mode) throws CodecException {
		this.mode = mode;
	}
}
