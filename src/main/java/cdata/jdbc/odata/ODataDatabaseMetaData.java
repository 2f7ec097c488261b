/*
 * Supplies fixed product name and version values for this driver; every other metadata call is
 * inherited from `BaseDatabaseMetaData`.
 */
package cdata.jdbc.odata;

import LorbeRo.BaseConnection;
import LorbeRo.BaseDatabaseMetaData;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class ODataDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData
{
  public ODataDatabaseMetaData(BaseConnection connection)
  {
    super(connection);
  }

  public String getDatabaseProductName() throws SQLException {
    return "Example JDBC Driver for OData 2015";
  }

  public String getDatabaseProductVersion() throws SQLException 
  {
    return "15.0.5652";
  }

  /**
   * Major 15 and minor 0 correspond to the "15.0" string from `getDriverVersion`, so these should
   * change together.
   */
  public int getDriverMajorVersion()
  {
    return 15;
  }

  public int getDriverMinorVersion()
  {
    return 0;
  }

  public String getDriverVersion() throws SQLException 
  {
    return "15.0";
  }
}
