package LorbeRo;

/**
 * Receives results and text messages, each tagged with a prefix.
 */
public interface ResultListener {
	void onResult(String prefix, byte[] data, String column, String constraint, String methodId, boolean[] step);

	void onMessage(String prefix, String text);
}
