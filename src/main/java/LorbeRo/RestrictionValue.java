package LorbeRo;

/**
 * A restriction passed to a schema rowset procedure: a parameter name (null or empty when given by
 * position) and its value.
 */
class RestrictionValue {
	String name;
	Object value;

	RestrictionValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
