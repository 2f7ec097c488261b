/*
 * Adapts any handler object to ResultCallback by passing results and warnings to it, each with an
 * empty prefix, when it is a ResultListener.
 */
package LorbeRo;

/**
 * Results and warnings reach the handler only when it implements ResultListener. Otherwise they are
 * dropped.
 */
public class CallbackAdapter2 extends CallbackBase implements ResultCallback {
	private ResultListener listener;

	public CallbackAdapter2(Object handler, Object context) {
		super(handler, context);
		if (handler instanceof ResultListener) {
			listener = (ResultListener) handler;

			try {
				// setMode(0) runs only for a listener handler, and a CodecException from it is
				// ignored so construction still succeeds.
				setMode(0);
			} catch (CodecException ex) {
			}
		}

	}

	public void forwardResult(byte[] data, String column, String constraint, String methodId, boolean[] step) {
		if (listener != null) {
			listener.onResult("", data, column, constraint, methodId, step);
		}

	}

	@Override
	public void onResult(byte[] data, String column, String constraint, String methodId, boolean[] step) {
		if (listener != null) {
			listener.onResult("", data, column, constraint, methodId, step);
		}

	}

	@Override
	public void onWarning(String errorText) {
		// Warnings are passed on as plain messages through onMessage.
		if (listener != null) {
			listener.onMessage("", errorText);
		}

	}
}
