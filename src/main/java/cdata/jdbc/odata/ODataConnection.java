/*
 * A JDBC `Connection` for the OData driver that delegates to the internal connection held by
 * `BaseConnection`. Each of the three statement-creating methods runs the same runtime-key check
 * on the `rtk` property before handing off to `StatementFactory`. That check clears `hasMorePages`
 * and may cap `rowLimit` on the shared internal connection.
 */
package cdata.jdbc.odata;

import LorbeRo.BaseConnection;
import LorbeRo.RuntimeKeyChecker;
import LorbeRo.StatementFactory;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class ODataConnection extends BaseConnection implements Connection
{
  public ODataConnection(LorbeRo.ODataConnection conn)
  {
    super(conn);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    // Options are validated first, so invalid options throw before the key check touches
    // connection state.
    validateStatementOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    LorbeRo.ODataConnection conn = internalConnection;

    // One-element array used as an out parameter that `checkRuntimeKey` fills.
    int[] keyResult = new int[1];
    String rtk = conn.getProperty("rtk");
    RuntimeKeyChecker.checkRuntimeKey(14, getClass(), rtk, keyResult);
    conn.hasMorePages = false;
    // Only results from 1 to 30 inclusive set `rowLimit` to 20; 0, 31 or a negative value leaves
    // the current limit as it is.
    if(keyResult[0] > 0 && keyResult[0] <= 30)
      conn.rowLimit = 20;

    return StatementFactory.createStatement(this);
  }

  public DatabaseMetaData getMetaData() throws SQLException 
  {
    // A new metadata object is built on each call, bound to this connection.
    return new ODataDatabaseMetaData(this);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    LorbeRo.ODataConnection conn = internalConnection;

    int[] keyResult = new int[1];
    String rtk = conn.getProperty("rtk");
    RuntimeKeyChecker.checkRuntimeKey(14, getClass(), rtk, keyResult);
    conn.hasMorePages = false;
    if(keyResult[0] > 0 && keyResult[0] <= 30)
      conn.rowLimit = 20;

    // The SQL text is logged at level 5 before the statement is created.
    internalConnection.logMessage("PrepareStatement: [" + sql + "]", 5);

    return StatementFactory.createPreparedStatement(sql, this);
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    LorbeRo.ODataConnection conn = internalConnection;

    int[] keyResult = new int[1];
    String rtk = conn.getProperty("rtk");
    RuntimeKeyChecker.checkRuntimeKey(14, getClass(), rtk, keyResult);
    conn.hasMorePages = false;
    if(keyResult[0] > 0 && keyResult[0] <= 30)
      conn.rowLimit = 20;

    internalConnection.logMessage("PrepareCall: [" + sql + "]", 5);
    return StatementFactory.createCallableStatement(sql, this);
  }

}
