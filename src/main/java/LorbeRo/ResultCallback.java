package LorbeRo;

/**
 * Receives results and warnings without a prefix.
 */
public interface ResultCallback {
	void onResult(byte[] data, String column, String constraint, String methodId, boolean[] step);

	void onWarning(String errorText);
}
