/*
 * Derby configuration type with an empty body that inherits its behavior from DatabaseConfig
 * unchanged.
 */
package LorbeRo;

public class DerbyConfig extends DatabaseConfig {
	}
