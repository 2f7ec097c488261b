/*
 * Answers schema rowset requests by turning restriction arrays into filter values, reading table,
 * view, key-reference and column metadata from an ODataConnection, and packing each result into a
 * SchemaRowset. A SchemaRowset pairs the column definitions from RowsetFactory with a Vector of
 * per-row Vectors. The builders that take restrictions first resolve each one by array position or
 * by case-insensitive parameter name, then check any required value, then copy connection results
 * into rows whose value order must follow the definitions. Shared static state is the procedure
 * and parameter name strings, the integer type codes written into column rows, and typeInfoTable
 * for provider types. The catalog, schemata, table type, keyword and empty builders make no
 * connection call.
 */
package LorbeRo;

import java.util.Collection;
import java.util.Date;
import java.util.Vector;

/**
 * Static builders for schema rowsets named after SQL Server catalog procedures. Each public method
 * reads its restrictions, queries the ODataConnection, and returns rows whose value order must
 * match the column definitions from RowsetFactory. Every failure is reported as SchemaException
 * with code 20.
 */
class SqlServerSchemaRowsets
{
  /**
   * Procedure names and their parameter names. Builders compare incoming restriction names to the
   * parameter strings with equalsIgnoreCase, and pass the procedure name to
   * Messages.missingParameter when a required value is absent.
   */
  public static String tablesRowset = "sp_tables_rowset";
  public static String tableNameArg = "@table_name";
  public static String tableSchemaArg = "@table_schema";
  public static String tableTypeArg = "@table_type";

  /**
   * Parameters for the tables variant without a table name; getTablesRowset2 matches only these
   * two names.
   */
  public static String tablesRowset2 = "sp_tables_rowset2";
  public static String tableSchemaArg2 = "@table_schema";
  public static String tableTypeArg2 = "@table_type";

  /**
   * Parameters matched by getForeignKeysRowset. The foreign key catalog name fills the same
   * variable as the fifth unnamed restriction.
   */
  public static String foreignKeysRowset = "sp_foreign_keys_rowset";
  public static String pkTableNameArg = "@pk_table_name";
  public static String pkTableSchemaArg = "@pk_table_schema";
  public static String foreignKeyTabNameArg = "@foreignkey_tab_name";
  public static String foreignKeyTabSchemaArg = "@foreignkey_tab_schema";
  public static String foreignKeyTabCatalogArg = "@foreignkey_tab_catalog";

  public static String foreignKeysRowset2 = "sp_foreign_keys_rowset2";
  public static String foreignKeysRowsetV2 = "sp_foreign_keys_rowset;2";
  public static String foreignKeyTabNameArg2 = "@foreignkey_tab_name";
  public static String foreignKeyTabSchemaArg2 = "@foreignkey_tab_schema";
  public static String pkTableNameArg2 = "@pk_table_name";
  public static String pkTableSchemaArg2 = "@pk_table_schema";
  public static String pkTableCatalogArg = "@pk_table_catalog";

  /**
   * Catalog and schema parameter names read by getForeignKeysRowset3 for both sides of the key.
   */
  public static String foreignKeysRowset3 = "sp_foreign_keys_rowset3";
  public static String foreignKeysRowsetV3 = "sp_foreign_keys_rowset;3";
  public static String foreignKeyTabSchemaArg3 = "@foreignkey_tab_schema";
  public static String foreignKeyTabCatalogArg2 = "@foreignkey_tab_catalog";
  public static String pkTableSchemaArg3 = "@pk_table_schema";
  public static String pkTableCatalogArg2 = "@pk_table_catalog";

  public static String catalogsRowset2 = "sp_catalogs_rowset2";

  public static String tablesInfo90Rowset64 = "sp_tables_info_90_rowset_64";
  public static String tableNameArg2 = "@table_name";
  public static String tableSchemaArg3 = "@table_schema";
  public static String tableTypeArg3 = "@table_type";

  public static String indexes100Rowset = "sp_indexes_100_rowset";

  public static String indexes100Rowset2 = "sp_indexes_100_rowset2";

  /**
   * Parameters shared by getColumnsRowset and getColumnsRowset2; the missing-table-name error uses
   * columns100Rowset.
   */
  public static String columns100Rowset = "sp_columns_100_rowset";
  public static String tableNameArg3 = "@table_name";
  public static String tableSchemaArg4 = "@table_schema";
  public static String columnNameArg = "@column_name";

  public static String columns100Rowset2 = "sp_columns_100_rowset2";

  public static String tableStatistics2Rowset = "sp_table_statistics2_rowset";

  /**
   * Named-only parameters for getProviderTypesRowset, whose values are parsed as integers.
   */
  public static String providerTypes100Rowset = "sp_provider_types_100_rowset";
  public static String dataTypeArg = "@data_type";
  public static String bestMatchArg = "@best_match";

  public static String checkConstByTableRowset = "sp_check_constbytable_rowset";
  public static String tableNameArg4 = "@table_name";
  public static String tableSchemaArg5 = "@table_schema";
  public static String constraintNameArg = "@constraint_name";
  public static String constraintSchemaArg = "@constraint_schema";

  public static String resetConnectionProc = "sp_reset_connection";
  public static String getSchemaLockProc = "sp_getschemalock";
  public static String releaseSchemaLockProc = "sp_releaseschemalock";

