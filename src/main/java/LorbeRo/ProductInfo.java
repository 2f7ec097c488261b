/*
 * The product name and the server version string reported for this driver.
 */
package LorbeRo;

class ProductInfo {
	static final String NAME = "JDBC Driver For OData";
	static final String SERVER_VERSION = "5.7.0-OData";
}
