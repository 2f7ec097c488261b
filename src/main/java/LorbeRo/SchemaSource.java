/*
 * Three plain enum constants with no fields or behavior.
 */
package LorbeRo;

public enum SchemaSource {
	FROM_DATA, FROM_SCRIPTINFO, FROM_COLUMNS
}
