/*
 * Answers JDBC metadata calls for a driver whose queries all go to the internal connection behind
 * a BaseConnection. Each list call hands rows() a RowSource lambda that fetches Item rows from
 * conn(), filters them by name with NameUtil.matches and adds the JDBC column names. rows() then
 * runs the lambda, makes one string column for each distinct name the rows give and returns them
 * as a result set, so any failure inside reaches the caller as what BaseConnection.wrap returns.
 * No list call reads its catalog or schema arguments. Capability, limit and naming calls return
 * fixed answers.
 */
package LorbeRo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DatabaseMetaData of a BaseConnection. Tables, columns, keys, procedures, schemas and catalogs
 * come from the internal connection; the other lists, table types aside, are empty. Product names
 * and versions come from the driver's subclass.
 */
public abstract class BaseDatabaseMetaData implements DatabaseMetaData {
	/**
	 * The JDBC connection being described; getConnection returns it, and conn() reaches its
	 * internal connection for every row query below.
	 */
	protected final BaseConnection connection;

	/**
	 * Subclasses pass the connection whose internal connection every query in this class goes
	 * through.
	 */
	protected BaseDatabaseMetaData(BaseConnection connection) {
		this.connection = connection;
	}

	/**
	 * Builds the rows lazily, so that rows() can run it inside its own try block and wrap whatever
	 * it throws.
	 */
	interface RowSource {
		List<Item> get() throws Exception;
	}

	/**
	 * Looked up on each call rather than kept in a field, so each query uses whatever internal
	 * connection BaseConnection returns at that moment.
	 */
	ODataConnection conn() {
		return connection.getInternalConnection();
	}

	/** The rows as a result set over the connection; its columns are the names the rows give values for. */
	ResultSet rows(RowSource source) throws SQLException {
		// Any exception from the source, from building the column rows or from creating the result
		// set is caught below and rethrown as what BaseConnection.wrap returns.
		try {
			List<Item> rows = source.get();
			List<String> names = new ArrayList<String>();
			List<Item> columns = new ArrayList<Item>();
			// Names are gathered across all rows in first-seen order, so a name that only a later
			// row carries still becomes a column: rows {A, B} and {B, C} give the columns A, B, C.
			for (Item row : rows) {
				for (String name : row.getNames()) {
					if (names.contains(name)) continue;
					names.add(name);
					// names.size() is read after the add, so positions start at 1: A gets 1, B
					// gets 2, C gets 3; every column is given the type "string".
					columns.add(ColumnInfo2.buildColumnRow("", name, names.size(), "string", false, true));
				}
			}
			return StatementFactory.createResultSet(rows, columns, conn());
		} catch (Exception e) {
			throw BaseConnection.wrap(e);
		}
	}

	/** The connection takes a table pattern as one table's name; "%" (all tables) is no pattern. */
	static String tablePattern(String pattern) {
		return "%".equals(pattern) ? null : pattern;
	}

	public boolean allProceduresAreCallable() throws SQLException {
		return false;
	}

	public boolean allTablesAreSelectable() throws SQLException {
		return true;
	}

	public String getURL() throws SQLException {
		return "jdbc:odata:" + connection.getInternalConnection().getConnectionString(false);
	}

	public String getUserName() throws SQLException {
		return connection.getInternalConnection().getProperty("user");
	}

	public boolean isReadOnly() throws SQLException {
		return StringUtils.parseBoolean(connection.getInternalConnection().getProperty("readonly"), false);
	}

	public boolean nullsAreSortedHigh() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedLow() throws SQLException {
		return true;
	}