  /**
   * Integer type codes that are written into column rows and used as the data type of each
   * typeInfoTable entry. mapTypeName picks among them, and getColumnsForTable branches on them to
   * decide which length, precision, scale and collation slots get values.
   */
  private static int typeStringCode = 130;
  private static int typeIntCode = 3;
  private static int typeLongCode = 20;
  private static int typeBitCode = 11;
  private static int typeRealCode = 4;
  private static int typeDoubleCode = 5;
  private static int typeDecimalCode = 131;
  private static int typeTimeCode = 135;

  /**
   * Fixed precisions written for int- and bigint-coded columns in getColumnsForTable, also used as
   * the column size of the matching typeInfoTable entries.
   */
  private static int intColumnSize = 10;
  private static int bigintColumnSize = 19;
  /**
   * Scale written for every column that maps to typeTimeCode.
   */
  private static int timeScaleDefault = 3;

  /**
   * One entry per provider type. getProviderTypesRowset filters the entries by getDataType and
   * getBestMatch and emits each match through toRow, in array order. Decimal and numeric share one
   * data type code, so a filter on that code alone returns both.
   */
  private static TypeDescriptor[] typeInfoTable = {
    new TypeDescriptor("nvarchar", typeStringCode, 4000, "N'", "'", "max length", 1, 0, 4, -1, 0, 0, "nvarchar", -1, -1, null, null, null, 0, 1, 0),

    new TypeDescriptor("int", typeIntCode, intColumnSize, null, null, null, 1, 0, 3, 0, 1, 1, "int", -1, -1, null, null, null, 0, 1, 1),

    new TypeDescriptor("bigint", typeLongCode, bigintColumnSize, null, null, null, 1, 0, 3, 0, 1, 1, "bigint", -1, -1, null, null, null, 0, 1, 1),

    new TypeDescriptor("bit", typeBitCode, 1, null, null, null, 1, 0, 3, -1, 0, 0, "bit", -1, -1, null, null, null, 0, 1, 1),

    new TypeDescriptor("real", typeRealCode, 7, null, null, null, 1, 0, 3, 0, 0, 0, "real", -1, -1, null, null, null, 0, 1, 1),

    new TypeDescriptor("float", typeDoubleCode, 15, null, null, null, 1, 0, 3, 0, 0, 0, "real", -1, -1, null, null, null, 0, 1, 1),

    new TypeDescriptor("decimal", typeDecimalCode, 38, null, null, "precision,scale", 1, 0, 3, 0, 1, 1, "decimal", 0, 38, null, null, null, 0, 0, 1),

    new TypeDescriptor("numeric", typeDecimalCode, 38, null, null, "precision,scale", 1, 0, 3, 0, 1, 1, "numeric", 0, 38, null, null, null, 0, 1, 1),

    new TypeDescriptor("datetime", typeTimeCode, 23, "'", "'", null, 1, 0, 4, -1, 0, 0, "datetime", -1, -1, null, null, null, 0, 0, 1) };

