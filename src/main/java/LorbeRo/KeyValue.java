/*
 * Holds one mutable string key and its string value in public fields.
 */
package LorbeRo;

class KeyValue {
	public String key;
	public String value;
}