	public boolean nullsAreSortedAtStart() throws SQLException {
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException {
		return false;
	}

	public String getDriverName() throws SQLException {
		return "OData JDBC Driver";
	}

	public boolean usesLocalFiles() throws SQLException {
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return true;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return true;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return false;
	}

	public String getIdentifierQuoteString() throws SQLException {
		return "\"";
	}

	public String getSQLKeywords() throws SQLException {
		return "";
	}

	public String getNumericFunctions() throws SQLException {
		// Function lists are comma-separated names, as JDBC expects; an empty string lists none.
		return "ABS,CEILING,FLOOR,ROUND,TAN";
	}

	public String getStringFunctions() throws SQLException {
		return "CONCAT,LEFT,LENGTH,LOWER,RIGHT,SUBSTRING,UPPER";
	}

	public String getSystemFunctions() throws SQLException {
		return "";
	}

	public String getTimeDateFunctions() throws SQLException {
		return "CURRENT_DATE,CURRENT_TIMESTAMP";
	}

	public String getSearchStringEscape() throws SQLException {
		return "\\";
	}

	public String getExtraNameCharacters() throws SQLException {
		return "";
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return false;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return false;
	}

	public boolean supportsColumnAliasing() throws SQLException {
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException {
		return true;
	}

	public boolean supportsConvert() throws SQLException {
		return false;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return true;
	}

	public boolean supportsOrderByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupBy() throws SQLException {
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException {
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return false;
	}

	public boolean supportsLikeEscapeClause() throws SQLException {
		return true;
	}

	public boolean supportsMultipleResultSets() throws SQLException {
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException {
		return false;
	}

	public boolean supportsNonNullableColumns() throws SQLException {
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return true;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException {
		return true;
	}

	public boolean supportsFullOuterJoins() throws SQLException {
		return false;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException {
		return true;
	}

	public String getSchemaTerm() throws SQLException {
		return "schema";
	}

	public String getProcedureTerm() throws SQLException {
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException {
		return "catalog";
	}

	public boolean isCatalogAtStart() throws SQLException {
		return false;
	}

	public String getCatalogSeparator() throws SQLException {
		return ".";
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException {
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException {
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException {
		return false;
	}

	public boolean supportsStoredProcedures() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInExists() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInIns() throws SQLException {
		return true;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return false;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return true;
	}

	public boolean supportsUnion() throws SQLException {
		return true;
	}

	public boolean supportsUnionAll() throws SQLException {
		return true;
	}

	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return false;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return false;
	}

	/**
	 * Every maximum from here to getMaxUserNameLength is 0, which JDBC reads as no limit or an
	 * unknown one.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException {
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException {
		return 0;
	}

	public int getMaxConnections() throws SQLException {
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException {
		return 0;
	}

	public int getMaxIndexLength() throws SQLException {
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException {
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException {
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException {
		return 0;
	}

	public int getMaxRowSize() throws SQLException {
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return false;
	}

	public int getMaxStatementLength() throws SQLException {
		return 0;
	}

	public int getMaxStatements() throws SQLException {
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException {
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException {
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException {
		return 0;
	}

	public int getDefaultTransactionIsolation() throws SQLException {
		// TRANSACTION_NONE agrees with supportsTransactions returning false and with
		// supportsTransactionIsolationLevel accepting only this level.
		return Connection.TRANSACTION_NONE;
	}

	public boolean supportsTransactions() throws SQLException {
		return false;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return level == Connection.TRANSACTION_NONE;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return false;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return false;
	}

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		return rows(() -> {
			List<Item> rows = new ArrayList<Item>();
			// Every procedure is listed through listProcedures(null) and then filtered here by
			// ProcedureName against procedureNamePattern alone.
			for (Item p : conn().listProcedures(null)) {
				if (!NameUtil.matches(p.getValue("ProcedureName"), procedureNamePattern)) continue;
				// The JDBC names are set on the listed row itself, so rows() also turns the row's
				// own names, such as ProcedureName, into extra columns beside them.
				p.setValue("PROCEDURE_CAT", p.getValue("CatalogName"));
				p.setValue("PROCEDURE_SCHEM", p.getValue("SchemaName"));
				p.setValue("PROCEDURE_NAME", p.getValue("ProcedureName"));
				// PROCEDURE_TYPE is always the interface constant procedureReturnsResult, written
				// as decimal text like every value here.
				p.setValue("PROCEDURE_TYPE", "" + procedureReturnsResult);
				rows.add(p);
			}
			return rows;
		});
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		return rows(() -> {
			List<Item> rows = new ArrayList<Item>();
			// Procedures are listed again and, for each one whose name matches, the connection is
			// asked for its parameters: one call per matching procedure.
			for (Item p : conn().listProcedures(null)) {
				if (!NameUtil.matches(p.getValue("ProcedureName"), procedureNamePattern)) continue;
				for (Item c : conn().getProcedureParameters(p.getValue("ProcedureName"))) {
					// Parameters are filtered by ParameterName against columnNamePattern; the JDBC
					// names are then set on the parameter row itself.
					if (!NameUtil.matches(c.getValue("ParameterName"), columnNamePattern)) continue;
					c.setValue("PROCEDURE_NAME", c.getValue("ProcedureName"));
					c.setValue("COLUMN_NAME", c.getValue("ParameterName"));
					// COLUMN_TYPE is procedureColumnIn for every parameter; none of the row's own
					// fields is read to choose it.
					c.setValue("COLUMN_TYPE", "" + procedureColumnIn);
					c.setValue("DATA_TYPE", "" + ColumnInfo2.getSqlTypeCode(c.getValue("DataType")));
					c.setValue("TYPE_NAME", c.getValue("DataType"));
					// One is added to Ordinal, so "0" gives ORDINAL_POSITION "1"; a missing or
					// non-numeric Ordinal makes parseInt throw, and rows() wraps that exception.
					c.setValue("ORDINAL_POSITION", "" + (Integer.parseInt(c.getValue("Ordinal")) + 1));
					rows.add(c);
				}
			}
			return rows;
		});
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		return rows(() -> {
			List<Item> rows = new ArrayList<Item>();
			// With types null both tables and views are listed, tables first; otherwise only exact
			// entries "TABLE" and "VIEW" count, so {"VIEW"} gives views alone and an empty array
			// gives no rows.
			if (types == null || Arrays.asList(types).contains("TABLE")) rows.addAll(conn().getTables(TableType.ST_TABLE, tablePattern(tableNamePattern)));
			if (types == null || Arrays.asList(types).contains("VIEW")) rows.addAll(conn().getTables(TableType.ST_VIEW, tablePattern(tableNamePattern)));
			return rows;
		});
	}

	/** A row per distinct first value of the tables; names are pairs: the row's name, the table row's name. */
	List<Item> tableValues(String... names) throws Exception {
		// names must come in pairs, or the read of names[i + 1] runs past the array; names[1], the
		// table row's name in the first pair, is the key that makes a row distinct.
		List<Item> rows = new ArrayList<Item>();
		List<String> seen = new ArrayList<String>();
		// Only ST_TABLE entries are scanned, with a null pattern, so views add no schema or
		// catalog rows.
		for (Item table : conn().getTables(TableType.ST_TABLE, null)) {
			// A table whose key was already seen is skipped, so the other values come from the
			// first table with that key; seen is a list, so each check scans every key kept so
			// far.
			if (seen.contains(table.getValue(names[1]))) continue;
			seen.add(table.getValue(names[1]));
			Item row = RowFactory.newRow();
			// Each pair copies one value: names[i + 1] is read from the table row and written
			// under names[i] to the new row.
			for (int i = 0; i < names.length; i += 2) row.setValue(names[i], table.getValue(names[i + 1]));
			rows.add(row);
		}
		return rows;
	}

	public ResultSet getSchemas() throws SQLException {
		// For tables in schemas S1, S1 and S2 this gives two rows, S1 and S2, each with
		// TABLE_CATALOG taken from the TABLE_CAT of the first table in that schema.
		return rows(() -> tableValues("TABLE_SCHEM", "TABLE_SCHEM", "TABLE_CATALOG", "TABLE_CAT"));
	}

	public ResultSet getCatalogs() throws SQLException {
		// One row per distinct TABLE_CAT among the tables, carrying only that column.
		return rows(() -> tableValues("TABLE_CAT", "TABLE_CAT"));
	}

	public ResultSet getTableTypes() throws SQLException {
		return rows(() -> {
			List<Item> rows = new ArrayList<Item>();
			// The two types listed are the two names getTables looks for in its types array.
			for (String type : new String[] {"TABLE", "VIEW"}) {
				Item row = RowFactory.newRow();
				row.setValue("TABLE_TYPE", type);
				rows.add(row);
			}
			return rows;
		});
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return rows(() -> {
			List<Item> rows = new ArrayList<Item>();
			// Only tables are scanned for columns, not views; the table pattern goes through
			// tablePattern and each column is kept only if its name matches columnNamePattern.
			for (Item table : conn().getTables(TableType.ST_TABLE, tablePattern(tableNamePattern))) {
				// Each table's columns are fetched with a separate call to the connection, by the
				// name ColumnInfo2.getTableName gives for that table.
				for (Item column : conn().getColumns(ColumnInfo2.getTableName(table), SchemaReader.SchemaType.ADO_NET_SCHEMA)) {
					if (NameUtil.matches(ColumnInfo2.getColumnName(column), columnNamePattern)) rows.add(column);
				}
			}
			return rows;
		});
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		// An empty list passes through rows() and so yields a result set with neither rows nor
		// columns; the other calls below that return an empty list do the same.
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return rows(() -> {
			List<Item> rows = new ArrayList<Item>();
			// The table argument goes to the connection as given, without the tablePattern mapping
			// that getTables and getColumns apply.
			for (Item column : conn().getColumns(table, SchemaReader.SchemaType.ADO_NET_SCHEMA)) {
				if (!ColumnInfo2.isKey(column)) continue;
				// A new row is filled from the column, so KEY_SEQ and PK_NAME are set on it and
				// not on the column row.
				Item key = RowFactory.newRow();
				key.copyFrom(column);
				// KEY_SEQ numbers key columns in the order the connection lists them: if the
				// second and fifth columns are keys they get 1 and 2; for table Orders PK_NAME is
				// "PK_Orders".
				key.setValue("KEY_SEQ", "" + (rows.size() + 1));
				key.setValue("PK_NAME", "PK_" + table);
				rows.add(key);
			}
			return rows;
		});
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return rows(() -> {
			// The connection's key reference rows are returned as they are, with no JDBC names
			// added.
			return conn().getKeyReferences(table, SchemaReader.SchemaType.ADO_NET_SCHEMA);
		});
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getTypeInfo() throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	/**
	 * Every result set type, concurrency and holdability is reported as supported, while
	 * getResultSetHoldability names CLOSE_CURSORS_AT_COMMIT.
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
		return true;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return true;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException {
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException {
		return false;
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	/**
	 * Returns the connection given to the constructor, the same one whose internal connection
	 * answers every query here.
	 */
	public Connection getConnection() throws SQLException {
		return connection;
	}

	public boolean supportsSavepoints() throws SQLException {
		return false;
	}

	public boolean supportsNamedParameters() throws SQLException {
		return false;
	}

	public boolean supportsMultipleOpenResults() throws SQLException {
		return false;
	}

	public boolean supportsGetGeneratedKeys() throws SQLException {
		return true;
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return true;
	}

	public int getResultSetHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	/**
	 * Database version numbers are fixed at 0 and are not read from the connection.
	 */
	public int getDatabaseMajorVersion() throws SQLException {
		return 0;
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return 0;
	}

	public int getJDBCMajorVersion() throws SQLException {
		return 4;
	}

	public int getJDBCMinorVersion() throws SQLException {
		return 1;
	}

	public int getSQLStateType() throws SQLException {
		// sqlStateSQL is the interface constant for SQL-standard SQLSTATE codes.
		return sqlStateSQL;
	}

	public boolean locatorsUpdateCopy() throws SQLException {
		return false;
	}

	public boolean supportsStatementPooling() throws SQLException {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return false;
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		return rows(() -> new ArrayList<Item>());
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; any type it is not an instance of gets a
		// SQLException, in line with isWrapperFor.
		if (iface.isInstance(this)) return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
