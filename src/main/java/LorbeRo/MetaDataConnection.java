package LorbeRo;

import java.net.Socket;
import java.util.List;
import java.util.Vector;

/**
 * Answers metadata requests from a MetaDataCache. Every failure is wrapped as a ClientException
 * with code 2.
 */
class MetaDataConnection extends ClientConnection {
	private MetaDataCache metaDataSource = new MetaDataCache();

	public MetaDataConnection(ConnectionServer server, Socket socket, String serverID) {
		super(server, socket, serverID);
	}

	public Vector getTables(String catalog, String table) throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, table);

			Vector v = new Vector();
			// Any type other than VIEW, including a missing one, is reported as BASE TABLE. The
			// comparison ignores case.
			for (Item i : connection.getTableSchema(null)) {
				String type = i.get("type");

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

	public Vector getTablesOfType(String catalog, String table, String arg2)
			throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, table);

			Vector v = new Vector();
			for (Item i : connection.getViewSchema(arg2)) {
				v.add(i);
			}

			return v;
		} catch (Exception ex) {
			throw new ClientException(2, ErrorText.of(ex));
		}
	}

	public Vector getColumns(String catalog, String schema, String table)
			throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, table);

			List records = connection.getColumns(schema,
					SchemaReader.SchemaType.ADO_NET_SCHEMA);

			Vector v = new Vector();
			for (Item i : (List<Item>) records) {
				String name = i.get("ColumnName");
				// Rows without a column name are skipped.
				if (StringUtils.isEmpty(name)) {
					continue;
				}

				String type = i.get("DataType");
				// A missing size defaults to 2000. Nullable and key both default to true when
				// absent.
				int size = StringUtils.toInt(i.get("ColumnSize"),
						2000);
				boolean isNull = StringUtils.toBoolean(
						i.get("IsNullable"), true);
				boolean isPrimary = StringUtils.toBoolean(
						i.get("IsKey"), true);

				i.put("FIELD", name);
				i.put("TYPE", TypeMapper.columnType(type, size, Boolean.valueOf(true)));
				i.put("NULL", (isNull) ? "YES" : "NO");
				i.put("KEY", (isPrimary) ? "PRI" : "NO");
				// DEFAULT, EXTRA, PRIVILEGES and COMMENT are fixed values and are not read from
				// the schema.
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

	public Vector getIndexes(String catalog, String schema, String table)
			throws ClientException {
		try {
			ODataConnection connection = openMetaData(catalog, table);

			List records = connection.getColumns(schema,
					SchemaReader.SchemaType.ADO_NET_SCHEMA);

			Vector v = new Vector();
			for (Item i : (List<Item>) records) {
				String name = i.get("ColumnName");
				// Only named key columns produce index rows. A missing IsKey counts as a key.
				if (StringUtils.isEmpty(name) || !StringUtils.toBoolean(
						i.get("IsKey"), true)) {
					continue;
				}

				boolean isUnique = StringUtils.toBoolean(
						i.get("IsUnique"), true);

				AttributeRow split = new AttributeRow();
				split.set("TABLE", i.get("TableName"));
				// NON_UNIQUE is the inverse flag, so a unique column gives "0".
				split.set("NON_UNIQUE", (isUnique) ? "0" : "1");
				split.set("KEY_NAME", name + "_UNIQUE");
				split.set("COLUMN_NAME", name);
				split.set("NULL", "");
				split.set("INDEX_TYPE", "BTREE");
				split.set("COMMENT", "");
				split.set("INDEX_COMMENT", "");

				v.add(split);
			}

			return v;
		} catch (Exception ex) {
			throw new ClientException(2, ErrorText.of(ex));
		}
	}

	public ODataConnection openMetaData(String url, String caption)
			throws ClientException {
		try {
			return metaDataSource.open(url, caption);
		} catch (RsbException e) {
			throw new ClientException(2, ErrorText.of(e));
		}
	}

	@Override
	public void onError(int code, String message) {
		events.fire((Object) getConnectionId(), code, message);
	}

	@Override
	public void onFatal(int code, String message) {
		events.fire((Object) getConnectionId(), code, message);
		// A fatal error also clears the cache, so later requests reopen their metadata.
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
