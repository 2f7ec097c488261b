/*
 * Answers schema queries (tables, views, columns, indexes) for one client connection. Each query
 * opens an ODataConnection from a per-connection MetaDataCache and reshapes the returned Items
 * into MySQL-style result rows. Each public query wraps any failure in ClientException code 2. A
 * fatal error reports the event and clears the cache. The statement executor and command processor
 * are built around this connection, so the processor reaches these methods through SchemaProvider.
 */
package LorbeRo;

import java.net.Socket;
import java.util.List;
import java.util.Vector;

class MetaDataConnection extends ClientConnection {
	private MetaDataCache metaDataSource = new MetaDataCache();

	public MetaDataConnection(ConnectionServer server, Socket socket, String serverID) {
		super(server, socket, serverID);
	}

	public Vector getTables(String catalog, String connectionString) throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, connectionString);

			Vector v = new Vector();
			for (Item i : connection.getTableSchema(null)) {
				String type = i.get("type");

				// A missing or non-VIEW type is labelled BASE TABLE.
				if ((type != null) && type.equalsIgnoreCase("VIEW")) {
					i.put("TABLE_TYPE", "VIEW");
				} else {
					i.put("TABLE_TYPE", "BASE TABLE");
				}

				v.add(i);
			}

			return v;
		} catch (Exception ex) {
			throw new ClientException(2, ErrorText.of(ex));
		}
	}

	public Vector getTablesOfType(String catalog, String connectionString, String viewName)
			throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, connectionString);

			Vector v = new Vector();
			for (Item i : connection.getViewSchema(viewName)) {
				v.add(i);
			}

			return v;
		} catch (Exception ex) {
			throw new ClientException(2, ErrorText.of(ex));
		}
	}

	public Vector getColumns(String catalog, String tableName, String connectionString)
			throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, connectionString);

			List<Item> records = connection.getColumns(tableName,
					SchemaReader.SchemaType.ADO_NET_SCHEMA);

			Vector v = new Vector();
			for (Item i : records) {
				String name = i.get("ColumnName");
				// Records with no ColumnName are skipped and do not appear in the result.
				if (StringUtils.isEmpty(name)) {
					continue;
				}

				String type = i.get("DataType");
				// A missing or unparsable ColumnSize defaults to 2000, and a missing IsNullable or
				// IsKey counts as true.
				int size = StringUtils.toInt(i.get("ColumnSize"),
						2000);
				boolean isNull = StringUtils.toBoolean(
						i.get("IsNullable"), true);
				boolean isPrimary = StringUtils.toBoolean(
						i.get("IsKey"), true);

				// Each source Item is modified in place with MySQL SHOW COLUMNS-style keys and
				// added to the result as it is.
				i.put("FIELD", name);
				i.put("TYPE", TypeMapper.columnType(type, size, Boolean.valueOf(true)));
				i.put("NULL", (isNull) ? "YES" : "NO");
				i.put("KEY", (isPrimary) ? "PRI" : "NO");
				i.put("DEFAULT", "NULL");
				i.put("EXTRA", "");
				i.put("PRIVILEGES",
						"select,insert,update,references");
				i.put("COMMENT", "");

				i.put("COLUMNSIZE", size + "");

				v.add(i);
			}
			return v;
		} catch (Exception ex) {
			throw new ClientException(2, ErrorText.of(ex));
		}
	}

	public Vector getIndexes(String catalog, String tableName, String connectionString)
			throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, connectionString);

			List<Item> records = connection.getColumns(tableName,
					SchemaReader.SchemaType.ADO_NET_SCHEMA);

			Vector v = new Vector();
			for (Item i : records) {
				String name = i.get("ColumnName");
				// Only key columns are kept. A record with no IsKey value counts as a key because
				// the default is true.
				if (StringUtils.isEmpty(name) || !StringUtils.toBoolean(
						i.get("IsKey"), true)) {
					continue;
				}

				boolean isUnique = StringUtils.toBoolean(
						i.get("IsUnique"), true);

				AttributeRow row = new AttributeRow();
				row.set("TABLE", i.get("TableName"));
				// The flag is inverted: a unique column gets NON_UNIQUE "0" and any other gets
				// "1".
				row.set("NON_UNIQUE", (isUnique) ? "0" : "1");
				// Each key column yields its own index entry. For example, column id gets the key
				// name id_UNIQUE.
				row.set("KEY_NAME", name + "_UNIQUE");
				row.set("COLUMN_NAME", name);
				row.set("NULL", "");
				row.set("INDEX_TYPE", "BTREE");
				row.set("COMMENT", "");
				row.set("INDEX_COMMENT", "");

				v.add(row);
			}

			return v;
		} catch (Exception ex) {
			throw new ClientException(2, ErrorText.of(ex));
		}
	}

	/**
	 * Goes through the cache on each call and turns an RsbException into ClientException code 2.
	 */
	public ODataConnection openMetaData(String database, String connectionString)
			throws ClientException {
		try {
			return metaDataSource.open(database, connectionString);
		} catch (RsbException e) {
			throw new ClientException(2, ErrorText.of(e));
		}
	}

	@Override
	public void onError(int code, String message) {
		events.fire(getConnectionId(), code, message);
	}

	@Override
	public void onFatal(int code, String message) {
		events.fire(getConnectionId(), code, message);
		// Unlike onError, a fatal error also drops the cached metadata connections.
		metaDataSource.clear();
	}

	@Override
	MysqlStatementExecutor createExecutor() {
		return new SchemaProvider(this);
	}

	@Override
	CommandProcessor createProcessor() throws ClientException {
		return new MetaDataCommandProcessor(createExecutor());
	}
}
