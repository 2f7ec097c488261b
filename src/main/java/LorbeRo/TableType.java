/*
 * Kinds of table object: plain table, view or stored procedure.
 */
package LorbeRo;

public enum TableType {
	ST_TABLE, ST_VIEW, ST_STORED_PROCEDURE
}
