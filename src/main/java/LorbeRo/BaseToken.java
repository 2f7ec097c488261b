package LorbeRo;

/**
 * A parsed statement; text is its SQL after preprocessing.
 */
class BaseToken {
	public String text;
}
