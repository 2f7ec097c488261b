package LorbeRo;

/** How empty and null values are reported. */
public enum ValueMode {
	EMPTY_DEFAULT, EMPTY_AS_NULL, NULL_DEFAULT, NULL_AS_EMPTY;

	/** "EmptyAsNull" (any case) reports empty values as null; anything else keeps them. */
	public static ValueMode forEmptyValue(String value) {
		return "EmptyAsNull".equalsIgnoreCase(value) ? EMPTY_AS_NULL : EMPTY_DEFAULT;
	}

	/** "NullAsEmpty" (any case) reports nulls as empty; anything else keeps them. */
	public static ValueMode forNullValue(String value) {
		return "NullAsEmpty".equalsIgnoreCase(value) ? NULL_AS_EMPTY : NULL_DEFAULT;
	}
}