  /**
   * Takes schema and type restrictions but no table name, so buildTablesRowset receives null as
   * the name. For example, restrictions [unnamed "dbo", unnamed "view"] set tableSchema to "dbo"
   * and tableType to "view". When an unnamed and a named entry target the same value, the later
   * array entry wins because each match just reassigns the variable.
   */
  public static SchemaResult getTablesRowset2(ODataConnection connection, RestrictionValue[] restrictions, Date connectTime, ConnectionInfo connInfo)
    throws SchemaException
  {
    String tableSchema = null;
    String tableType = null;

    // Unnamed restrictions are taken by position, named ones by parameter name
    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        // Position is the index in the whole array, so an unnamed entry lands in a slot only when
        // it sits at that index. Unnamed entries beyond index 1 are ignored.
        if (ii == 0)
          tableSchema = (String)restrictions[ii].value;
        else if (ii == 1) {
          tableType = (String)restrictions[ii].value;
        }
      }
      else if (restrName.equalsIgnoreCase(tableSchemaArg2))
      {
        tableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableTypeArg2))
      {
        tableType = (String)restrictions[ii].value;
      }
    }

    return buildTablesRowset(connection, connInfo.catalog, null, tableSchema, tableType, connectTime);
  }

  public static SchemaResult getTablesRowset(ODataConnection connection, RestrictionValue[] restrictions, Date connectTime, ConnectionInfo connInfo)
    throws SchemaException
  {
    String tableName = null;
    String tableSchema = null;
    String tableType = null;

    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        if (ii == 0)
          tableName = (String)restrictions[ii].value;
        else if (ii == 1)
          tableSchema = (String)restrictions[ii].value;
        else if (ii == 2) {
          tableType = (String)restrictions[ii].value;
        }
      }
      else if (restrName.equalsIgnoreCase(tableNameArg))
      {
        tableName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableSchemaArg))
      {
        tableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableTypeArg))
      {
        tableType = (String)restrictions[ii].value;
      }
    }

    return buildTablesRowset(connection, connInfo.catalog, tableName, tableSchema, tableType, connectTime);
  }

  /**
   * A null type lists tables followed by views. "table" and "view" are matched case-insensitively.
   * Each row holds nine values, with connectTime in the eighth.
   */
  private static SchemaResult buildTablesRowset(ODataConnection connection, String catalogValue, String tableNameValue, String tableSchemaValue, String typeValue, Date connectTime)
    throws SchemaException
  {
    try
    {
      Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.TABLES, null);
      Vector rows = new Vector();

      // Stays empty for a type other than table or view.
      Vector tableDefs = new Vector();

      if (typeValue == null)
      {
        // toVectorList builds a fresh Vector, which is why addAll can append the views without
        // touching the collection the connection returned.
        tableDefs = toVectorList(connection.getTableSchema(tableNameValue));
        tableDefs.addAll(toVectorList(connection.getViewSchema(tableNameValue)));
      }
      else if (typeValue.equalsIgnoreCase("table"))
      {
        tableDefs = toVectorList(connection.getTableSchema(tableNameValue));
      }
      else if (typeValue.equalsIgnoreCase("view"))
      {
        tableDefs = toVectorList(connection.getViewSchema(tableNameValue));
      }

      for (int ii = 0; ii < tableDefs.size(); ii++)
      {
        Item tableDef = (Item)tableDefs.get(ii);

        Vector row = new Vector();
        // The catalog is written from the argument for every row, not from the table definition.
        row.add(catalogValue);
        row.add(tableDef.getProperty(SchemaColumnNames.TABLE_SCHEMA));
        row.add(tableDef.getProperty(SchemaColumnNames.TABLE_NAME));
        row.add(tableDef.getProperty(SchemaColumnNames.TABLE_TYPE));
        // Three nulls fill the slots between the type and the time, and one more follows the time.
        // Count and order must match the TABLES definitions.
        row.add(null);
        row.add(null);
        row.add(null);
        row.add(connectTime);
        row.add(null);

        rows.add(row);
      }

      return new SchemaRowset(rowsetDefs, rows);
    }
    catch (Exception ex)
    {
      // Any exception from the connection calls or row building is rethrown as SchemaException
      // code 20 with the text from HeapException.toMessage.
      throw new SchemaException(20, HeapException.toMessage(ex));
    }
  }

  /**
   * Requires a primary key table name. Scans every table that getTableSchema returns for
   * tableName, the foreign key side, and lists key-reference columns flagged IsForeignKey whose
   * ReferencedTableName equals pkTableName, ignoring case. The unnamed order is pk name, pk
   * schema, fk table name, fk schema, catalog.
   */
  public static SchemaResult getForeignKeysRowset(ODataConnection connection, RestrictionValue[] restrictions, ConnectionInfo connInfo)
    throws SchemaException
  {
    String tableName = null;
    String fkTableSchema = null;
    String pkTableName = null;
    String pkTableSchema = null;
    String pkTableCatalog = null;

    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        if (ii == 0)
          pkTableName = (String)restrictions[ii].value;
        else if (ii == 1)
          pkTableSchema = (String)restrictions[ii].value;
        else if (ii == 2)
          tableName = (String)restrictions[ii].value;
        else if (ii == 3)
          fkTableSchema = (String)restrictions[ii].value;
        else if (ii == 4) {
          pkTableCatalog = (String)restrictions[ii].value;
        }
      }
      else if (restrName.equalsIgnoreCase(foreignKeyTabNameArg))
      {
        tableName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(foreignKeyTabSchemaArg))
      {
        fkTableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(foreignKeyTabCatalogArg))
      {
        pkTableCatalog = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(pkTableSchemaArg))
      {
        pkTableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(pkTableNameArg))
      {
        pkTableName = (String)restrictions[ii].value;
      }
    }

    // An empty string counts as missing, like null. The check runs before any connection call, so
    // no metadata is read when it fails.
    if (StringUtil.isNullOrEmpty(pkTableName))
    {
      throw new SchemaException(20, Messages.missingParameter(foreignKeysRowset, pkTableNameArg));
    }

    try
    {
      Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.FOREIGN_KEYS, null);
      Vector rows = new Vector();

      // The foreign-key-side name narrows getTableSchema. Each returned table is then asked for
      // its key references by its TABLE_NAME property, one call per table.
      Vector tableList = toVectorList(connection.getTableSchema(tableName));

      for (int tbl = 0; tbl < tableList.size(); tbl++)
      {
        Item tableDef = (Item)tableList.get(tbl);
        Vector columnDefs = toVectorList(connection.getKeyReferences(tableDef.getProperty(SchemaColumnNames.TABLE_NAME),
          SchemaReader.SchemaType.ADO_NET_SCHEMA));

        for (int ii = 0; ii < columnDefs.size(); ii++)
        {
          Item keyCol = (Item)columnDefs.get(ii);
          // Only entries whose IsForeignKey property reads "true", in any case, become rows. Other
          // key-reference entries are skipped.
          if ("true".equalsIgnoreCase(keyCol.getProperty("IsForeignKey")))
          {
            Vector row = new Vector();
            row.add(connInfo.catalog);
            row.add(keyCol.getProperty(SchemaColumnNames.BASE_SCHEMA_NAME));
            // The row is started before this test but added only on a match, so a non-matching
            // column's partly built Vector is dropped.
            String theirTable = keyCol.getProperty("ReferencedTableName");
            if (theirTable.equalsIgnoreCase(pkTableName))
            {
              // Values three and four name the referenced table and column, and values seven to
              // ten give the referencing catalog, schema, table and column. The null pair after
              // each group stays empty.
              row.add(theirTable);
              row.add(keyCol.getProperty("ReferencedColumnName"));
              row.add(null);
              row.add(null);
              row.add(connInfo.catalog);
              row.add(keyCol.getProperty(SchemaColumnNames.BASE_SCHEMA_NAME));
              row.add(keyCol.getProperty(SchemaColumnNames.BASE_TABLE_NAME));
              row.add(keyCol.getProperty(SchemaColumnNames.COLUMN_NAME));
              row.add(null);
              row.add(null);

              // The fixed 1, the two "NO ACTION" strings and the trailing 3 are written for every
              // match; none of them is read from the key reference.
              row.add(Integer.valueOf(1));
              row.add("NO ACTION");
              row.add("NO ACTION");
              // Constraint names are built from table and column names. A column OrderId in Orders
              // that references Customers.Id yields PK_Customers_Id and
              // FK_Orders_Customers_OrderId.
              String pkName = "PK_" + keyCol.getProperty("ReferencedTableName") + "_" +
                keyCol.getProperty("ReferencedColumnName");
              String fkName = "FK_" + keyCol.getProperty(SchemaColumnNames.BASE_TABLE_NAME) + "_" +
                keyCol.getProperty("ReferencedTableName") + "_" +
                keyCol.getProperty(SchemaColumnNames.COLUMN_NAME);

              row.add(pkName);
              row.add(fkName);

              row.add(Integer.valueOf(3));

              rows.add(row);
            }
          }
        }
      }
      return new SchemaRowset(rowsetDefs, rows);
    }
    catch (Exception ex)
    {
      throw new SchemaException(20, HeapException.toMessage(ex));
    }
  }

  /**
   * Here the foreign key table name is required and the primary key table name is optional. The
   * unnamed order is fk table, fk schema, pk table, pk schema, catalog. Key references are read
   * for that one table directly, without a getTableSchema lookup.
   */
  public static SchemaResult getForeignKeysRowset2(ODataConnection connection, RestrictionValue[] restrictions, ConnectionInfo connInfo) throws SchemaException
  {
    String pkTableName = null;
    String fkTableSchema = null;
    String tableName = null;
    String pkTableSchema = null;
    String catalogValue = null;

    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        if (ii == 0)
          tableName = (String)restrictions[ii].value;
        else if (ii == 1)
          fkTableSchema = (String)restrictions[ii].value;
        else if (ii == 2)
          pkTableName = (String)restrictions[ii].value;
        else if (ii == 3)
          pkTableSchema = (String)restrictions[ii].value;
        else if (ii == 4) {
          catalogValue = (String)restrictions[ii].value;
        }
      }
      else if (restrName.equalsIgnoreCase(foreignKeyTabNameArg2))
      {
        tableName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(foreignKeyTabSchemaArg2))
      {
        fkTableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(pkTableNameArg2))
      {
        pkTableName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(pkTableSchemaArg2))
      {
        pkTableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(pkTableCatalogArg))
      {
        catalogValue = (String)restrictions[ii].value;
      }
    }

    // The check runs before the connection is used; an empty name fails the same way as null,
    // naming @foreignkey_tab_name.
    if (StringUtil.isNullOrEmpty(tableName))
    {
      throw new SchemaException(20, Messages.missingParameter(foreignKeysRowset2, foreignKeyTabNameArg2));
    }

    try
    {
      Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.FOREIGN_KEYS, null);
      Vector rows = new Vector();

      Vector columnDefs = toVectorList(connection.getKeyReferences(tableName,
        SchemaReader.SchemaType.ADO_NET_SCHEMA));

      for (int ii = 0; ii < columnDefs.size(); ii++)
      {
        Item keyCol = (Item)columnDefs.get(ii);
        if ("true".equalsIgnoreCase(keyCol.getProperty("IsForeignKey")))
        {
          Vector row = new Vector();
          row.add(connInfo.catalog);
          row.add(keyCol.getProperty(SchemaColumnNames.BASE_SCHEMA_NAME));
          String theirTable = keyCol.getProperty("ReferencedTableName");
          row.add(theirTable);
          row.add(keyCol.getProperty("ReferencedColumnName"));
          row.add(null);
          row.add(null);
          row.add(connInfo.catalog);
          row.add(keyCol.getProperty(SchemaColumnNames.BASE_SCHEMA_NAME));
          row.add(keyCol.getProperty(SchemaColumnNames.BASE_TABLE_NAME));
          row.add(keyCol.getProperty(SchemaColumnNames.COLUMN_NAME));
          row.add(null);
          row.add(null);

          row.add(Integer.valueOf(1));
          row.add("NO ACTION");
          row.add("NO ACTION");
          String pkName = "PK_" + keyCol.getProperty("ReferencedTableName") + "_" +
            keyCol.getProperty("ReferencedColumnName");
          String fkName = "FK_" + keyCol.getProperty(SchemaColumnNames.BASE_TABLE_NAME) + "_" +
            keyCol.getProperty("ReferencedTableName") + "_" +
            keyCol.getProperty(SchemaColumnNames.COLUMN_NAME);

          row.add(pkName);
          row.add(fkName);

          row.add(Integer.valueOf(3));

          // With no pk table restriction, every foreign key column of the table is kept. Otherwise
          // only columns that reference pkTableName are kept, compared ignoring case, so
          // "customers" keeps a row whose ReferencedTableName is "Customers".
          if (StringUtil.isNullOrEmpty(pkTableName))
          {
            rows.add(row);
          }
          else if (theirTable.equalsIgnoreCase(pkTableName))
          {
            rows.add(row);
          }
        }
      }
      return new SchemaRowset(rowsetDefs, rows);
    }
    catch (Exception ex)
    {
      throw new SchemaException(20, HeapException.toMessage(ex));
    }
  }

  /**
   * Resolves catalog and schema restrictions for both sides, with unnamed order pk catalog, pk
   * schema, fk catalog, fk schema. The rows come from every table in getTableSchema(null), one row
   * per column flagged as a foreign key.
   */
  public static SchemaResult getForeignKeysRowset3(ODataConnection connection, RestrictionValue[] restrictions, ConnectionInfo connInfo) throws SchemaException
  {
    String pkCatalog = null;
    String pkSchema = null;
    String fkCatalog = null;
    String fkSchema = null;

    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        if (ii == 0)
          pkCatalog = (String)restrictions[ii].value;
        else if (ii == 1)
          pkSchema = (String)restrictions[ii].value;
        else if (ii == 2)
          fkCatalog = (String)restrictions[ii].value;
        else if (ii == 3) {
          fkSchema = (String)restrictions[ii].value;
        }
      }
      else if (restrName.equalsIgnoreCase(foreignKeyTabCatalogArg2))
      {
        fkCatalog = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(foreignKeyTabSchemaArg3))
      {
        fkSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(pkTableCatalogArg2))
      {
        pkCatalog = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(pkTableSchemaArg3)) {
        pkSchema = (String)restrictions[ii].value;
      }
    }

    try {
      Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.FOREIGN_KEYS, null);
      Vector rows = new Vector();

      // Passes null as the name, then reads key references for each table in the returned list,
      // one getKeyReferences call per table.
      Vector tableList = toVectorList(connection.getTableSchema(null));

      for (int tbl = 0; tbl < tableList.size(); tbl++)
      {
        Item tableDef = (Item)tableList.get(tbl);
        Vector columnDefs = toVectorList(connection.getKeyReferences(tableDef.getProperty(SchemaColumnNames.TABLE_NAME),
          SchemaReader.SchemaType.ADO_NET_SCHEMA));

        for (int ii = 0; ii < columnDefs.size(); ii++)
        {
          Item keyCol = (Item)columnDefs.get(ii);
          if ("true".equalsIgnoreCase(keyCol.getProperty("IsForeignKey")))
          {
            Vector row = new Vector();
            row.add(connInfo.catalog);
            row.add(keyCol.getProperty(SchemaColumnNames.BASE_SCHEMA_NAME));
            String theirTable = keyCol.getProperty("ReferencedTableName");
            row.add(theirTable);
            row.add(keyCol.getProperty("ReferencedColumnName"));
            row.add(null);
            row.add(null);
            row.add(connInfo.catalog);
            row.add(keyCol.getProperty(SchemaColumnNames.BASE_SCHEMA_NAME));
            row.add(keyCol.getProperty(SchemaColumnNames.BASE_TABLE_NAME));
            row.add(keyCol.getProperty(SchemaColumnNames.COLUMN_NAME));
            row.add(null);
            row.add(null);

            row.add(Integer.valueOf(1));
            row.add("NO ACTION");
            row.add("NO ACTION");
            String pkName = "PK_" + keyCol.getProperty("ReferencedTableName") + "_" +
              keyCol.getProperty("ReferencedColumnName");
            String fkName = "FK_" + keyCol.getProperty(SchemaColumnNames.BASE_TABLE_NAME) + "_" +
              keyCol.getProperty("ReferencedTableName") + "_" +
              keyCol.getProperty(SchemaColumnNames.COLUMN_NAME);

            row.add(pkName);
            row.add(fkName);

            row.add(Integer.valueOf(3));
            // Unlike the first two foreign key builders, this one applies no referenced-table test
            // before adding the row.
            rows.add(row);
          }
        }
      }
      return new SchemaRowset(rowsetDefs, rows);
    }
    catch (Exception ex)
    {
      throw new SchemaException(20, HeapException.toMessage(ex));
    }
  }

  /**
   * Returns the CATALOGS definitions with no rows, without consulting any connection.
   */
  public static SchemaResult getCatalogsRowset() throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.CATALOGS, null);
    Vector rows = new Vector();
    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Gives the same empty CATALOGS result as getCatalogsRowset.
   */
  public static SchemaResult getCatalogsRowset2()
    throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.CATALOGS, null);
    Vector rows = new Vector();
    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Returns a single fixed row, "Y" then "dbo", whatever the connection holds.
   */
  public static SchemaResult getSchemataRowset()
    throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.SCHEMAS, null);
    Vector rows = new Vector();

    Vector row = new Vector();
    row.add("Y");
    row.add("dbo");
    rows.add(row);

    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Writes one row per entry in array order, holding the entry's name and a null. An empty array
   * gives an empty rowset.
   */
  public static SchemaResult getTableTypesRowset(TableTypeInfo[] tableTypes) throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.TABLE_TYPES, null);
    Vector rows = new Vector();

    for (int ii = 0; ii < tableTypes.length; ii++)
    {
      Vector row = new Vector();
      row.add(tableTypes[ii].name);
      row.add(null);
      rows.add(row);
    }

    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Requires a table name and writes fifteen values per row, using connInfo's catalog. Past the
   * first four, the values are nulls or fixed integers, written the same way for every table or
   * view.
   */
  public static SchemaResult getTablesInfoRowset(ODataConnection connection, RestrictionValue[] restrictions, ConnectionInfo connInfo) throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.TABLES_INFO, null);
    Vector rows = new Vector();

    String tableName = null;
    String tableSchema = null;
    String tableTypes = null;

    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        if (ii == 0)
          tableName = (String)restrictions[ii].value;
        else if (ii == 1)
          tableSchema = (String)restrictions[ii].value;
        else if (ii == 2) {
          tableTypes = (String)restrictions[ii].value;
        }
      }
      else if (restrName.equalsIgnoreCase(tableNameArg2))
      {
        tableName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableSchemaArg3))
      {
        tableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableTypeArg3))
      {
        tableTypes = (String)restrictions[ii].value;
      }
    }

    // An empty or null name fails before any connection call.
    if (StringUtil.isNullOrEmpty(tableName))
    {
      throw new SchemaException(20, Messages.missingParameter(tablesInfo90Rowset64, tableNameArg2));
    }

    try
    {
      Vector tableDefs = null;

      // A null type reads tables, then views. Any other value besides "table" or "view" leaves
      // tableDefs null, which yields an empty rowset through the check below.
      if (tableTypes == null)
      {
        tableDefs = toVectorList(connection.getTableSchema(tableName));
        tableDefs.addAll(toVectorList(connection.getViewSchema(tableName)));
      }
      else if (tableTypes.equalsIgnoreCase("table"))
      {
        tableDefs = toVectorList(connection.getTableSchema(tableName));
      }
      else if (tableTypes.equalsIgnoreCase("view"))
      {
        tableDefs = toVectorList(connection.getViewSchema(tableName));
      }

      if (tableDefs != null)
      {
        for (int ii = 0; ii < tableDefs.size(); ii++)
        {
          Item tableDef = (Item)tableDefs.get(ii);

          Vector row = new Vector();
          row.add(connInfo.catalog);
          row.add(tableDef.getProperty(SchemaColumnNames.TABLE_SCHEMA));
          row.add(tableDef.getProperty(SchemaColumnNames.TABLE_NAME));
          row.add(tableDef.getProperty(SchemaColumnNames.TABLE_TYPE));
          row.add(null);
          // These integers are not derived from the table definition. Their order must follow the
          // TABLES_INFO definitions.
          row.add(Integer.valueOf(1));
          row.add(Integer.valueOf(1));
          row.add(Integer.valueOf(21));
          row.add(Integer.valueOf(8));
          row.add(Integer.valueOf(0));
          row.add(Integer.valueOf(0));
          row.add(Integer.valueOf(0));
          row.add(null);
          row.add(null);
          row.add(Integer.valueOf(0));

          rows.add(row);
        }
      }
    }
    catch (Exception ex)
    {
      throw new SchemaException(20, HeapException.toMessage(ex));
    }

    // The rowset definitions are created outside the try, so only the connection and row work
    // above is turned into code 20.
    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Returns the EMPTY_ROWSET definitions with no rows.
   */
  public static SchemaResult getEmptyRowset()
    throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.EMPTY_ROWSET, null);
    Vector rows = new Vector();
    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Requires a table name and returns getColumnsForTable's rows for that table, with the
   * connection's catalog. The unnamed order is table name, schema, column name.
   */
  public static SchemaResult getColumnsRowset(ODataConnection connection, ColumnMetadata collation, RestrictionValue[] restrictions, ConnectionInfo connInfo) throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.COLUMNS, null);
    Vector rows = new Vector();

    String tableName = null;
    String tableSchema = null;
    String columnName = null;

    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        if (ii == 0)
          tableName = (String)restrictions[ii].value;
        else if (ii == 1)
          tableSchema = (String)restrictions[ii].value;
        else if (ii == 2)
          columnName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableNameArg3))
      {
        tableName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableSchemaArg4))
      {
        tableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(columnNameArg))
      {
        columnName = (String)restrictions[ii].value;
      }
    }

    if (StringUtil.isNullOrEmpty(tableName))
    {
      throw new SchemaException(20, Messages.missingParameter(columns100Rowset, tableNameArg3));
    }

    try
    {
      // The rows Vector created above is replaced by the one getColumnsForTable returns.
      rows = getColumnsForTable(tableName, connInfo.catalog, connection, collation);
    }
    catch (Exception ex) {
      throw new SchemaException(20, HeapException.toMessage(ex));
    }

    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Lists the columns of every table from getTableSchema(null), adding each table's rows in the
   * order the tables are returned. The unnamed order is schema, then column name.
   */
  public static SchemaResult getColumnsRowset2(ODataConnection connection, ColumnMetadata collation, RestrictionValue[] restrictions, ConnectionInfo connInfo) throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.COLUMNS, null);
    Vector rows = new Vector();

    String tableSchema = null;
    String columnName = null;

    for (int ii = 0; ii < restrictions.length; ii++)
    {
      String restrName = restrictions[ii].name;
      if (StringUtil.isNullOrEmpty(restrName))
      {
        if (ii == 0)
          tableSchema = (String)restrictions[ii].value;
        else if (ii == 1)
          columnName = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(tableSchemaArg4))
      {
        tableSchema = (String)restrictions[ii].value;
      }
      else if (restrName.equalsIgnoreCase(columnNameArg))
      {
        columnName = (String)restrictions[ii].value;
      }
    }

    try
    {
      Vector tableList = toVectorList(connection.getTableSchema(null));

      for (int tbl = 0; tbl < tableList.size(); tbl++)
      {
        Item tblDef = (Item)tableList.get(tbl);
        // Each table is looked up by its BASE_TABLE_NAME property, with one getColumns call per
        // table.
        rows.addAll(getColumnsForTable(tblDef.getProperty(SchemaColumnNames.BASE_TABLE_NAME), connInfo.catalog, connection, collation));
      }
    }
    catch (Exception ex) {
      throw new SchemaException(20, HeapException.toMessage(ex));
    }

    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Builds one row per column from getColumns in ADO_NET_SCHEMA form. Each value's position must
   * line up with the COLUMNS definitions, so a slot added or removed here shifts every later
   * value. The type-dependent slots are chosen from the code that mapTypeName gives for the
   * DATA_TYPE property.
   */
  private static Vector getColumnsForTable(String tableName, String catalog, ODataConnection connection, ColumnMetadata collation)
    throws Exception
  {
    Vector rows = new Vector();

    Vector listDefs = toVectorList(connection.getColumns(tableName,
      SchemaReader.SchemaType.ADO_NET_SCHEMA));

    for (int c = 0; c < listDefs.size(); c++)
    {
      Item colDef = (Item)listDefs.get(c);

      Vector row = new Vector();
      row.add(catalog);
      row.add(colDef.getProperty(SchemaColumnNames.BASE_SCHEMA_NAME));
      row.add(colDef.getProperty(SchemaColumnNames.BASE_TABLE_NAME));
      row.add(colDef.getProperty(SchemaColumnNames.COLUMN_NAME));
      row.add(null);
      row.add(null);
      // The ordinal is passed through as the property's String value, not parsed to a number.
      row.add(colDef.getProperty(SchemaColumnNames.COLUMN_ORDINAL));
      row.add(Integer.valueOf(0));
      row.add(null);

      // Both flags take false as the fallback given to parseBoolean.
      boolean isNullable = StringUtil.parseBoolean(colDef.getProperty(SchemaColumnNames.ALLOW_DB_NULL), false);
      boolean isUnique = StringUtil.parseBoolean(colDef.getProperty(SchemaColumnNames.IS_UNIQUE), false);
      // A unique, nullable column gives 0x4 | 0x20 = 0x24, which is 36. The nullable state is also
      // written separately as 1 or 0 in the next slot.
      int colFlags = buildColumnFlags(isUnique, isNullable);
      row.add(Integer.valueOf(colFlags));

      if (isNullable)
      {
        row.add(Integer.valueOf(1));
      }
      else
      {
        row.add(Integer.valueOf(0));
      }

      // A type name that mapTypeName does not list maps to the string code, so such a column also
      // gets string lengths and the collation values below.
      int colType = mapTypeName(colDef.getProperty(SchemaColumnNames.DATA_TYPE));
      row.add(Integer.valueOf(colType));
      row.add(null);

      // Character and octet lengths only for string columns
      if (colType != typeStringCode)
      {
        row.add(null);
        row.add(null);
      }
      else
      {
        // The second length is twice the first, so a ColumnSize of 50 writes 50 and 100, and the 0
        // fallback writes 0 for both.
        int size = StringUtil.parseInt(colDef.getProperty("ColumnSize"), 0);
        row.add(Integer.valueOf(size));
        row.add(Integer.valueOf(size * 2));
      }

      // Bigint- and int-coded columns get fixed precisions of 19 and 10 with a null scale. Decimal
      // reads NumericPrecision and NumericScale, so a decimal(18,4) column writes 18 and 4. Every
      // other type gets two nulls.
      if (colType == typeLongCode)
      {
        row.add(Integer.valueOf(bigintColumnSize));
        row.add(null);
      }
      else if (colType == typeIntCode)
      {
        row.add(Integer.valueOf(intColumnSize));
        row.add(null);
      }
      else if (colType == typeDecimalCode)
      {
        int prec = StringUtil.parseInt(colDef.getProperty("NumericPrecision"), 0);
        int scale = StringUtil.parseInt(colDef.getProperty("NumericScale"), 0);
        row.add(Integer.valueOf(prec));
        row.add(Integer.valueOf(scale));
      }
      else
      {
        row.add(null);
        row.add(null);
      }

      // Only time-coded columns get a scale of 3; mapTypeName gives that code to date, datetime
      // and time names.
      if (colType == typeTimeCode)
      {
        row.add(Integer.valueOf(timeScaleDefault));
      }
      else
      {
        row.add(null);
      }

      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);

      // Only string columns carry a collation name, and it comes from collation rather than the column.
      if (colType == typeStringCode) {
        row.add(collation.getCollation());
      }
      else
      {
        row.add(null);
      }

      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);

      // These four slots differ by type. String columns take the collation's locale id and sort id, and the rest
      // keep only the fixed integer in the third slot.
      if (colType == typeStringCode)
      {
        row.add(Integer.valueOf(collation.getLcid()));
        row.add(Integer.valueOf(196609));
        row.add(Byte.valueOf(collation.getSortId()));
        row.add(Long.valueOf(38735446068L));
      }
      else
      {
        row.add(null);
        row.add(null);
        row.add(Integer.valueOf(52));
        row.add(null);
      }

      // The row closes with fixed values, and their count must stay in step with the definitions
      // like every slot above.
      row.add(Integer.valueOf(0));
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);
      row.add(null);

      row.add(Integer.valueOf(0));
      row.add(Integer.valueOf(0));

      rows.add(row);
    }

    return rows;
  }

  public static SchemaResult getProviderTypesRowset(RestrictionValue[] restrictions)
    throws SchemaException
  {
    int dataType = 0;
    int bestMatch = 0;

    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.PROVIDER_TYPES, null);
    Vector rows = new Vector();

    try
    {
      for (int ii = 0; ii < restrictions.length; ii++)
      {
        String restrName = restrictions[ii].name;
        // Only named restrictions are read, matched case-insensitively; any other name is skipped.
        if (restrName.equalsIgnoreCase(dataTypeArg))
        {
          // The value is cast to String, so the number must arrive as text; a 0 fallback leaves
          // this filter off.
          String dataTypeVal = (String)restrictions[ii].value;
          dataType = StringUtil.parseInt(dataTypeVal, 0);
        }
        else if (restrName.equalsIgnoreCase(bestMatchArg))
        {
          String bestMatchVal = (String)restrictions[ii].value;
          bestMatch = StringUtil.parseInt(bestMatchVal, 0);
        }
      }

      for (int tt = 0; tt < typeInfoTable.length; tt++)
      {
        if ((dataType != 0) && (bestMatch != 0))
        {
          if ((typeInfoTable[tt].getDataType() == dataType) && (typeInfoTable[tt].getBestMatch() == bestMatch))
          {
            rows.add(typeInfoTable[tt].toRow());
          }
        }
        else if (dataType != 0)
        {
          if (typeInfoTable[tt].getDataType() == dataType)
          {
            rows.add(typeInfoTable[tt].toRow());
          }
        }
        else if (bestMatch != 0)
        {
          if (typeInfoTable[tt].getBestMatch() == bestMatch)
          {
            rows.add(typeInfoTable[tt].toRow());
          }
        }
        else
        {
          rows.add(typeInfoTable[tt].toRow());
        }
      }
    }
    catch (Exception ex) {
      // Any failure in the restriction loop or the row building is reported as code 20.
      throw new SchemaException(20, HeapException.toMessage(ex));
    }

    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Returns the SQL_KEYWORDS definitions with no rows.
   */
  public static SchemaResult getKeywordsRowset()
    throws SchemaException
  {
    Vector rowsetDefs = RowsetFactory.createRowset(RowsetFactory.SQL_KEYWORDS, null);
    Vector rows = new Vector();
    return new SchemaRowset(rowsetDefs, rows);
  }

  /**
   * Copies the collection into a new Vector in iteration order, so callers can add to the result
   * freely. An empty collection gives an empty Vector.
   */
  private static Vector<Item> toVectorList(Collection<Item> coll)
  {
    Vector vect = new Vector();
    for (Item col : coll)
    {
      vect.add(col);
    }
    return vect;
  }

  /**
   * Combines the two bits with OR: unique alone gives 4, nullable alone gives 32, both give 36,
   * and neither gives 0.
   */
  private static int buildColumnFlags(boolean isUnique, boolean isNullable)
  {
    int flags = 0;

    if (isUnique)
    {
      flags |= 0x4;
    }

    if (isNullable)
    {
      flags |= 0x20;
    }

    return flags;
  }

  // Unknown type names fall back to the string type code
  private static int mapTypeName(String typeName)
  {
    // Names are compared with equals, so matching is case-sensitive: "String" or "INT" falls
    // through to the string code.
    if (typeName.equals("string"))
    {
      return typeStringCode;
    }
    if ((typeName.equals("int")) || (typeName.equals("integer")))
    {
      return typeIntCode;
    }
    if (typeName.equals("long"))
    {
      return typeLongCode;
    }
    if ((typeName.equals("boolean")) || (typeName.equals("bool")))
    {
      return typeBitCode;
    }
    if (typeName.equals("float"))
    {
      return typeRealCode;
    }
    if (typeName.equals("double"))
    {
      return typeDoubleCode;
    }
    if (typeName.equals("decimal"))
    {
      return typeDecimalCode;
    }
    // Date, datetime and time names all share the time code, so getColumnsForTable gives each of
    // them the same scale.
    if ((typeName.equals("datetime")) || (typeName.equals("date")))
    {
      return typeTimeCode;
    }
    if (typeName.equals("time"))
    {
      return typeTimeCode;
    }

    return typeStringCode;
  }
}
