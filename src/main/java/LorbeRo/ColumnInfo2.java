package LorbeRo;

import java.io.File;
import java.lang.reflect.Type;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ColumnInfo2 {

    public static final String TRIAL_VERSION_LABEL = "N/A-Trial Version";
    public static final String CACHE_SUFFIX = "#Cache";
    public static final String DELETED_SUFFIX = "#Deleted";
    public static final String TEMP_SUFFIX = "#Temp";
    /**
     * The default size in buildColumnRow, also its BUFFER_LENGTH and CHAR_OCTET_LENGTH.
     */
    public static final String DEFAULT_SIZE_TEXT = "2000";
    public static final int DEFAULT_PRECISION = 18;
    /**
     * Upper bound for the precision that buildColumnRow reports for numeric types, so any larger
     * size, including the default 2000, is reported as 38.
     */
    public static final int MAX_DECIMAL_PRECISION = 38;
    /**
     * Scale used by buildColumnRow when no scale is given and by getDefaultScale for decimal and
     * double; buildColumnRow still lowers it to the precision, so a precision of 1 gives a scale
     * of 1.
     */
    public static final int DEFAULT_DECIMAL_SCALE = 6;
    /**
     * Also the cap for string key columns when MaxPrimaryKeyColumnSize is not positive.
     */
    public static final int MAX_VARCHAR_LENGTH = 255;
    public static final int MAX_NAME_LENGTH = 255;
    /**
     * Upper-case names of column-metadata rows, matching COLUMN_SPECS; buildColumnRow and the
     * getters write and read these names as string literals, so renaming a constant here does not
     * change the rows.
     */
    public static final String COL_TABLE_CAT = "TABLE_CAT";
    public static final String COL_TABLE_SCHEM = "TABLE_SCHEM";
    public static final String COL_TABLE_NAME = "TABLE_NAME";
    public static final String COL_COLUMN_NAME = "COLUMN_NAME";
    public static final String COL_DATA_TYPE = "DATA_TYPE";
    public static final String COL_TYPE_NAME = "TYPE_NAME";
    public static final String COL_COLUMN_SIZE = "COLUMN_SIZE";
    public static final String COL_BUFFER_LENGTH = "BUFFER_LENGTH";
    public static final String COL_DECIMAL_DIGITS = "DECIMAL_DIGITS";
    public static final String COL_NUM_PREC_RADIX = "NUM_PREC_RADIX";
    public static final String COL_NULLABLE = "NULLABLE";
    public static final String COL_IS_AUTOINCREMENT = "IS_AUTOINCREMENT";
    public static final String COL_IS_GENERATEDCOLUMN = "IS_GENERATEDCOLUMN";
    public static final String COL_IS_READONLY = "ISREADONLY";
    public static final String COL_REMARKS = "REMARKS";
    public static final String COL_COLUMN_DEF = "COLUMN_DEF";
    public static final String COL_SQL_DATA_TYPE = "SQL_DATA_TYPE";
    public static final String COL_SQL_DATETIME_SUB = "SQL_DATETIME_SUB";
    public static final String COL_CHAR_OCTET_LENGTH = "CHAR_OCTET_LENGTH";
    public static final String COL_ORDINAL_POSITION = "ORDINAL_POSITION";
    public static final String COL_IS_NULLABLE = "IS_NULLABLE";
    public static final String COL_ISKEY = "ISKEY";
    public static final String COL_SCOPE_CATALOG = "SCOPE_CATALOG";
    public static final String COL_SCOPE_SCHEMA = "SCOPE_SCHEMA";
    public static final String COL_SCOPE_TABLE = "SCOPE_TABLE";
    public static final String COL_SOURCE_DATA_TYPE = "SOURCE_DATA_TYPE";
    /**
     * These two have no underscore and differ from the NumericPrecision and NumericScale entries
     * of COLUMN_SPECS only by case.
     */
    public static final String COL_NUMERIC_PRECISION = "NUMERICPRECISION";
    public static final String COL_NUMERIC_SCALE = "NUMERICSCALE";
    /**
     * Mixed-case row names; getters such as getTableName, getDescription and getOrdinal read these
     * keys, and buildColumnRow writes several of them next to the upper-case ones.
     */
    public static final String PROP_ID = "Id";
    public static final String PROP_COLUMN_NAME = "ColumnName";
    public static final String PROP_COLUMN_ORDINAL = "ColumnOrdinal";
    public static final String PROP_ORDINAL = "Ordinal";
    public static final String PROP_TABLE_NAME = "TableName";
    public static final String PROP_BASE_SERVER_NAME = "BaseServerName";
    public static final String PROP_BASE_SCHEMA_NAME = "BaseSchemaName";
    public static final String PROP_BASE_CATALOG_NAME = "BaseCatalogName";
    public static final String PROP_BASE_TABLE_NAME = "BaseTableName";
    public static final String PROP_BASE_COLUMN_NAME = "BaseColumnName";
    public static final String PROP_IS_DB_GENERATED = "IsDBGenerated";
    public static final String PROP_IS_OWNED_BY_DB = "IsOwnedByDB";
    public static final String PROP_COLUMN_SIZE = "ColumnSize";
    public static final String PROP_IS_LONG = "IsLong";
    public static final String PROP_IS_KEY = "IsKey";
    public static final String PROP_IS_ROW_VERSION = "IsRowVersion";
    public static final String PROP_SYSTEM_DATA_TYPE = "SystemDataType";
    public static final String PROP_DATA_TYPE = "DataType";
    public static final String PROP_IS_NULLABLE = "IsNullable";
    public static final String PROP_IS_EXPRESSION = "IsExpression";
    public static final String PROP_IS_HIDDEN = "IsHidden";
    public static final String PROP_IS_READ_ONLY = "IsReadOnly";
    public static final String PROP_DESCRIPTION = "Description";
    public static final String PROP_IS_AUTO_INCREMENT = "IsAutoIncrement";
    public static final String PROP_IS_UNIQUE = "IsUnique";
    public static final String PROP_NON_VERSIONED_PROVIDER_TYPE = "NonVersionedProviderType";
    public static final String PROP_ALLOW_DB_NULL = "AllowDBNull";
    public static final String PROP_PROVIDER_TYPE = "ProviderType";
    public static final String PROP_NUMERIC_SCALE = "NumericScale";
    public static final String PROP_NUMERIC_PRECISION = "NumericPrecision";
    public static final String PROP_PROPERTIES = "Properties";
    public static final String PROP_REFERENCES = "References";
    public static final String PROP_IS_FOREIGN_KEY = "IsForeignKey";
    public static final String PROP_REFERENCED_TABLE_NAME = "ReferencedTableName";
    public static final String PROP_REFERENCED_COLUMN_NAME = "ReferencedColumnName";
    public static final String PROP_NORMALIZED = "Normalized";
    /**
     * Names written by buildTableRow; the Id and Properties names below share their text with the
     * column-row names.
     */
    public static final String TBL_TABLE_CAT = "TABLE_CAT";
    public static final String TBL_TABLE_SCHEM = "TABLE_SCHEM";
    public static final String TBL_TABLE_NAME = "TABLE_NAME";
    public static final String TBL_TABLE_TYPE = "TABLE_TYPE";
    public static final String TBL_REMARKS = "REMARKS";
    public static final String TBL_TYPE_CAT = "TYPE_CAT";
    public static final String TBL_TYPE_SCHEM = "TYPE_SCHEM";
    public static final String TBL_TYPE_NAME = "TYPE_NAME";
    public static final String TBL_SELF_REFERENCING_COL_NAME = "SELF_REFERENCING_COL_NAME";
    public static final String TBL_REF_GENERATION = "REF_GENERATION";
    public static final String TABLE_PROPERTIES = "Properties";
    public static final String TABLE_ID = "Id";
    public static final String TABLE_PROP_NAME = "TableName";
    public static final String TABLE_PROP_SCHEMA_NAME = "SchemaName";
    public static final String TABLE_PROP_CATALOG_NAME = "CatalogName";
    public static final String TABLE_PROP_TYPE = "Type";
    public static final String TABLE_PROP_IS_HIDDEN = "IsHidden";
    /**
     * Procedure-row names; buildProcedureRow writes Id, ProcedureName, CatalogName and SchemaName
     * as literals with the same text.
     */
    public static final String PROC_ID = "Id";
    public static final String PROC_PROP_NAME = "ProcedureName";
    public static final String PROC_PROP_CATALOG_NAME = "CatalogName";
    public static final String PROC_PROP_SCHEMA_NAME = "SchemaName";
    /**
     * Parameter-row names; Id, Ordinal, DataType, SystemDataType and Description reuse the text of
     * column-row names, so a getter such as getDataType reads the same key from either kind of
     * row.
     */
    public static final String PARAM_ID = "Id";
    public static final String PARAM_PROC_NAME = "ProcedureName";
    public static final String PARAM_NAME = "ParameterName";
    public static final String PARAM_ORDINAL = "Ordinal";
    public static final String PARAM_DATA_TYPE = "DataType";
    public static final String PARAM_SYSTEM_DATA_TYPE = "SystemDataType";
    public static final String PARAM_DESCRIPTION = "Description";
    public static final String PARAM_DIRECTION = "Direction";
    public static final String PARAM_SCALE = "Scale";
    /**
     * Layout of table-listing rows in result order; each entry pairs a column name with a number
     * and a java.sql.Types code, and all five names are among those buildTableRow writes.
     */
    public static ColumnSpec[] TABLE_COLUMN_SPECS = new ColumnSpec[] {
        new ColumnSpec("TABLE_CAT", 255, Types.VARCHAR),
        new ColumnSpec("TABLE_SCHEM", 255, Types.VARCHAR),
        new ColumnSpec("TABLE_NAME", 512, Types.VARCHAR),
        new ColumnSpec("TABLE_TYPE", 255, Types.VARCHAR),
        new ColumnSpec("REMARKS", 512, Types.VARCHAR)
    };
    /**
     * Layout of the 28 column-metadata columns in result order; mixed-case names that
     * buildColumnRow also writes, such as ColumnName or TableName, have no entry, and the last two
     * entries use the mixed-case numeric names.
     */
    public static ColumnSpec[] COLUMN_SPECS = new ColumnSpec[] {
        new ColumnSpec("TABLE_CAT", 255, Types.VARCHAR),
        new ColumnSpec("TABLE_SCHEM", 255, Types.VARCHAR),
        new ColumnSpec("TABLE_NAME", 512, Types.VARCHAR),
        new ColumnSpec("COLUMN_NAME", 512, Types.VARCHAR),
        new ColumnSpec("DATA_TYPE", 12, Types.INTEGER),
        new ColumnSpec("TYPE_NAME", 32, Types.VARCHAR),
        new ColumnSpec("COLUMN_SIZE", 12, Types.INTEGER),
        new ColumnSpec("BUFFER_LENGTH", 12, Types.INTEGER),
        new ColumnSpec("DECIMAL_DIGITS", 5, Types.INTEGER),
        new ColumnSpec("NUM_PREC_RADIX", 5, Types.INTEGER),
        new ColumnSpec("NULLABLE", 5, Types.INTEGER),
        new ColumnSpec("REMARKS", 512, Types.VARCHAR),
        new ColumnSpec("COLUMN_DEF", 512, Types.VARCHAR),
        new ColumnSpec("SQL_DATA_TYPE", 12, Types.INTEGER),
        new ColumnSpec("SQL_DATETIME_SUB", 12, Types.INTEGER),
        new ColumnSpec("CHAR_OCTET_LENGTH", 12, Types.INTEGER),
        new ColumnSpec("ORDINAL_POSITION", 12, Types.INTEGER),
        new ColumnSpec("IS_NULLABLE", 12, Types.VARCHAR),
        new ColumnSpec("SCOPE_CATALOG", 255, Types.VARCHAR),
        new ColumnSpec("SCOPE_SCHEMA", 255, Types.VARCHAR),
        new ColumnSpec("SCOPE_TABLE", 255, Types.VARCHAR),
        new ColumnSpec("SOURCE_DATA_TYPE", 5, Types.INTEGER),
        new ColumnSpec("IS_AUTOINCREMENT", 255, Types.VARCHAR),
        new ColumnSpec("IS_GENERATEDCOLUMN", 255, Types.VARCHAR),
        new ColumnSpec("ISREADONLY", 3, Types.BOOLEAN),
        new ColumnSpec("ISKEY", 3, Types.BOOLEAN),
        new ColumnSpec("NumericPrecision", 12, Types.INTEGER),
        new ColumnSpec("NumericScale", 12, Types.INTEGER) 
    };
    /**
     * Layout for procedure listings; the three reserved entries carry 0 as their number and hold
     * REMARKS and PROCEDURE_TYPE at the seventh and eighth positions.
     */
    public static ColumnSpec[] PROCEDURE_COLUMN_SPECS = new ColumnSpec[] {
        new ColumnSpec("PROCEDURE_CAT", 255, Types.VARCHAR),
        new ColumnSpec("PROCEDURE_SCHEM", 255, Types.VARCHAR),
        new ColumnSpec("PROCEDURE_NAME", 512, Types.VARCHAR),
        new ColumnSpec("reserved1", 0, Types.VARCHAR),
        new ColumnSpec("reserved2", 0, Types.VARCHAR),
        new ColumnSpec("reserved3", 0, Types.VARCHAR),
        new ColumnSpec("REMARKS", 512, Types.VARCHAR),
        new ColumnSpec("PROCEDURE_TYPE", 32, Types.SMALLINT) 
    };
    /**
     * Filled by initTypeTables; this null initializer runs before the static block below because
     * static initializers run in source order.
     */
    public static ColumnSpec[] TYPE_INFO_SPECS = null;
    // Rows of type info, one value per TYPE_INFO_SPECS column
    public static String[] TYPE_INFO_VALUES = null;
    /**
     * With the rsd extension, the sys_tablecolumns and sys_data names give the file names that
     * determineSchemaSource and hasDataFile look for, though those methods spell the file names
     * out as literals.
     */
    public static final String SYS_TABLE_COLUMNS_TABLE = "sys_tablecolumns";
    public static final String SYS_CONNECT_TABLE = "sys_connect";
    public static final String SYS_DISCONNECT_TABLE = "sys_disconnect";
    public static final String SYS_TABLES_TABLE = "sys_tables";
    public static final String SYS_CALL_TABLE = "sys_call";
    public static final String SYS_SPS_TABLE = "sys_sps";
    public static final String SYS_VIEWS_TABLE = "sys_views";
    public static final String SYS_DATA_TABLE = "sys_data";
    public static final String SYS_TRANSACTION_TABLE = "sys_transaction";
    public static final String SYS_PREFIX = "sys_";
    /**
     * parseFilters turns this array into the separator string it passes to StringUtils.splitTokens
     * when splitting a filter string into tokens.
     */
    public static char[] SEPARATOR_CHARS = new char[] { ';' };
    public static final String RSD_EXTENSION = "rsd";
    public static final String DIRECTION_IN = "IN";

    static {
        // This block must stay after the TYPE_INFO_SPECS and TYPE_INFO_VALUES declarations: static
        // initializers run top to bottom, so if it came first their null initializers would wipe
        // out the filled tables.
        initTypeTables();
    }

    /**
     * Fills TYPE_INFO_SPECS with the 18 columns of a type-info result and TYPE_INFO_VALUES with
     * nine rows laid out one after another in that column order; i and j advance once per
     * assignment, so adding a column means adding one value to every row and growing both array
     * sizes.
     */
    private static void initTypeTables() {
        TYPE_INFO_SPECS = new ColumnSpec[18];
        int i = 0;
        TYPE_INFO_SPECS[i++] = new ColumnSpec("TYPE_NAME", 255, Types.VARCHAR);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("DATA_TYPE", 5, Types.INTEGER);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("PRECISION", 10, Types.INTEGER);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("LITERAL_PREFIX", 4, Types.VARCHAR);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("LITERAL_SUFFIX", 4, Types.VARCHAR);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("CREATE_PARAMS", 32, Types.VARCHAR);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("NULLABLE", 5, Types.INTEGER);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("CASE_SENSITIVE", 3, Types.BOOLEAN);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("SEARCHABLE", 3, Types.SMALLINT);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("UNSIGNED_ATTRIBUTE", 3, Types.BOOLEAN);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("FIXED_PREC_SCALE", 3, Types.BOOLEAN);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("AUTO_INCREMENT", 3, Types.BOOLEAN);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("LOCAL_TYPE_NAME", 32, Types.VARCHAR);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("MINIMUM_SCALE", 5, Types.INTEGER);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("MAXIMUM_SCALE", 5, Types.INTEGER);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("SQL_DATA_TYPE", 10, Types.INTEGER);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("SQL_DATETIME_SUB", 10, Types.INTEGER);
        TYPE_INFO_SPECS[i++] = new ColumnSpec("NUM_PREC_RADIX", 10, Types.INTEGER);
        // Nine types times 18 columns; in each row the 13th value repeats the type name as
        // LOCAL_TYPE_NAME and the 16th repeats DATA_TYPE as SQL_DATA_TYPE.
        TYPE_INFO_VALUES = new String[162];
        int j = 0;
        // Row for int; its values follow TYPE_INFO_SPECS order: name, data type, precision,
        // literal prefix and suffix, create params, nullable, case sensitive, searchable and so
        // on.
        TYPE_INFO_VALUES[j++] = "int";
        TYPE_INFO_VALUES[j++] = "4";
        TYPE_INFO_VALUES[j++] = "10";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "2";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "int";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "4";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "10";
        // Row for double, starting at index 18, with the same flags as int but null minimum and
        // maximum scale.
        TYPE_INFO_VALUES[j++] = "double";
        TYPE_INFO_VALUES[j++] = "8";
        TYPE_INFO_VALUES[j++] = "53";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "2";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "double";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "8";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "2";
        TYPE_INFO_VALUES[j++] = "decimal";
        TYPE_INFO_VALUES[j++] = "3";
        TYPE_INFO_VALUES[j++] = "38";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "2";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "decimal";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "38";
        TYPE_INFO_VALUES[j++] = "3";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "10";
        // The bit row leaves UNSIGNED_ATTRIBUTE, AUTO_INCREMENT and NUM_PREC_RADIX null where the
        // numeric rows give values.
        TYPE_INFO_VALUES[j++] = "bit";
        TYPE_INFO_VALUES[j++] = "16";
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "2";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "bit";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "16";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "bigint";
        TYPE_INFO_VALUES[j++] = "-5";
        TYPE_INFO_VALUES[j++] = "19";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "2";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "bigint";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "-5";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "10";
        // From here on the character and temporal rows use a single quote as LITERAL_PREFIX and
        // LITERAL_SUFFIX and give 3 for SEARCHABLE, where the numeric rows give 2.
        TYPE_INFO_VALUES[j++] = "varchar";
        TYPE_INFO_VALUES[j++] = "12";
        TYPE_INFO_VALUES[j++] = "8000";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "3";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "varchar";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "12";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "date";
        TYPE_INFO_VALUES[j++] = "91";
        TYPE_INFO_VALUES[j++] = "10";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "3";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "date";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "91";
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = null;
        // The datetime row gives MINIMUM_SCALE 0 and MAXIMUM_SCALE 7, and its SQL_DATETIME_SUB is
        // 3, where the date row has 1 and the time row 0.
        TYPE_INFO_VALUES[j++] = "datetime";
        TYPE_INFO_VALUES[j++] = "93";
        TYPE_INFO_VALUES[j++] = "27";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "3";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "datetime";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "7";
        TYPE_INFO_VALUES[j++] = "93";
        TYPE_INFO_VALUES[j++] = "3";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "time";
        TYPE_INFO_VALUES[j++] = "92";
        TYPE_INFO_VALUES[j++] = "16";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = "'";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "1";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "3";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = null;
        TYPE_INFO_VALUES[j++] = "time";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = "7";
        TYPE_INFO_VALUES[j++] = "92";
        TYPE_INFO_VALUES[j++] = "0";
        TYPE_INFO_VALUES[j++] = null;
    }

    /**
     * Builds a table-listing row from RowFactory; a null or empty schema name is replaced by a
     * fixed default, and the catalog is the same fixed name that buildColumnRow and
     * buildProcedureRow write.
     */
    public static Item buildTableRow(String schemaName, String tableName, TableType tableType, String properties) throws ConnectionException {
        Item row = RowFactory.createRow();
        if (StringUtils.isNullOrEmpty(schemaName))
            schemaName = "OData";
        row.setValue("TABLE_CAT", "CData");
        row.setValue("TABLE_SCHEM", schemaName);
        row.setValue("TABLE_NAME", tableName);
        row.setValue("TableName", tableName);
        // Only ST_TABLE and ST_VIEW are tested, so any other value, null included, is listed as
        // STORED_PROCEDURE.
        if (tableType == TableType.ST_TABLE)
            row.setValue("TABLE_TYPE", "TABLE");
        else if (tableType == TableType.ST_VIEW)
            row.setValue("TABLE_TYPE", "VIEW");
        else
            row.setValue("TABLE_TYPE", "STORED_PROCEDURE");
        // REMARKS repeats the table name, and the five names after it are written as null rather
        // than left out of the row.
        row.setValue("REMARKS", tableName);
        row.setValue("TYPE_CAT", null);
        row.setValue("TYPE_SCHEM", null);
        row.setValue("TYPE_NAME", null);
        row.setValue("SELF_REFERENCING_COL_NAME", null);
        row.setValue("REF_GENERATION", null);
        row.setValue("Properties", properties);
        return row;
    }

    /**
     * Builds a procedure row whose Id and ProcedureName both hold the given name; catalog and
     * schema are the same fixed names the column rows use.
     */
    public static Item buildProcedureRow(String procedureName) throws ConnectionException {
        Item row = RowFactory.createRow();
        row.setValue("Id", procedureName);
        row.setValue("ProcedureName", procedureName);
        row.setValue("CatalogName", "CData");
        row.setValue("SchemaName", "OData");
        return row;
    }

    /**
     * Shortest overload: size 2000, nullability derived from isKey and isReadOnly, empty
     * description, properties and scale (so scale falls back to 6), not generated, no IsOwnedByDB
     * value, not hidden.
     */
    public static Item buildColumnRow(String tableName, String columnName, int ordinal, String typeName, boolean isKey, boolean isReadOnly) throws ConnectionException {
        return buildColumnRow(tableName, columnName, DEFAULT_SIZE_TEXT, ordinal, typeName, isKey, isReadOnly, null, "", "", "", false, null, false);
    }

    /**
     * Same as the six-argument form plus a description, which ends up under REMARKS.
     */
    public static Item buildColumnRow(String tableName, String columnName, int ordinal, String typeName, boolean isKey, boolean isReadOnly, String description) throws ConnectionException {
        return buildColumnRow(tableName, columnName, DEFAULT_SIZE_TEXT, ordinal, typeName, isKey, isReadOnly, null, description, "", "", false, null, false);
    }

    /**
     * Passes its arguments through and fixes the last three: not generated, IsOwnedByDB left
     * unset, not hidden.
     */
    public static Item buildColumnRow(String tableName, String columnName, String columnSize, int ordinal, String typeName, boolean isKey, boolean isReadOnly, String isNullable, String description, String properties, String scale) throws ConnectionException {
        return buildColumnRow(tableName, columnName, columnSize, ordinal, typeName, isKey, isReadOnly, isNullable, description, properties, scale, false, null, false);
    }

    /**
     * Builds one column-metadata row that stores several values under both an upper-case name and
     * a mixed-case name, e.g. COLUMN_NAME and ColumnName. A null or empty size means 2000 and a
     * null or empty scale means 6; other values are parsed with BoolParser.toInt.
     */
    public static Item buildColumnRow(String tableName, String columnName, String columnSize, int ordinal, String typeName, boolean isKey, boolean isReadOnly, String isNullable, String description, String properties, String scale, boolean isGeneratedColumn, String isOwnedByDB, boolean isHidden) throws
            ConnectionException {
        // The row is built on a fresh ItemData and switched to case-insensitive before any value
        // is written, unlike buildTableRow, which takes its row from RowFactory.
        ItemData itemData = new ItemData();
        RowWrapper rowWrapper = new RowWrapper(itemData);
        rowWrapper.setCaseInsensitive(true);
        Item row = rowWrapper;
        if (columnSize == null || columnSize.length() <= 0)
            columnSize = DEFAULT_SIZE_TEXT;
        int size = BoolParser.toInt(columnSize);
        // Precision is the size clamped to 1..38: a size of "50" gives 38, "12" gives 12, and "0"
        // or a negative value gives 1.
        int precision = Math.max(1, Math.min(size, MAX_DECIMAL_PRECISION));
        int intScale = DEFAULT_DECIMAL_SCALE;
        if (scale != null && scale.length() > 0)
            intScale = BoolParser.toInt(scale);
        // Scale cannot exceed precision: size "4" with scale "10" gives precision 4 and scale 4,
        // while the defaults give precision 38 and scale 6 unchanged.
        intScale = Math.min(precision, intScale);
        // Key columns typed "string", matched ignoring case, get a capped size: with
        // MaxPrimaryKeyColumnSize at 100, a size of 2000 becomes 100, and with the setting at 0 or
        // below the cap is 255; precision was already taken from the uncapped size.
        if (isKey && CodecBase.equalsIgnoreCase("string", typeName)) {
            int maxPrimaryKeySize = ConfigStore.instance.getInt("MaxPrimaryKeyColumnSize");
            if (maxPrimaryKeySize > 0)
                size = Math.min(maxPrimaryKeySize, size);
            else
                size = Math.min(MAX_VARCHAR_LENGTH, size);
        }
        // An explicit isNullable text wins; otherwise a column is nullable unless it is both a key
        // and read-only, so isKey true with isReadOnly false still gives YES.
        boolean nullableVal = false;
        if (isNullable != null)
            nullableVal = BoolParser.parse(isNullable);
        else
            nullableVal = !isKey || !isReadOnly;
        // Any name not listed in getSqlTypeCode, "string" included, gives VARCHAR and so takes the
        // default branch of the switch below.
        int type = getSqlTypeCode(typeName);
        // Catalog and schema are fixed names matching those of buildProcedureRow; TABLE_NAME and
        // COLUMN_NAME are each written again under their mixed-case names.
        row.setValue("TABLE_CAT", "CData");
        row.setValue("TABLE_SCHEM", "OData");
        row.setValue("TABLE_NAME", tableName);
        row.setValue("TableName", tableName);
        row.setValue("COLUMN_NAME", columnName);
        row.setValue("ColumnName", columnName);
        // DATA_TYPE holds the java.sql.Types code as text, while TYPE_NAME and DataType keep the
        // caller's type name as given, so "Integer" stays "Integer" while DATA_TYPE holds the
        // INTEGER code.
        row.setValue("DATA_TYPE", String.valueOf(type));
        row.setValue("TYPE_NAME", typeName);
        row.setValue("DataType", typeName);
        // BUFFER_LENGTH and CHAR_OCTET_LENGTH always get 2000, whatever size was passed or capped
        // above.
        row.setValue("BUFFER_LENGTH", DEFAULT_SIZE_TEXT);
        row.setValue("NUM_PREC_RADIX", "10");
        // NULLABLE is 1 or 0, IS_NULLABLE is YES or NO and IsNullable is boolean text, all three
        // taken from the same nullableVal.
        row.setValue("NULLABLE", String.valueOf(nullableVal ? 1 : 0));
        row.setValue("REMARKS", description);
        row.setValue("COLUMN_DEF", null);
        row.setValue("SQL_DATA_TYPE", "0");
        row.setValue("SQL_DATETIME_SUB", "0");
        row.setValue("CHAR_OCTET_LENGTH", DEFAULT_SIZE_TEXT);
        // The ordinal argument counts from 0 and ORDINAL_POSITION from 1, so the first column
        // passes 0 and is reported as 1.
        row.setValue("ORDINAL_POSITION", String.valueOf(ordinal + 1));
        row.setValue("IS_NULLABLE", nullableVal ? "YES" : "NO");
        row.setValue("IsNullable", StringUtils.toBooleanString(nullableVal));
        row.setValue("SCOPE_CATALOG", null);
        row.setValue("SCOPE_SCHEMA", null);
        row.setValue("SCOPE_TABLE", null);
        row.setValue("SOURCE_DATA_TYPE", null);
        // IS_AUTOINCREMENT is always NO; only IS_GENERATEDCOLUMN follows its argument.
        row.setValue("IS_AUTOINCREMENT", "NO");
        row.setValue("IS_GENERATEDCOLUMN", isGeneratedColumn ? "YES" : "NO");
        row.setValue("Properties", properties);
        // Numeric codes report the clamped precision and scale, so an int column with the default
        // size shows COLUMN_SIZE 38 and DECIMAL_DIGITS 6; every other code, including BOOLEAN,
        // DATE, TIMESTAMP, TIME and VARCHAR, reports the possibly capped size and 255 for
        // precision and scale.
        switch (type) {
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.DOUBLE: {
                row.setValue("COLUMN_SIZE", "" + precision);
                row.setValue("NumericPrecision", "" + precision);
                row.setValue("DECIMAL_DIGITS", "" + intScale);
                row.setValue("NumericScale", "" + intScale);
                break;
            }
            default: {
                row.setValue("COLUMN_SIZE", "" + size);
                row.setValue("NumericPrecision", "255");
                row.setValue("DECIMAL_DIGITS", "255");
                row.setValue("NumericScale", "255");
                break;
            }
        }
        // Must run after the switch, because COLUMN_SIZE is only set inside it; ColumnSize is what
        // getColumnSize reads back.
        row.setValue("ColumnSize", row.getValue("COLUMN_SIZE"));
        // Flags are stored as boolean text; isReadOnly later converts IsReadOnly back through
        // BoolParser.
        row.setValue("IsKey", StringUtils.toBooleanString(isKey));
        row.setValue("IsReadOnly", StringUtils.toBooleanString(isReadOnly));
        row.setValue("IsHidden", StringUtils.toBooleanString(isHidden));
        // When not given, IsOwnedByDB is left absent rather than set to null, so isOwnedByDb
        // derives it from key and read-only.
        if (isOwnedByDB != null)
            row.setValue("IsOwnedByDB", isOwnedByDB);
        return row;
    }

    /**
     * The suffix test ignores case, so "Orders#CACHE" counts; a null name throws
     * NullPointerException from toLowerCase, as in the two tests below.
     */
    public static boolean isCacheName(String tableName) {
        return tableName.toLowerCase().endsWith(CACHE_SUFFIX.toLowerCase());
    }

    public static boolean isTempName(String tableName) {
        return tableName.toLowerCase().endsWith(TEMP_SUFFIX.toLowerCase());
    }

    public static boolean isDeletedName(String tableName) {
        return tableName.toLowerCase().endsWith(DELETED_SUFFIX.toLowerCase());
    }

    /**
     * Adds #Cache only when it is missing, so applying it twice still gives "Orders#Cache", not
     * "Orders#Cache#Cache".
     */
    public static String toCacheName(String tableName) {
        if (isCacheName(tableName))
            return tableName;
        return tableName + CACHE_SUFFIX;
    }

    /**
     * Same rule as toCacheName, for the #Deleted suffix.
     */
    public static String toDeletedName(String tableName) {
        if (isDeletedName(tableName))
            return tableName;
        return tableName + DELETED_SUFFIX;
    }

    /**
     * Strips at most one suffix, tested in the order #Cache, #Deleted, #Temp: "Orders#Temp#Cache"
     * gives "Orders#Temp"; since a suffix has the same length in any case, "Orders#CACHE" gives
     * "Orders".
     */
    public static String toBaseName(String tableName) {
        if (isCacheName(tableName))
            return tableName.substring(0, tableName.length() - CACHE_SUFFIX.length());
        if (isDeletedName(tableName))
            return tableName.substring(0, tableName.length() - DELETED_SUFFIX.length());
        if (isTempName(tableName))
            return tableName.substring(0, tableName.length() - TEMP_SUFFIX.length());
        // Only names without any of the three suffixes reach the configured delimiter: with "_"
        // the name "Orders_EU" becomes "Orders", cut at the first occurrence, and a name starting
        // with the delimiter becomes empty; an empty setting leaves the name unchanged.
        String delim = ConfigStore.instance.getString("TableNameDelimiter", "");
        if (!delim.equals("")) {
            int delimIndex = tableName.indexOf(delim);
            if (delimIndex > -1)
                return tableName.substring(0, delimIndex);
        }
        return tableName;
    }

    /**
     * Parses the whole filter string on every call and keeps the rules whose table matches this
     * one ignoring case, plus rules whose table is exactly "*", such as the one a "*" token
     * produces.
     */
    public static List<FilterRule> getFiltersFor(String rawFilters, String tableName) {
        List<FilterRule> rules = parseFilters(rawFilters);
        List<FilterRule> result = new ArrayList<FilterRule>();
        for (FilterRule rule : rules)
            if (CodecBase.equalsIgnoreCase(tableName, rule.table) || rule.table.equals("*"))
                result.add(rule);
        return result;
    }

    /**
     * Each token has the form table=col1,col2 and yields one rule per listed column:
     * "Orders=Id,-Name" gives an ADD rule for Id and a REMOVE rule for Name, both on table Orders;
     * null or empty input gives an empty list.
     */
    public static List<FilterRule> parseFilters(String rawFilters) {
        List<FilterRule> rules = new ArrayList<FilterRule>();
        if (StringUtils.isNullOrEmpty(rawFilters))
            return rules;
        String[] tokens = StringUtils.splitTokens(rawFilters, true, new String(SEPARATOR_CHARS));
        for (String token : tokens) {
            // split("=") keeps only the text between the first and second "=" as the column list,
            // so "T=a=b" lists only "a".
            String[] parts = token.split("=");
            // A token whose table part is "*", such as "*" or "*=Id", adds one STAR rule for all
            // tables and columns and ends parsing, so "Orders=Id;*;Items=Sku" yields the Orders
            // rule and the STAR rule only.
            if (parts[0].equals("*")) {
                FilterRule rule = new FilterRule();
                rule.column = "*";
                rule.action = FilterAction.STAR;
                rule.table = "*";
                rules.add(rule);
                break;
            }
            // A token without a column list after "=" yields no rules.
            if (parts.length < 2)
                continue;
            // Columns are split on commas; a lone "*" becomes STAR, and any column containing "-"
            // becomes REMOVE with every "-" deleted, so "-Ship-Date" is a REMOVE rule for
            // "ShipDate".
            String[] filters = StringUtils.split(parts[1], ',');
            for (String filter : filters) {
                FilterAction action;
                if (filter.equals("*"))
                    action = FilterAction.STAR;
                else if (filter.contains("-"))
                    action = FilterAction.REMOVE;
                else
                    action = FilterAction.ADD;
                FilterRule rule = new FilterRule();
                rule.column = (filter.indexOf('-') > -1) ? filter.replace("-", "") : filter;
                rule.action = action;
                rule.table = parts[0];
                rules.add(rule);
            }
        }
        return rules;
    }

    /**
     * Linear scan returning the first row whose COLUMN_NAME matches ignoring case, or null when
     * none does; it reads only COLUMN_NAME, not the ColumnName fallback that getColumnName uses.
     */
    public static Item findColumn(List<Item> columns, String colName) throws ConnectionException {
        for (Item column : columns)
            if (CodecBase.equalsIgnoreCase(colName, column.getValue("COLUMN_NAME")))
                return column;
        return null;
    }

    /**
     * A key flagged unique answers true at once; otherwise the names go into a Hashtable, where
     * repeats collapse, and their count is compared with the size of getColumns(), so names a, b,
     * a give 2 against 3 and false. A null name throws from Hashtable.put.
     */
    public static boolean hasUniqueColumns(KeyInfo indexColumns) throws Exception {
        Hashtable keyCols = new Hashtable();
        if (indexColumns.unique)
            return true;
        for (KeyColumn column : indexColumns.columns)
            keyCols.put(column.getName(), 0);
        return keyCols.size() == indexColumns.getColumns().size();
    }

    /**
     * True for the name Id in any letter case, such as "ID" or "id".
     */
    public static boolean isIdColumn(Vector exclusionPatterns, String column) {
        return column.equalsIgnoreCase("Id");
    }

    /**
     * Scans the selected columns for "*": on its own it returns true, next to other columns it
     * throws the error built with code 400, and without it, as with an empty column list, the
     * result is false.
     */
    public static boolean isStarSelect(DerivedSelect derivedSelect) throws Exception {
        for (ColumnRef column : derivedSelect.columns)
            if (column.name.equals("*")) {
                if (derivedSelect.columns.size() <= 1)
                    return true;
                throw ErrorBuilder.createError(400, "'*' must be the only column in the query when used.");
            }
        return false;
    }

    /**
     * Case-insensitive test of whether a column name appears among the selected columns.
     */
    private static boolean containsColumnName(String colName, List<ColumnRef> derivedCols) {
        for (ColumnRef derivedCol : derivedCols)
            if (CodecBase.equalsIgnoreCase(derivedCol.name, colName))
                return true;
        return false;
    }

    /**
     * Derives column rows from the names of the first data row only, so names found only in later
     * rows are not listed; each column is typed "string", non-key and read-only, numbered from 0
     * in name order, and nullable because it is not a key. No rows gives an empty list.
     */
    public static List<Item> buildColumnsFromNames(List<Item> rawData, QueryContext context) throws ConnectionException {
        List<Item> columns = new ArrayList<Item>();
        if (rawData.size() < 1)
            return columns;
        Item firstRow = rawData.get(0);
        String[] colNames = firstRow.getNames();
        int i = 0;
        for (String colName : colNames) {
            Item columnRow = buildColumnRow(context.tableName, colName, i++, "string", false, true);
            columns.add(columnRow);
        }
        return columns;
    }

    /**
     * Decides the schema source in this order: a #Deleted script name reads from data; a named
     * script found as name.rsd in the folder or in scriptInfo reads from script info; otherwise
     * whether sys_tablecolumns.rsd and sys_data.rsd exist decides between columns, data and script
     * info.
     */
    public static SchemaSource determineSchemaSource(String scriptFolder, ScriptInfo scriptInfo, String scriptName) throws Exception {
        if (scriptName != null && scriptName.length() > 0 && isDeletedName(scriptName))
            return SchemaSource.FROM_DATA;
        String columnsFile = "sys_tablecolumns.rsd";
        String columnsPath = StringUtils.combinePath(scriptFolder, columnsFile);
        if (scriptName != null && scriptName.length() > 0) {
            String scriptFile = scriptName + "." + RSD_EXTENSION;
            String scriptPath = "";
            // A failure to build the script path is swallowed, leaving the path empty so that only
            // scriptInfo is asked.
            try {
                scriptPath = StringUtils.combinePath(scriptFolder, scriptFile);
            } catch (Exception e) {}
            // && binds tighter than ||, so this reads as: the path is non-empty and the file
            // exists, or scriptInfo holds the script.
            if (scriptPath.length() > 0 && new File(scriptPath).exists() || scriptInfo.containsScript(scriptFile))
                return SchemaSource.FROM_SCRIPTINFO;
        }
        // A folder without a columns script on disk or in scriptInfo uses data when a sys_data
        // script exists and script info otherwise; a folder holding only sys_data.rsd gives
        // FROM_DATA.
        if (!StringUtils.isNullOrEmpty(scriptFolder) && !(new File(columnsPath)).exists() && !scriptInfo.containsScript(columnsFile)) {
            if (hasDataFile(scriptFolder, scriptInfo))
                return SchemaSource.FROM_DATA;
            return SchemaSource.FROM_SCRIPTINFO;
        }
        // Without a folder only scriptInfo can supply scripts, so the same choice is made from
        // scriptInfo alone, with the columns script tried first.
        if (StringUtils.isNullOrEmpty(scriptFolder)) {
            if (scriptInfo.containsScript(columnsFile))
                return SchemaSource.FROM_COLUMNS;
            if (hasDataFile(scriptFolder, scriptInfo))
                return SchemaSource.FROM_DATA;
            return SchemaSource.FROM_SCRIPTINFO;
        }
        // Reached only with a folder whose sys_tablecolumns.rsd exists on disk or in scriptInfo.
        return SchemaSource.FROM_COLUMNS;
    }

    /**
     * True when sys_data.rsd exists in a non-empty folder or is held by scriptInfo.
     */
    public static boolean hasDataFile(String scriptFolder, ScriptInfo scriptInfo) throws Exception {
        String dataFile = "sys_data.rsd";
        String dataPath = StringUtils.combinePath(scriptFolder, dataFile);
        if (!StringUtils.isNullOrEmpty(scriptFolder) && (new File(dataPath)).exists())
            return true;
        return scriptInfo.containsScript(dataFile);
    }

    /**
     * Reads the mixed-case TableName, which buildTableRow and buildColumnRow both write.
     */
    static String getTableName(Item row) throws ConnectionException {
        return row.getValue("TableName");
    }

    static String getId(Item row) throws ConnectionException {
        return row.getValue("Id");
    }

    /**
     * Prefers COLUMN_NAME and falls back to ColumnName only when the first is null, so rows built
     * with either naming give a name.
     */
    static String getColumnName(Item row) throws ConnectionException {
        String v = row.getValue("COLUMN_NAME");
        if (v == null)
            v = row.getValue("ColumnName");
        return v;
    }

    /**
     * Reads Ordinal, not the one-based ORDINAL_POSITION that buildColumnRow writes.
     */
    static int getOrdinal(Item row) throws ConnectionException {
        return StringUtils.toInt(row.getValue("Ordinal"));
    }

    /**
     * Converts the IsNullable text to a boolean through BoolParser, back to text, then parses that
     * with false as the fallback passed to StringUtils.toBoolean.
     */
    static boolean isNullable(Item row) throws ConnectionException {
        Object v0 = BoolParser.convert(row.getValue("IsNullable"), Boolean.TYPE, "");
        String v = StringUtils.toStringValue(v0);
        return StringUtils.toBoolean(v, false);
    }

    /**
     * Reads ColumnSize, the copy of COLUMN_SIZE that buildColumnRow makes after its type switch.
     */
    static int getColumnSize(Item row) throws ConnectionException {
        return StringUtils.toInt(row.getValue("ColumnSize"));
    }

    static String getSystemDataType(Item row) throws ConnectionException {
        return row.getValue("SystemDataType");
    }

    /**
     * Converts the SystemDataType text to a Class through BoolParser and returns it as a
     * reflection Type.
     */
    static Type getSystemDataTypeClass(Item row) throws ConnectionException {
        return (Type) BoolParser.convert(row.getValue("SystemDataType"), Class.class, "");
    }

    /**
     * Same three-step conversion as isNullable, applied to the upper-case IS_GENERATEDCOLUMN,
     * which buildColumnRow writes as YES or NO.
     */
    static boolean isGeneratedColumn(Item row) throws ConnectionException {
        Object v0 = BoolParser.convert(row.getValue("IS_GENERATEDCOLUMN"), Boolean.TYPE, "");
        String v = StringUtils.toStringValue(v0);
        return StringUtils.toBoolean(v, false);
    }

    /**
     * Unlike the other flag getters this parses ISKEY directly with StringUtils.toBoolean, without
     * the BoolParser step, falling back to false.
     */
    static boolean isKey(Item row) throws ConnectionException {
        return StringUtils.toBoolean(row.getValue("ISKEY"), false);
    }

    /**
     * An explicit IsOwnedByDB wins; when it is absent, the column counts as owned only if it is
     * both a key and read-only.
     */
    static boolean isOwnedByDb(Item row) throws ConnectionException {
        if (row.getValue("IsOwnedByDB") == null)
            return isKey(row) && isReadOnly(row);
        return StringUtils.toBoolean(row.getValue("IsOwnedByDB"), false);
    }

    static String getBaseServerName(Item row) throws ConnectionException {
        return row.getValue("BaseServerName");
    }

    static String getBaseSchemaName(Item row) throws ConnectionException {
        return row.getValue("BaseSchemaName");
    }

    static String getBaseCatalogName(Item row) throws ConnectionException {
        return row.getValue("BaseCatalogName");
    }

    static String getBaseTableName(Item row) throws ConnectionException {
        return row.getValue("BaseTableName");
    }

    static String getBaseColumnName(Item row) throws ConnectionException {
        return row.getValue("BaseColumnName");
    }

    /**
     * Reads Description, while buildColumnRow stores its description argument under REMARKS.
     */
    static String getDescription(Item row) throws ConnectionException {
        return row.getValue("Description");
    }

    /**
     * isExpression, isReadOnly and isUnique use the same BoolParser-then-toBoolean conversion as
     * isNullable, each falling back to false.
     */
    static boolean isExpression(Item row) throws ConnectionException {
        Object v0 = BoolParser.convert(row.getValue("IsExpression"), Boolean.TYPE, "");
        String v = StringUtils.toStringValue(v0);
        return StringUtils.toBoolean(v, false);
    }

    static boolean isReadOnly(Item row) throws ConnectionException {
        Object v0 = BoolParser.convert(row.getValue("IsReadOnly"), Boolean.TYPE, "");
        String v = StringUtils.toStringValue(v0);
        return StringUtils.toBoolean(v, false);
    }

    static boolean isUnique(Item row) throws ConnectionException {
        Object v0 = BoolParser.convert(row.getValue("IsUnique"), Boolean.TYPE, "");
        String v = StringUtils.toStringValue(v0);
        return StringUtils.toBoolean(v, false);
    }

    public static boolean matchesFilter(List<FilterRule> rules, Item row) throws ConnectionException {
        // The column name comes from info:name; the rules are checked in order and the loop stops
        // at the first that passes, so an empty rule list gives false.
        String name = row.getValue("info:name");
        // Only a REMOVE rule for another column is skipped
        for (FilterRule rule : rules)
            if (CodecBase.equalsIgnoreCase(rule.column, name) || rule.action != FilterAction.REMOVE || rule.action == FilterAction.STAR)
                return true;
        return false;
    }

    /**
     * Matching ignores case, and any other name maps to VARCHAR.
     * A null name throws NullPointerException.
     */
    public static int getSqlTypeCode(String typeName) {
        if (typeName.equalsIgnoreCase("int") || typeName.equalsIgnoreCase("integer"))
            return Types.INTEGER;
        if (typeName.equalsIgnoreCase("double"))
            return Types.DOUBLE;
        if (typeName.equalsIgnoreCase("long"))
            return Types.BIGINT;
        if (typeName.equalsIgnoreCase("decimal"))
            return Types.DECIMAL;
        if (typeName.equalsIgnoreCase("boolean"))
            return Types.BOOLEAN;
        if (typeName.equalsIgnoreCase("date"))
            return Types.DATE;
        if (typeName.equalsIgnoreCase("datetime"))
            return Types.TIMESTAMP;
        if (typeName.equalsIgnoreCase("time"))
            return Types.TIME;
        return Types.VARCHAR;
    }

    /**
     * Several codes share a name: BIT and BOOLEAN give BIT, FLOAT and REAL give FLOAT, LONGVARBINARY
     * and VARCHAR give VARCHAR. Unlisted codes give "UNKNOWN".
     */
    static String toSqlTypeName(int typeCode) throws SQLException {
        switch (typeCode) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "BIT";
            case Types.TINYINT:
                return "TINYINT";
            case Types.SMALLINT:
                return "SMALLINT";
            case Types.INTEGER:
                return "INTEGER";
            case Types.BIGINT:
                return "BIGINT";
            case Types.FLOAT:
            case Types.REAL:
                return "FLOAT";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.DECIMAL:
                return "DECIMAL";
            case Types.LONGVARBINARY:
            case Types.VARCHAR:
                return "VARCHAR";
            case Types.CHAR:
                return "CHAR";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.TIMESTAMP:
                return "TIMESTAMP";
            case Types.NULL:
                return "NULL";
        }
        // NUMERIC, LONGVARCHAR, BINARY and VARBINARY reach UNKNOWN here, although toJavaClassName
        // maps them to class names.
        return "UNKNOWN";
    }

    /**
     * Maps a java.sql.Types code to the Java class name of its values: BIGINT gives BigInteger,
     * every binary and character code gives String, and any unlisted code gives java.lang.Object.
     */
    static String toJavaClassName(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                return "java.lang.Integer";
            case Types.BIGINT:
                return "java.math.BigInteger";
            case Types.REAL:
                return "java.lang.Float";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "java.lang.Double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "java.math.BigDecimal";
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                return "java.lang.String";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
        }
        return "java.lang.Object";
    }

    /**
     * Reads DataType, which buildColumnRow fills with the caller's type name.
     */
    static String getDataType(Item row) throws ConnectionException {
        return row.getValue(PROP_DATA_TYPE);
    }

    /** NumericScale, or 0 when absent. */
    static int getScale(Item row) throws ConnectionException {
        String v = row.getValue(PROP_NUMERIC_SCALE);
        // An absent or empty NumericScale gives 0; otherwise the text goes through
        // BoolParser.toInt.
        return StringUtils.isEmpty(v) ? 0 : BoolParser.toInt(v);
    }

    /**
     * The comparison is case-sensitive, and
     * SystemDataType must be present because equals is called on it.
     */
    static int getDefaultScale(Item row) throws ConnectionException {
        if (getSystemDataType(row).equals("decimal") || getSystemDataType(row).equals("double"))
            return DEFAULT_DECIMAL_SCALE;
        return 0;
    }

    /**
     * Copies each row's underlying data with ItemData.copy and wraps the copy in a new RowWrapper;
     * each element must be a RowWrapper, since any other Item fails the cast with
     * ClassCastException.
     */
    static List<Item> copyRows(Collection<Item> synchronizedRows) {
        List<Item> output = new ArrayList<Item>();
        for (Item row : synchronizedRows) {
            output.add(new RowWrapper(ItemData.copy(((RowWrapper) row).getData(), false), true));
        }

        return output;
    }

    /**
     * Reads every remaining row of rs into case-insensitive rows holding only text, then closes
     * rs; an exception while reading still propagates, but rs is closed first in the finally block
     * and a failure to close is ignored.
     */
    public static List<Item> readResultSet(ResultSet rs, ODataConnection connection) throws Exception {
        List retVal = new ArrayList();
        ResultSetMetaData metaData = null;
        int columnCount = 0;
        String[] columnNames;
        try {
            metaData = rs.getMetaData();
            columnCount = metaData.getColumnCount();
            columnNames = new String[columnCount];
            // JDBC columns are numbered from 1, so slot i of the array holds column i + 1.
            for (int i = 0; i < columnNames.length; i++)
                columnNames[i] = metaData.getColumnName(i + 1);

            // Replace result column names by the internal column names of their tables
            if (ConfigStore.instance.getBoolean("UseInternalName")) {
                // Per-table maps from column name to InternalColumnName, keyed by the lower-cased
                // table name, so each table's columns are fetched from the connection once per
                // call even when it supplies several result columns.
                Hashtable tableInternalColumnNames = new Hashtable();
                for (int i = 0; i < columnNames.length; i++) {
                    String tableName = metaData.getTableName(i + 1);
                    // Columns without a table name or a column name keep the name the result set
                    // reports.
                    if (StringUtils.isNullOrEmpty(tableName) || StringUtils.isNullOrEmpty(columnNames[i]))
                        continue;
                    tableName = tableName.toLowerCase();
                    if (!tableInternalColumnNames.containsKey(tableName)) {
                        List<Item> columns = connection.getColumns(tableName, SchemaReader.SchemaType.SYS_SCRIPT_SCHEMA);
                        Hashtable internalColumnNames = new Hashtable();
                        for (Item column : columns) {
                            String columnName = getColumnName(column);
                            String internalColumnName = column.getValue("InternalColumnName");
                            // Only columns with both a name and an internal name are mapped; the
                            // lookup below uses the exact result column name, since Hashtable keys
                            // are case-sensitive.
                            if (!StringUtils.isNullOrEmpty(columnName) && !StringUtils.isNullOrEmpty(internalColumnName))
                                internalColumnNames.put(columnName, internalColumnName);
                        }
                        tableInternalColumnNames.put(tableName, internalColumnNames);
                    }
                    if (tableInternalColumnNames.containsKey(tableName) && ((Hashtable) tableInternalColumnNames.get(tableName)).containsKey(columnNames[i]))
                        columnNames[i] = ((String) ((Hashtable) tableInternalColumnNames.get(tableName)).get(columnNames[i]));
                }

            }
            while (rs.next()) {
                ItemData itemData = new ItemData();
                RowWrapper rowWrapper = new RowWrapper(itemData);
                rowWrapper.setCaseInsensitive(true);
                Item row = rowWrapper;
                for (int i = 0; i < columnNames.length; i++) {
                    String colName = columnNames[i];
                    Object v = rs.getObject(i + 1);
                    // A SQL NULL is stored as an empty string, so NULL and empty text look the
                    // same to callers; other values become text through StringUtils.toStringValue,
                    // and names pass through normalizeName.
                    if (v == null)
                        v = "";
                    row.setValue(StringUtils.normalizeName(colName), StringUtils.toStringValue(v));
                }

                retVal.add(row);
            }
        } finally {
            try {
                rs.close();
            } catch (Exception exception) {
            }
        }
        return retVal;
    }

    /**
     * Returns without checking for a null or empty name; otherwise the name is reduced by
     * getBaseName and matched ignoring case against the plan columns, then against the WHERE
     * columns, where "*" matches anything and a trailing "*" matches by prefix, so "Ship*" accepts
     * "ShipCity". With no match it throws the QueryException built by ErrorMessages, naming the
     * reduced column and the table.
     */
    public static void checkColumnExists(String desiredColumn, List<Item> planColumns, List<Item> whereColumns, String tableName) throws Exception {
        if (desiredColumn == null || desiredColumn.length() <= 0)
            return;
        desiredColumn = getBaseName(desiredColumn);
        boolean columnFound = false;
        for (Item col : planColumns) {
            String existingName = getColumnName(col);
            if (!CodecBase.equalsIgnoreCase(desiredColumn, existingName))
                continue;
            columnFound = true;
            break;
        }

        if (!columnFound)
            for (Item col : whereColumns) {
                String existingName = getColumnName(col);
                if (existingName != null) {
                    if ("*".equals(existingName)) {
                        columnFound = true;
                        break;
                    }
                    // The stored name loses its final "*" and is lower-cased, and the desired
                    // name, also lower-cased, must start with what is left.
                    if (existingName.endsWith("*")) {
                        String matchPart = existingName.toLowerCase().substring(0, existingName.length() - 1);
                        if (desiredColumn.toLowerCase().startsWith(matchPart)) {
                            columnFound = true;
                            break;
                        }
                    }
                    if (CodecBase.equalsIgnoreCase(desiredColumn, existingName)) {
                        columnFound = true;
                        break;
                    }
                }
            }

        if (!columnFound)
            throw ErrorMessages.createException("QueryException", "Unrecognized column [{0}] in query for table [{1}].", new Object[] { desiredColumn, tableName });
    }

    // Cuts a '#' suffix, or else keeps the part after the last '.'
    private static String getBaseName(String columnName) {
        // The "#" test comes first, so "t.Name#x" gives "t.Name" with its prefix kept, while
        // "t.Name" gives "Name" and "Name" stays as it is.
        int hashPos = columnName.lastIndexOf('#');
        if (hashPos > -1)
            return columnName.substring(0, hashPos);
        int dotPos = columnName.lastIndexOf('.');
        if (dotPos > -1)
            return columnName.substring(dotPos + 1);
        else
            return columnName;
    }
}
