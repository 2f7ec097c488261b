/*
 * Names the database kinds a connection can be made for; DbUtil uses Generic.
 */
package LorbeRo;

public enum DriverType {
	Generic, MySQL, SQLServer, Derby, Oracle, PostgreSQL
}
