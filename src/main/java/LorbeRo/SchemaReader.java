/*
 * Turns a parsed SELECT into an ActiveScript, reading the table's columns from the connection
 * twice. The ADO_NET_SCHEMA list is used to resolve the selected columns. The SYS_SCRIPT_SCHEMA
 * list fills the script's map from each lowercased column name to its service name.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/** Builds the script that runs a statement against a table. */
public class SchemaReader {
	public enum SchemaType { ADO_NET_SCHEMA, SYS_SCRIPT_SCHEMA }

	final ODataConnection connection;

	public SchemaReader(ODataConnection connection) {
		this.connection = connection;
	}

	/** The table, the query parameters and the selected columns (all for *, else as named) of a SELECT. */
	public ActiveScript buildScript(IdentifierUtil script, List<ColumnFill> fills) throws RsbException {
		DerivedSelect select = script.getSelectStatement();
		if (select == null) {
			throw ErrorMessages.createException("QueryException", "Unexpected token encountered: [{0}].", script.kind);
		}
		ActiveScript active = new ActiveScript();
		active.tableName = select.tableName;
		List<Item> all;
		try {
			all = connection.getColumns(select.tableName, SchemaType.ADO_NET_SCHEMA);
			for (Item col : connection.getColumns(select.tableName, SchemaType.SYS_SCRIPT_SCHEMA)) {
				String name = col.getValue("ColumnName"), service = col.getValue("other:int_ColumnName");
				// Only rows that carry both names go into the map.
				if (name != null && service != null) script.serviceNames.put(name.toLowerCase(), service);
			}
		} catch (RsbException e) {
			throw e;
		} catch (Exception e) {
			throw new RsbException("SchemaReader", e.getMessage());
		}
		active.params = script.getQueryParams();
		active.columns = new ArrayList<Item>();
		for (ColumnRef ref : select.columns) {
			// A star adds every schema column in schema order.
			if (ref.name.equals("*")) { active.columns.addAll(all); continue; }
			if (ref instanceof EvalContext) { active.columns.add(connection.getScriptTable(ref.name).toColumn()); continue; }
			Item found = null;
			for (Item col : all) {
				// The loop does not stop at a match, so when several columns match ignoring case
				// the last one wins.
				if (ref.name.equalsIgnoreCase(col.getValue("COLUMN_NAME"))) found = col;
			}
			// A constant with no matching column is allowed: with an alias it becomes a new row,
			// without one it is left out.
			if (found == null && ref.kind != ColumnKind.Constant) {
				throw ErrorMessages.createException("QueryException", "Invalid column name '{0}'.", ref.name);
			}
			if (ref.alias != null) {
				// a renamed column or a constant: named by its alias
				found = found == null ? RowFactory.newRow() : new Item(ItemData.copy(found.data, false));
				// A copy is renamed, so the row in the schema list keeps its own name.
				found.setValue("COLUMN_NAME", ref.alias);
			}
			if (found != null) active.columns.add(found);
		}
		return active;
	}
}
