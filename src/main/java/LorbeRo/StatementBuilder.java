/*
 * Builds, prepares and reuses parameterised INSERT, UPDATE, DELETE and SELECT statements against
 * the cache table, using a ResultSet's columns as the template. Each xxxStatement call builds and
 * prepares its SQL on first use from the ResultSet it is given, and records which column indexes
 * feed the "?" placeholders. Every later call only clears parameters and collects the current row
 * through bindRow into the shared values list. SQL and column indexes are fixed by the first
 * ResultSet, so later ones must have the same layout. closeStatements closes and drops all four,
 * so the next call rebuilds them.
 */
package LorbeRo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class StatementBuilder
{
  private String insertSql;
  private String updateSql;
  private String deleteSql;
  private String selectSql;
  private PreparedStatement insertStmt;
  private PreparedStatement updateStmt;
  private PreparedStatement deleteStmt;
  private PreparedStatement selectStmt;
  private List<Integer> insertCols;
  private List<Integer> updateCols;
  private List<Integer> deleteCols;
  private List<Integer> selectCols;
  /**
   * Parameters of the most recent bind, in placeholder order. getValues returns this same list,
   * which the next bind of any statement clears.
   */
  private List<SqlParam> values;
  private TableCache cache;
  private CacheConnection connection;
  /**
   * One-element array so that buildUpdateSql can report back that the update became a SELECT.
   * isSelectOnly is only meaningful after updateStatement has built its SQL.
   */
  private boolean[] selectOnlyFlag;
  /**
   * Names of columns already warned about truncation; the stored value is the length that
   * triggered the warning.
   */
  private Hashtable<String, Integer> warnedColumns = new Hashtable();

  public StatementBuilder(TableCache cache) {
    this.cache = cache;
    connection = cache.getConnection();
    values = new ArrayList();
    selectOnlyFlag = new boolean[1];
  }

  public void closeStatements() throws Exception {
    if (insertStmt != null)
      insertStmt.close();
    if (updateStmt != null)
      updateStmt.close();
    if (deleteStmt != null)
      deleteStmt.close();
    if (selectStmt != null)
      selectStmt.close();
    // Nulling the fields makes the next xxxStatement call rebuild and re-prepare its SQL.
    insertStmt = null;
    updateStmt = null;
    deleteStmt = null;
    selectStmt = null;
  }

  public boolean isSelectOnly() {
    return selectOnlyFlag[0];
  }

  /**
   * Reads each listed column of the current row and records its SQL type and value, so the list
   * lines up with the statement's placeholders.
   */
  private void bindRow(ResultSet rs, List<Integer> cols) throws Exception {
    values.clear();
    for (int i = 0; i < cols.size(); i++)
    {
      int columnIndex = cols.get(i).intValue();
      int sqlType = ResultSetHelper.getColumnType(rs, columnIndex);
      Object value = ResultSetHelper.getValue(rs, columnIndex);
      // Only VARCHAR values are size-checked. With truncation on,
      // an oversize value is cut to the column size and warned about once per column. With it off,
      // every oversize value is logged and bound unchanged.
      if (sqlType == Types.VARCHAR)
        if ((value != null) && (connection.getSettings().checksColumnSize())) {
          int colSize = ResultSetHelper.getColumnSize(rs, columnIndex);
          if (value.toString().length() > colSize)
          {
            if (cache.getOptions().isTruncateEnabled()) {
              String key = ResultSetHelper.getColumnName(rs, columnIndex);
              if (!warnedColumns.containsKey(key)) {
                cache.logMessage("Warning: The size of data for the column '" + key + "' " + "with size '" + value.toString().length() + "' " + "is too large for this column and will be truncated.'", 3);

                warnedColumns.put(key, Integer.valueOf(value.toString().length()));
              }
              // With a column size of 10, a 14-character value keeps its first 10 characters.
              value = value.toString().substring(0, colSize);
            } else {
              cache.logMessage("Warning: The size of data for the column '" + ResultSetHelper.getColumnName(rs, columnIndex) + "' with size '" + value.toString().length() + "' is too large for this column and may be truncated.'", 3);
            }
          }
        }
      values.add(new SqlParam(sqlType, value));
    }
  }

  public String getInsertSql() {
    return insertSql;
  }

  public String getUpdateSql() {
    return updateSql;
  }

  public String getDeleteSql() {
    return deleteSql;
  }

  public String getSelectSql() {
    return selectSql;
  }

  public PreparedStatement insertStatement(ResultSet rs) throws Exception {
    if (insertStmt == null) {
      insertCols = new ArrayList();
      insertSql = buildInsertSql(rs, insertCols);
      insertStmt = connection.prepareStatement(insertSql, true);
    }
    // Values are only collected into getValues's list; no parameter is set on the statement here.
    insertStmt.clearParameters();
    bindRow(rs, insertCols);
    return insertStmt;
  }

  public PreparedStatement updateStatement(ResultSet rs) throws Exception {
    if (updateStmt == null) {
      updateCols = new ArrayList();
      updateSql = buildUpdateSql(rs, updateCols, selectOnlyFlag);
      updateStmt = connection.prepareStatement(updateSql, true);
    }
    updateStmt.clearParameters();
    bindRow(rs, updateCols);
    return updateStmt;
  }

  public PreparedStatement deleteStatement(ResultSet rs) throws Exception {
    if (deleteStmt == null) {
      deleteCols = new ArrayList();
      deleteSql = buildDeleteSql(rs, deleteCols);
      deleteStmt = connection.prepareStatement(deleteSql, true);
    }
    deleteStmt.clearParameters();
    bindRow(rs, deleteCols);
    return deleteStmt;
  }

  public PreparedStatement selectStatement(ResultSet rs) throws Exception {
    if (selectStmt == null) {
      selectCols = new ArrayList();
      selectSql = buildSelectSql(rs, selectCols);
      // Without key columns selectSql is null and the method returns null. The build is retried on
      // every call because selectStmt stays null.
      if (selectSql != null) {
        selectStmt = connection.prepareStatement(selectSql, true);
      }
    }
    if (selectStmt != null) {
      selectStmt.clearParameters();
      bindRow(rs, selectCols);
    }
    return selectStmt;
  }

  public List<SqlParam> getValues() {
    return values;
  }

  private String buildSelectSql(ResultSet rs, List<Integer> outCols) throws Exception
  {
    int columnCount = ResultSetHelper.getColumnCount(rs);
    // Matches on key columns only, giving "SELECT * FROM t WHERE k1=? AND k2=?" (quotes omitted),
    // with outCols listing the keys in column order.
    for (int i = 1; i <= columnCount; i++) {
      if (ResultSetHelper.isKeyColumn(cache, rs, i))
        outCols.add(Integer.valueOf(i));
    }
    if (outCols.size() <= 0) {
      return null;
    }
    StringBuffer sql = new StringBuffer();
    connection.refresh();
    sql.append("SELECT * FROM ").append(connection.quoteIdentifier(cache.getTableName())).append(" WHERE ");

    for (int i = 0; i < outCols.size(); i++) {
      if (i > 0) {
        sql.append(" AND ");
      }
      String name = ResultSetHelper.getColumnName(rs, outCols.get(i).intValue());
      sql.append(connection.quoteIdentifier(name)).append("=").append("?");
    }
    return sql.toString();
  }

  /**
   * Non-key columns go into SET and key columns into WHERE, and outCols lists the SET columns
   * first, then the keys, to match placeholder order. For columns id (key), name and qty this
   * gives "UPDATE t SET name = ?, qty = ? WHERE id = ?" (quotes omitted), with outCols [2, 3, 1].
   */
  private String buildUpdateSql(ResultSet rs, List<Integer> outCols, boolean[] selectOnly)
    throws Exception
  {
    StringBuilder sql = new StringBuilder();
    selectOnly[0] = false;
    sql.append("UPDATE ").append(connection.quoteIdentifier(cache.getTableName())).append(" SET ");
    boolean onlyKeys = true;
    List whereCols = new ArrayList();
    int colCount = ResultSetHelper.getColumnCount(rs);
    for (int i = 1; i <= colCount; i++) {
      if (ResultSetHelper.isKeyColumn(cache, rs, i)) {
        whereCols.add(Integer.valueOf(i));
      }
      else {
        if (!onlyKeys) {
          sql.append(", ");
        }
        sql.append(connection.quoteIdentifier(ResultSetHelper.getColumnName(rs, i))).append(" = ?");
        outCols.add(Integer.valueOf(i));
        onlyKeys = false;
      }
    }

    // Throws before any statement is prepared when no column is a key.
    if (whereCols.size() <= 0) {
      throw ErrorMessages.createException("QueryException", "Primary keys are required to update cached rows.", new Object[0]);
    }
    // Every column is a key, so there is nothing to set; select the row instead.
    if (onlyKeys)
    {
      // outCols then holds only key indexes, since no SET column was added, and the result is
      // "SELECT * FROM t WHERE k = ?".
      selectOnly[0] = true;
      sql.setLength(0);
      sql.append("SELECT * FROM ");
      sql.append(connection.quoteIdentifier(cache.getTableName()));
    }

    boolean firstCondition = true;

    sql.append(" WHERE ");
    for (int i = 0; i < whereCols.size(); i++) {
      if (!firstCondition)
        sql.append(" AND ");
      int col = ((Integer)whereCols.get(i)).intValue();
      sql.append(connection.quoteIdentifier(ResultSetHelper.getColumnName(rs, col))).append(" = ?");
      outCols.add(Integer.valueOf(col));
      firstCondition = false;
    }

    return sql.toString();
  }

  /**
   * Lists every column in ResultSet order with one placeholder each, so outCols is 1..n. For three
   * columns a, b and c this gives "INSERT INTO t (a, b, c) VALUES (?, ?, ?)".
   */
  private String buildInsertSql(ResultSet rs, List<Integer> outCols) throws Exception
  {
    int colCount = ResultSetHelper.getColumnCount(rs);

    StringBuilder sql = new StringBuilder();
    connection.refresh();
    sql.append("INSERT INTO ").append(connection.quoteIdentifier(cache.getTableName())).append(" (");
    for (int i = 1; i <= colCount; i++) {
      if (i > 1)
        sql.append(", ");
      sql.append(connection.quoteIdentifier(ResultSetHelper.getColumnName(rs, i)));
    }

    sql.append(") VALUES (");
    for (int i = 1; i <= colCount; i++) {
      if (i > 1)
        sql.append(", ");
      sql.append("?");
      outCols.add(Integer.valueOf(i));
    }
    sql.append(")");
    return sql.toString();
  }

  /**
   * When the schema lists no key columns, every column is matched in WHERE. Otherwise only key
   * columns are matched, and it throws if there are none.
   */
  private String buildDeleteSql(ResultSet rs, List<Integer> outCols) throws Exception
  {
    int colCount = ResultSetHelper.getColumnCount(rs);
    StringBuilder sql = new StringBuilder();
    connection.refresh();
    sql.append("DELETE FROM ").append(connection.quoteIdentifier(cache.getTableName())).append(" WHERE ");

    boolean noCondition = true;

    KeyInfo schema = cache.schema;
    // allCols needs a schema and its table info to both be present, with a null key list; a null
    // schema or table info falls back to key-only matching.
    boolean allCols = (schema != null) && (schema.getTableInfo() != null) && (schema.getTableInfo().getKeyColumns() == null);

    for (int i = 1; i <= colCount; i++) {
      // For columns id (key) and name, with allCols false the result is "DELETE FROM t WHERE id =
      // ?", and with allCols true it is "... WHERE id = ? AND name = ?".
      if ((ResultSetHelper.isKeyColumn(cache, rs, i)) || (allCols)) {
        if (!noCondition)
          sql.append(" AND ");
        sql.append(connection.quoteIdentifier(ResultSetHelper.getColumnName(rs, i))).append(" = ").append("?");
        outCols.add(Integer.valueOf(i));
        noCondition = false;
      }
    }
    if (noCondition)
      throw ErrorMessages.createException("QueryException", "Primary keys are required to update cached rows.", new Object[0]);
    return sql.toString();
  }
}
