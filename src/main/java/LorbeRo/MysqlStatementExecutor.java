/*
 * Abstract base that turns a parsed statement into a result object. execute passes the statement's
 * command to dispatch, which branches on its runtime type. Select, update, insert, delete,
 * native-query and call statements go to abstract run methods that a subclass implements. SHOW
 * statements are answered from abstract metadata queries or from built-in charset, collation and
 * variable tables. SET statements and variable reads use the session or global VariableScope held
 * by the property bag. bind must run before any of this, because the show, variable and function
 * paths read propertyBag. Failures surface as DriverException codes, and code 4 is turned into a
 * syntax-error reply.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.Vector;

abstract class MysqlStatementExecutor {
  protected ConnectionContext connection;
  /**
   * Supplies database names, the current database name used to label result tables, both variable
   * scopes and the input for built-in functions; it stays null until bind.
   */
  protected PropertyBag propertyBag;

  /**
   * A null property bag is rejected, but a null connection is accepted. Each call replaces both
   * fields.
   */
  public void bind(ConnectionContext cnn, PropertyBag properties) throws DriverException {
    if (properties == null)
      throw new DriverException(-1, Messages.get("The property bag cannot be null."));
    connection = cnn;
    propertyBag = properties;
  }

  /**
   * Runs with no parameters. A code-4 DriverException from anywhere under dispatch, such as null
   * SQL text or an unknown SHOW kind, is returned as a syntax-error reply instead of being thrown.
   * Any other DriverException is rethrown with code 2 and the original's text. Other exception
   * types pass through unchanged.
   */
  public Object execute(ParsedStatement statement, int maxRows) throws DriverException {
    String executedSql = statement.getText();
    try {
      return dispatch(statement.command, statement.getText(), null, maxRows);
    } catch (DriverException e) {
      if (e.getCode() == 4)
        return ErrorReply.SYNTAX.create(Messages.format("There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'", new Object[]{
          ProductInfo.NAME, executedSql}));
      throw new DriverException(2, ErrorText.of(e));
    }
  }

  /**
   * Matches the statement name exactly and case-sensitively. The three handlers throw by default,
   * so a subclass must override them to support these statements. Any other name gives an empty
   * UpdateCount. dispatch itself routes SqlUserStatement to emptyResult, not here.
   */
  public Object dispatchUserCommand(String executedSql, SqlUserStatement statement) throws DriverException {
    Object result = null;
    String name = statement.getStatementName();
    if ("CREATE USER".equals(name))
      result = handleCreateUser(executedSql, statement);
    else if ("DROP USER".equals(name))
      result = handleDropUser(executedSql, statement);
    else if ("GRANT".equals(name)) {
      result = handleGrant(executedSql, statement);
    } else {
      result = new UpdateCount();
    }
    return result;
  }

  /**
   * callResult calls this with a null database and the call statement's own text and row limit.
   */
  public abstract Object executeSql(String database, String commandText, int rowLimit) throws DriverException;

  public abstract Object listFields(String tableName, String schema, int metadata) throws DriverException;

  protected abstract Vector queryTables(FilterClause filter, String tableName) throws DriverException;

  protected abstract Vector queryAllTables(FilterClause filter) throws DriverException;

  protected abstract Vector queryColumns(String tableName, FilterClause filter) throws DriverException;

  protected abstract Vector queryIndexes(String tableName, FilterClause filter) throws DriverException;

  protected abstract Vector queryFields(String tableName, FilterClause filter) throws DriverException;

  /**
   * Must return a three-element array: the table name, a ColumnInfo array, then either a RowCursor
   * or a Vector of rows. selectResult casts the elements in that order.
   */
  protected abstract Object[] runSelect(String sql, SelectStatement statement, ArrayList<QueryParam> params, int maxRows) throws DriverException;

  /**
   * Returns the same three-element shape as runSelect. An empty ColumnInfo array signals that
   * there is no result set.
   */
  protected abstract Object[] runQuery(String sql, NativeQueryStatement statement, int maxRows) throws DriverException;

  /**
   * Returns the affected row count, which updateResult wraps in an UpdateCount. runInsert and
   * runDelete below follow the same contract.
   */
  protected abstract int runUpdate(String sql, UpdateStatement statement, ArrayList<QueryParam> params) throws DriverException;

  protected abstract int runInsert(String sql, InsertStatement statement, ArrayList<QueryParam> params) throws DriverException;

  protected abstract int runDelete(String sql, DeleteStatement statement, ArrayList<QueryParam> params) throws DriverException;

  /**
   * Produces one row per configured name under the column Database. Names are trimmed, and null or
   * blank entries are skipped. For example, {" sales ", "", null} gives a single row,
   * Database=sales. A null name array gives an empty Vector.
   */
  protected Vector listDatabases() throws DriverException {
    Vector vals = new Vector();

    String[] dbNames = propertyBag.getDatabaseNames();
    for (int i = 0; dbNames != null && i < dbNames.length; i++) {
      String dbName = dbNames[i];
      if (dbName != null) {
        dbName = dbName.trim();
        if (dbName.length() > 0) {
          Row row = new BasicRow();
          try {
            row.put("Database", dbName);
            vals.add(row);
          } catch (RowException e) {
            throw new DriverException(1, ErrorText.of(e));
          }
        }
      }
    }
    return vals;
  }

  protected abstract Vector listViews(FilterClause filter) throws DriverException;

  protected abstract Vector listProcedures(FilterClause filter) throws DriverException;

  /**
   * Maps each queryTables row to NAME from its TableName, a fixed ENGINE of InnoDB and an empty
   * COMMENT. The filter is passed to queryTables and then checked again here against the source
   * row under TABLE_NAME. Rows that fail that check are dropped after being built.
   */
  protected Vector listSchemaTables(FilterClause filter) throws DriverException {
    Vector tables = queryTables(filter, null);
    Vector vals = new Vector();
    for (int i = 0; i < tables.size(); i++) {
      Row table = (Row) tables.get(i);
      Row row = new BasicRow();
      try {
        row.put("NAME", table.get("TableName"));
        row.put("ENGINE", "InnoDB");
        row.put("COMMENT", "");
        if (FilterHelper.matches(filter, table, "TABLE_NAME"))
          vals.add(row);
      } catch (RowException e) {
        throw new DriverException(2, ErrorText.of(e));
      }
    }
    return vals;
  }

  /**
   * The scope picks session or global variables. Names are filtered first and then looked up, and
   * a name whose value is null is left out.
   */
  protected Vector listVariables(String scope, FilterClause filter) throws DriverException {
    VariableScope vs = selectVariableScope(scope);
    String[] names = vs.getNames();
    Vector filteredNames = new Vector();
    FilterHelper.filterNames(names, filter, filteredNames);
    Vector vals = new Vector();
    for (int i = 0; i < filteredNames.size(); i++) {
      String name = (String) filteredNames.get(i);
      String value = vs.get(name);
      if (value != null) {
        Row row = new BasicRow();
        try {
          row.put("VARIABLE_NAME", name);
          row.put("VALUE", value);
          vals.add(row);
        } catch (RowException e) {
          throw new DriverException(1, ErrorText.of(e));
        }
      }
    }
    return vals;
  }

  /**
   * Builds the statement from queryFields rows, which must carry FIELD, TYPE, KEY and NULL. Example:
   * id INT (PRI, not nullable) and name VARCHAR(20) (nullable) give "CREATE TABLE `t` (\n  `id`
   * INT NOT NULL,\n  `name` VARCHAR(20), \n  PRIMARY KEY(`id`)\n)  DEFAULT CHARSET=utf8".
   */
  protected Row buildCreateTable(String tableName) throws DriverException {
    BasicRow result = new BasicRow();
    // A null filter asks for every column of the table.
    Vector schema = queryFields(tableName, null);

    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE `").append(tableName).append("` (");
    StringBuilder keyColumns = new StringBuilder();

    String NEWLINE = "\n";
    String INDENT = "  ";
    for (int i = 0; i < schema.size(); i++) {
      Row column = (Row) schema.get(i);
      int nMaxLen = 0;
      try {
        String cname = column.get("FIELD");
        String ctype = column.get("TYPE");
        nMaxLen = StringUtils.toInt(column.get("COLUMNSIZE"), 0);

        // Any KEY text containing PRI puts the column into the primary key list.
        boolean pkrec = column.get("KEY").indexOf("PRI") > -1;
        if ((pkrec) && (nMaxLen > 255)) {
          nMaxLen = 255;
        }

        String cattr = "";
        // A missing or unparsable NULL value falls back to false, so the column gets NOT NULL.
        boolean nullable = StringUtils.toBoolean(column.get("NULL"), false);
        if (!nullable) {
          cattr = "NOT NULL";
        }

        String suffix = "";
        // A comma goes before every column definition except the first, so no trailing comma
        // appears.
        if (i > 0) {
          sql.append(",");
        }
        sql.append(NEWLINE).append(INDENT).append("`").append(cname).append("`");
        sql.append(" ").append(ctype);
        if (cattr != "") {
          sql.append(" ").append(cattr);
        }
        if (suffix != "") {
          sql.append(" ").append(suffix);
        }

        // Key columns are gathered in schema order and joined with ", ".
        if ((pkrec)) {
          if (keyColumns.length() > 0) {
            keyColumns.append(", ");
          }
          keyColumns.append("`").append(cname).append("`");
        }
      } catch (RowException e) {
        throw new DriverException(1, ErrorText.of(e));
      }
    }

    // With no key columns, the PRIMARY KEY clause is omitted entirely.
    if (keyColumns.length() > 0) {
      sql.append(", ")
        .append(NEWLINE)
        .append(INDENT)
        .append("PRIMARY KEY(")
        .append(keyColumns.toString())
        .append(")");
    }
    sql.append(NEWLINE).append(")");
    sql.append("  DEFAULT CHARSET=utf8");

    try {
      result.put("TABLE", tableName);
      result.put("CREATE_TABLE", sql.toString());
    } catch (RowException e) {
      throw new DriverException(1, ErrorText.of(e));
    }

    return result;
  }

  /**
   * Default rejection with code 2. Because that code is not 4, execute rethrows it as code 2
   * rather than returning a syntax reply. handleCreateUser and handleDropUser below do the same.
   */
  protected Object handleGrant(String executedSql, SqlUserStatement statement) throws DriverException {
    throw new DriverException(2, Messages.format("The SQL statement '{0}' is not supported.", new Object[]{executedSql}));
  }

  protected Object handleCreateUser(String executedSql, SqlUserStatement statement) throws DriverException {
    throw new DriverException(2, Messages.format("The SQL statement '{0}' is not supported.", new Object[]{executedSql}));
  }

  protected Object handleDropUser(String executedSql, SqlUserStatement statement) throws DriverException {
    throw new DriverException(2, Messages.format("The SQL statement '{0}' is not supported.", new Object[]{executedSql}));
  }

  /**
   * A call to a built-in function is answered by showFunction without calling runSelect. Otherwise
   * the array from runSelect is unpacked. Any cast failure or short array is rethrown as code 2.
   */
  private ResultTable selectResult(String sqlquery, SelectStatement cmd, ArrayList<QueryParam> args, int maxRows) throws DriverException {
    if ((cmd != null) &&
      (cmd.isFunctionCall()) && (BuiltinFunctions.isBuiltin(cmd.functionName))) {
      return showFunction(cmd.functionName);
    }
    Object[] p = runSelect(sqlquery, cmd, args, maxRows);
    try {
      String tableName = (String)p[0];
      ColumnInfo[] schema = (ColumnInfo[])p[1];
      if ((p[2] instanceof RowCursor)) {
        RowCursor cursor = (RowCursor)p[2];
        return new ResultTable(tableName, schema, cursor);
      }
      Vector rslt = (Vector)p[2];
      return new ResultTable(tableName, schema, rslt);
    } catch (Exception e) {
      throw new DriverException(2, ErrorText.of(e));
    }
  }

  /**
   * Null SQL text raises code 4, which execute turns into a syntax-error reply. The UpdateCount
   * carries only the row count, with the other fields zero and empty. insertResult and
   * deleteResult behave the same way.
   */
  private Object updateResult(String sqlquery, UpdateStatement cmd, ArrayList<QueryParam> args) throws DriverException {
    if (sqlquery == null) {
      throw new DriverException(4, Messages.get("The SQL text cannot be null."));
    }
    int rslt = runUpdate(sqlquery, cmd, args);
    return new UpdateCount(rslt, 0, 0, "");
  }

  private Object insertResult(String sqlquery, InsertStatement cmd, ArrayList<QueryParam> args) throws DriverException {
    if (sqlquery == null) {
      throw new DriverException(4, Messages.get("The SQL text cannot be null."));
    }
    int rslt = runInsert(sqlquery, cmd, args);
    return new UpdateCount(rslt, 0, 0, "");
  }

  private Object deleteResult(String sqlquery, DeleteStatement cmd, ArrayList<QueryParam> args) throws DriverException {
    if (sqlquery == null) {
      throw new DriverException(4, Messages.get("The SQL text cannot be null."));
    }
    int rslt = runDelete(sqlquery, cmd, args);
    return new UpdateCount(rslt, 0, 0, "");
  }

  /**
   * Each numeric kind maps to one show method. Any other kind throws code 4, so through execute it
   * becomes a syntax-error reply.
   */
  private ResultTable dispatchInfoSchema(ShowStatement stmt, String sql) throws DriverException {
    ResultTable ds;
    switch (stmt.getKind()) {
      case 2:
        ds = showCharsets(stmt.filter);
        break;
      case 3:
        ds = showCollations(stmt.filter);
        break;
      case 4:
        ds = showFields(stmt.getModifier(), stmt.objectName, stmt.filter);
        break;
      case 8:
        ds = showCreateTable(stmt.objectName);
        break;
      case 10:
        ds = showDatabases();
        break;
      case 15:
        ds = showProcedures(stmt.filter);
        break;
      case 17:
        ds = showIndexes(stmt.objectName, stmt.filter);
        break;
      case 25:
        ds = showViews(stmt.filter);
        break;
      case 32:
        ds = showSchemaTables(stmt.getFromName(), stmt.getModifier(), stmt.filter);
        break;
      case 33:
        ds = showTableList(stmt.getFromName(), stmt.getModifier(), stmt.filter);
        break;
      case 34:
        ds = showColumns(stmt.objectName, stmt.filter);
        break;
      case 35:
        ds = showVariables(stmt.getModifier(), stmt.filter);
        break;
      default:
        throw new DriverException(4, Messages.format("The SQL statement '{0}' is not supported.", new Object[]{sql}));
    }

    return ds;
  }

  /**
   * A query whose schema has no columns is reported as an empty UpdateCount rather than a table.
   */
  private Object queryResult(NativeQueryStatement cmd, int maxRows) throws DriverException {
    String sqlQuery = cmd.getSql();
    Object[] p = runQuery(sqlQuery, cmd, maxRows);
    try {
      String tableName = (String)p[0];
      ColumnInfo[] schema = (ColumnInfo[])p[1];
      if (schema.length == 0) {
        return new UpdateCount();
      }
      Vector rslt = (Vector)p[2];
      return new ResultTable(tableName, schema, rslt);
    } catch (Exception e) {
      throw new DriverException(2, ErrorText.of(e));
    }
  }

  /**
   * Every exception, including a DriverException from executeSql, is rethrown as code 2.
   */
  private Object callResult(CallStatement cmd, int maxRows) throws DriverException {
    try {
      return executeSql(null, cmd.commandText, cmd.rowLimit);
    } catch (Exception e) {
      throw new DriverException(2, ErrorText.of(e));
    }
  }

  /**
   * Assignments are applied in order. If a later one throws, the earlier ones stay applied and the
   * method returns no UpdateCount.
   */
  private Object applySetVariables(SetStatement cmdUpdateVars) throws DriverException {
    for (int i = 0; i < cmdUpdateVars.getCount(); i++) {
      String scope = cmdUpdateVars.getScope(i);
      String key = cmdUpdateVars.getName(i);
      String value = cmdUpdateVars.getValue(i);
      VariableScope vs = selectVariableScope(scope);

      // The @ scope branch sets the key without checking whether it already exists.
      if (scope == "@") {
        vs.set(key, value);
      } else if (key.equalsIgnoreCase("NAMES")) {
        // The value is split on dots. "utf8.utf8_bin" gives the character set utf8, "utf8" alone
        // gives utf8, and three or more parts leave the character set empty. Only the character
        // set is written, to all three charset variables.
        String[] p = value.split("\\.");
        String characterSet = "";
        String collationType = "";
        if (p.length == 1) {
          characterSet = p[0];
        } else if (p.length == 2) {
          characterSet = p[0];
          collationType = p[1];
        }
        vs.set(VariableScope.CHARSET_CLIENT, characterSet);
        vs.set(VariableScope.CHARSET_RESULTS, characterSet);
        vs.set(VariableScope.CHARSET_CONNECTION, characterSet);
      } else if (key.equalsIgnoreCase("CHARACTER SET")) {
        String characterSet = value;
        vs.set(VariableScope.CHARSET_CLIENT, characterSet);
        vs.set(VariableScope.CHARSET_RESULTS, characterSet);
        vs.set(VariableScope.CHARSET_CONNECTION, "utf8");
      } else if (key.equalsIgnoreCase("TRANSACTION")) {
        // transaction settings are accepted and ignored
      } else {
        // Outside the @ scope, only names the scope already contains can be set. Any other name
        // raises code 2.
        if (!vs.contains(key)) {
          throw new DriverException(2, Messages.format("The variable '{0}' cannot be found.", new Object[]{key}));
        }
        vs.set(key, value);
      }
    }
    return new UpdateCount();
  }

  /**
   * The result has one column named after the variable. If the value is absent, the table has that
   * schema and no rows.
   */
  private ResultTable showVariable(String scope, String key) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.singleColumn(key);
    VariableScope vs = selectVariableScope(scope);
    String value = vs.get(key);
    if (value != null) {
      Row vals = new BasicRow();
      try {
        vals.put(key, value);
      } catch (RowException e) {
        throw new DriverException(1, ErrorText.of(e));
      }
      return new ResultTable("", schema, vals);
    }

    return new ResultTable("", schema);
  }

  /**
   * The value is computed from the property bag. A null key raises code 3, and a null value yields
   * a table with no rows.
   */
  private ResultTable showFunction(String key) throws DriverException {
    String value;
    if (key == null) {
      throw new DriverException(3, Messages.get("The function name cannot be null."));
    }
    ColumnInfo[] schema = SchemaColumns.singleColumn(key);

    value = BuiltinFunctions.evaluate(key, propertyBag);

    if (value != null) {
      Row vals = new BasicRow();
      try {
        vals.put(key, value);
      } catch (RowException e) {
        throw new DriverException(1, ErrorText.of(e));
      }
      return new ResultTable("", schema, vals);
    }

    return new ResultTable("", schema);
  }

  /**
   * Charset names from CharsetInfo.ALL are filtered, then each is looked up again by name. Numeric
   * fields are turned into strings by concatenation with "".
   */
  private ResultTable showCharsets(FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.CHARSETS;
    String[] names = new String[CharsetInfo.ALL.length];
    for (int i = 0; i < CharsetInfo.ALL.length; i++) {
      names[i] = CharsetInfo.ALL[i].getCharset();
    }
    Vector filteredNames = new Vector();
    FilterHelper.filterNames(names, filter, filteredNames);

    Vector vals = new Vector();
    for (int i = 0; i < filteredNames.size(); i++) {
      CharsetInfo cset = CharsetInfo.byCharset((String)filteredNames.get(i));
      if (cset != null) {
        Row row = new BasicRow();
        try {
          row.put("CHARSET", cset.getCharset());
          row.put("DESCRIPTION", cset.getDescription());
          row.put("DEFAULT_COLLATION", "" + cset.getCollation());
          row.put("MAXLEN", "" + cset.getMaxLength());
          vals.add(row);
        } catch (RowException e) {
          throw new DriverException(1, ErrorText.of(e));
        }
      }
    }
    return new ResultTable("INFORMATION_SCHEMA", schema, vals);
  }

  /**
   * Works the same way keyed by collation name. The boolean fields are written as Yes or No.
   */
  private ResultTable showCollations(FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.COLLATIONS;
    String[] names = new String[CharsetInfo.ALL.length];
    for (int i = 0; i < CharsetInfo.ALL.length; i++) {
      names[i] = CharsetInfo.ALL[i].getCollation();
    }
    Vector filteredNames = new Vector();
    FilterHelper.filterNames(names, filter, filteredNames);

    Vector vals = new Vector();
    for (int i = 0; i < filteredNames.size(); i++) {
      CharsetInfo col = CharsetInfo.byCollation((String)filteredNames.get(i));
      if (col != null) {
        Row row = new BasicRow();
        try {
          row.put("COLLATION", col.getCollation());
          row.put("CHARSET", col.getCharset());
          row.put("ID", "" + col.getId());
          row.put("DEFAULT", col.isDefault() ? "Yes" : "No");
          row.put("COMPILED", col.isCompiled() ? "Yes" : "No");
          row.put("SORTLEN", "" + col.getSortLength());
          vals.add(row);
        } catch (RowException e) {
          throw new DriverException(1, ErrorText.of(e));
        }
      }
    }
    return new ResultTable("INFORMATION_SCHEMA", schema, vals);
  }

  private ResultTable showFields(String modifier, String tableName, FilterClause filter) throws DriverException {
    // FULL is matched case-insensitively, and a null modifier selects the non-full column set.
    ColumnInfo[] schema = SchemaColumns.columns((modifier == null ? false : modifier.equalsIgnoreCase("FULL")));

    // Rows come from queryFields for the named object, not from queryTables.
    Vector vals = queryFields(tableName, filter);

    return new ResultTable(propertyBag.getDatabaseName(), schema, vals);
  }

  private ResultTable showIndexes(String tableName, FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.TABLE_DETAILS;
    Vector vals = queryIndexes(tableName, filter);
    return new ResultTable(propertyBag.getDatabaseName(), schema, vals);
  }

  private ResultTable showColumns(String tableName, FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.TABLE_DETAILS;
    Vector vals = queryColumns(tableName, filter);
    return new ResultTable(propertyBag.getDatabaseName(), schema, vals);
  }

  private ResultTable showViews(FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.VIEWS;
    Vector vals = listViews(filter);
    return new ResultTable(propertyBag.getDatabaseName(), schema, vals);
  }

  private ResultTable showProcedures(FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.PROCEDURES;
    Vector vals = listProcedures(filter);
    return new ResultTable(propertyBag.getDatabaseName(), schema, vals);
  }

  /**
   * The schema is one column labelled Database, filled from listDatabases.
   */
  private ResultTable showDatabases() throws DriverException {
    ColumnInfo[] dbSchema = SchemaColumns.named("Database", "Database", "Database");
    Vector vals = listDatabases();
    return new ResultTable("INFORMATION_SCHEMA", dbSchema, vals);
  }

  private ResultTable showCreateTable(String tableName) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.CREATE_TABLE;
    Row vals = buildCreateTable(tableName);
    return new ResultTable(propertyBag.getDatabaseName(), schema, vals);
  }

  private ResultTable showTableList(String dbName, String modifier, FilterClause filter) throws DriverException {
    // The column header is derived from the current database name, so a database named shop gives
    // Tables_in_shop.
    String tableSchemaName = "Tables_in_" + propertyBag.getDatabaseName();
    ColumnInfo[] schema = SchemaColumns.tableList((modifier == null ? false : modifier.equalsIgnoreCase("FULL")), "TableName", tableSchemaName, tableSchemaName);
    Vector vals = queryTables(filter, null);

    // Rows from queryAllTables are appended after the queryTables rows, without merging.
    Vector views = queryAllTables(filter);
    if ((views != null) && (views.size() > 0)) {
      vals.addAll(views);
    }
    return new ResultTable("INFORMATION_SCHEMA", schema, vals);
  }

  private ResultTable showSchemaTables(String dbName, String modifier, FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.TABLE_STATUS;
    Vector vals = listSchemaTables(filter);
    return new ResultTable("INFORMATION_SCHEMA", schema, vals);
  }

  private ResultTable showVariables(String modifier, FilterClause filter) throws DriverException {
    ColumnInfo[] schema = SchemaColumns.VARIABLES;
    Vector vals = listVariables(modifier, filter);
    return new ResultTable("INFORMATION_SCHEMA", schema, vals);
  }

  /**
   * Types are tested in this order and the first match wins. Any unrecognised command, including
   * null, gives an empty UpdateCount. SqlUserStatement goes to emptyResult, which a subclass can
   * override.
   */
  Object dispatch(BaseToken cmd, String executedSql, ArrayList<QueryParam> args, int maxRows) throws DriverException {
    Object result = null;
    if ((cmd instanceof SelectStatement)) {
      result = selectResult(executedSql, (SelectStatement)cmd, args, maxRows);
    } else if ((cmd instanceof UpdateStatement)) {
      result = updateResult(executedSql, (UpdateStatement)cmd, args);
    } else if ((cmd instanceof InsertStatement)) {
      result = insertResult(executedSql, (InsertStatement)cmd, args);
    } else if ((cmd instanceof DeleteStatement)) {
      result = deleteResult(executedSql, (DeleteStatement)cmd, args);
    } else if ((cmd instanceof ShowStatement)) {
      result = dispatchInfoSchema((ShowStatement)cmd, executedSql);
    } else if ((cmd instanceof SetStatement)) {
      result = applySetVariables((SetStatement)cmd);
    } else if ((cmd instanceof ShowVariableStatement)) {
      ShowVariableStatement variable = (ShowVariableStatement)cmd;
      result = showVariable(variable.getScope(), variable.getName());
    } else if ((cmd instanceof SqlUserStatement)) {
      result = emptyResult((SqlUserStatement)cmd);
    } else if ((cmd instanceof NativeQueryStatement)) {
      result = queryResult((NativeQueryStatement)cmd, maxRows);
    } else if ((cmd instanceof CallStatement)) {
      result = callResult((CallStatement)cmd, maxRows);
    } else {
      result = new UpdateCount();
    }
    return result;
  }

  /**
   * A null scope always resolves to the session variables. The global scope is used only if the
   * session scope itself is null. A missing key raises code 1.
   */
  protected String getVariable(String key) throws DriverException {
    VariableScope vs = selectVariableScope(null);
    if (vs == null) {
      vs = selectVariableScope("GLOBAL");
    }
    if ((vs != null) && (vs.contains(key))) {
      return vs.get(key);
    }
    throw new DriverException(1, Messages.format("The variable '{0}' cannot be found.", new Object[]{key}));
  }

  protected Object emptyResult(SqlUserStatement stmt) {
    return new UpdateCount();
  }

  /**
   * Only GLOBAL, in any letter case, selects the global variables. Null, @ and any other scope get
   * the session variables.
   */
  private VariableScope selectVariableScope(String scope) {
    VariableScope vs = propertyBag.getSessionVariables();
    if ((scope != null) && (scope.equalsIgnoreCase("GLOBAL"))) {
      vs = propertyBag.getGlobalVariables();
    }
    return vs;
  }
}
