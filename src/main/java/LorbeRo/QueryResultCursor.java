/*
 * Presents the rows a procedure returned as a cursor with numbered columns. The constructor tries
 * to load the procedure's schema, then derives the columns from the names and value counts found
 * in the rows. getResultSet hands rows and columns to StatementFactory. advance moves a row index
 * that starts at -1, getValue reads the current row by column position, and reset drops the rows.
 */
package LorbeRo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class QueryResultCursor
{
    /**
     * One Item per output column, in the order expandColumns discovers them; getValue's index
     * selects from this list.
     */
    private List<Item> columns = new ArrayList<Item>();
    private List<Item> rows = null;
    private List<Item> schemaColumns = new ArrayList<Item>();
    private int rowIndex = -1;
    private String delimiter = ";";
    private Hashtable<Integer, Integer> valueCounts = new Hashtable<Integer, Integer>();
    private ODataConnection connection;

    public QueryResultCursor(String procedureName, List<String> columnNames, List<Item> rows, ODataConnection connection) throws ConnectionException
    {
        this.rows = rows;
        this.connection = connection;

        try
        {
            // On failure schemaColumns stays the empty list from its initializer, so every column
            // gets the default size "2000".
            this.schemaColumns = connection.getProcedureSchema(procedureName);
        }
        catch (Exception e) {
            // without a schema, column sizes fall back to the default
        }
        boolean isFlat = connection.isFlatResults();
        buildColumns(procedureName, columnNames, isFlat);
    }

    public ActiveScript getResultSet() throws ConnectionException
    {
        ActiveScript result;
        try
        {
        	result = StatementFactory.create(rows, columns, connection);
        }
        catch (Exception e)
        {
          throw new ConnectionException("getQueryResultSet", e.getMessage());
        }
        return result;
    }

    private void buildColumns(String procedureName, List<String> columnNames, boolean isFlat) throws ConnectionException
    {
        columns.clear();
        // An empty name list or a "*" counts as a wildcard, and "*" together with other names
        // throws. The columns themselves always come from the row contents in expandColumns.
        boolean hasWildcard = columnNames.size() == 0;

        if ((!hasWildcard) && (columnNames.indexOf("*") >= 0))
        {
            hasWildcard = true;
        }
        if ((hasWildcard) && (columnNames.size() > 1))
        {
            throw ErrorFactory.createException("QueryException", "'*' must be the only column in the query when used.", new Object[0]);
        }
        expandColumns(procedureName, isFlat);
    }

    /**
     * Collects column names across all rows without duplicates. For example, a row whose "tag" has
     * 3 values adds "tag#" plus "tag#" followed by k+1 for k = 0..2, while a single-valued "name"
     * adds just "name". A later row with 4 tag values adds only the fourth. With isFlat, any count
     * above 0 becomes 1, so "tag" is added plain, and a name with 0 values adds nothing.
     */
    private void expandColumns(String procedureName, boolean isFlat) throws ConnectionException
    {
        if (rows.size() == 0) {
            return;
        }
        int colIndex = 0;
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.size(); i++)
        {
            Item row = rows.get(i);
            String[] columnNames = row.getNames();

            for (int j = 0; j < columnNames.length; j++)
            {
                String expandedColumnName;
                String colName = columnNames[j];
                int valueCount = row.getValueCount(colName);
                if (isFlat) {
                    valueCount = valueCount > 0 ? 1 : 0;
                }
                if (valueCount > 1)
                {
                    expandedColumnName = colName + "#";
                    if (!names.contains(expandedColumnName))
                    {
                        Item col = createColumn(procedureName, expandedColumnName, colIndex++);
                        columns.add(col);
                        names.add(expandedColumnName);
                    }

                }

                for (int k = 0; k < valueCount; k++)
                {

                    if (valueCount > 1)
                        expandedColumnName = colName + "#" + StringUtil.format(k + 1);
                    else {
                        expandedColumnName = colName;
                    }

                    if (!names.contains(expandedColumnName))
                    {
                        Item col = createColumn(procedureName, expandedColumnName, colIndex++);
                        columns.add(col);
                        names.add(expandedColumnName);
                    }
                }
            }
        }
    }

    private Item createColumn(String procedureName, String colName, int index) throws ConnectionException
    {
        // The schema match ignores case on "info:name". A missing or empty "info:columnsize" gives
        // "2000", and every column is typed "string".
        Item schemaCol = findSchemaColumn(colName);
        String columnSize = null;
        if (schemaCol != null)
        {
            columnSize = schemaCol.getValue("info:columnsize");
        }
        if ((columnSize == null) || (columnSize.length() <= 0))
        {
            columnSize = "2000";
        }
        return ColumnInfo2.buildColumnRow(procedureName, colName, columnSize, index, "string", false, true, null, "", "", "", false, null, false);
    }

    private Item findSchemaColumn(String colName) throws ConnectionException
    {
        for (Item column : schemaColumns)
        {
            if (colName.equalsIgnoreCase(column.getValue("info:name")))
            {
                return column;
            }
        }
        return null;
    }

    public boolean advance()
    {
        if (rows == null) {
            return false;
        }
        // The index advances even past the end, so after advance returns false, isPositioned is
        // also false.
        rowIndex += 1;

        if (rowIndex < rows.size()) {
            return true;
        }
        return false;
    }

    public boolean isPositioned()
    {
        if (rows == null) {
            return false;
        }
        if (rowIndex < 0) {
            return false;
        }

        if (rowIndex >= rows.size()) {
            return false;
        }
        return true;
    }

    /**
     * Requires advance to have positioned the cursor, since the row is taken at rowIndex. With
     * several values the result is joined with a trailing delimiter; for example, values a and b
     * give "a;b;". No values give null.
     */
    public Object getValue(int index) throws Exception
    {
        if ((index < 0) || (index >= columns.size()))
        {
            throw new Exception("IndexOutOfRangeException");
        }
        Item column = columns.get(index);
        String columnName = column.getValueAt("ColumnName", 0);
        Item row = rows.get(rowIndex);
        String value;
        int valueCount = row.getValueCount(columnName);

        if (valueCount == 0)
        {
            value = null;
        }
        else if (valueCount == 1)
        {
            value = row.getValue(columnName);
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < valueCount; j++)
            {
                sb.append(row.getValueAt(columnName, j));
                sb.append(delimiter);
            }
            value = sb.toString();
        }
        return value;
    }

    public void reset()
    {
        // With rows null, advance and isPositioned return false; the columns list is kept.
        rows = null;
        rowIndex = -1;
    }

    public boolean hasRows()
    {
        return rows.size() > 0;
    }

    public int getRowCount()
    {
        return rows.size();
    }
}
