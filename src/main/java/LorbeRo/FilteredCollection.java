/*
 * Both constructors pass ColumnInfo2.COLUMN_SPECS to ResultSetMetadataWrapper. They differ only in
 * whether the data comes as keyed lists with a context string or as a single list.
 */
package LorbeRo;

import java.util.Hashtable;
import java.util.List;

class FilteredCollection
  extends ResultSetMetadataWrapper
{
  public FilteredCollection(Hashtable<String, List<Item>> data, String context, ODataConnection connection)
    throws Exception
  {
    super(ColumnInfo2.COLUMN_SPECS, data, context, connection);
  }

  public FilteredCollection(List<Item> data, ODataConnection connection) throws RsbException {
    super(ColumnInfo2.COLUMN_SPECS, data, connection);
  }
}
