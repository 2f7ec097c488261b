/*
 * Item whose set method stores one named value through the inherited put method.
 */
package LorbeRo;

class AttributeRow extends Item {
	public void set(String name, String value) throws RowException {
		put(name, value);
	}
}
