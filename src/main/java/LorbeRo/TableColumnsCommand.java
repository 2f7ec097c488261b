/*
 * Lists a table's columns as output rows of a call handler. getTableColumns picks a connection,
 * fetches either procedure parameters or column metadata for the "table" input, and passes each
 * item to addColumnInfo. addColumnInfo copies the item's fields into outputs and pushes one row. A
 * connection opened here is closed in finally, and any failure is rethrown as an RsbException
 * named gettablecolumns.
 */
package LorbeRo;

import java.util.Iterator;
import java.util.List;

public class TableColumnsCommand
{
	public static void getTableColumns(final Connection2 conn, CallHandler handler, String provider) throws RsbException 
    {
        ODataConnection provConn = null;
        boolean conned = false;
        Exception excp = null;
		try {
			// A non-empty provider gets a new connection that is configured from conn and opened.
			// Setting conned lets finally close it. Otherwise the handler's connection is used and
			// left open.
			if(provider != null && provider.length() > 0) {
                provConn = ConnectionFactory.createConnection(provider);
                conn.configure(provConn);
                provConn.open();
                conned = true;
			} else {
                provConn = ConnectionFactory.getDataConnection(handler);
            }

			List colValues;
			// When listpseudocolumns parses as true, procedure parameters are listed instead of
			// ordinary columns.
			boolean pseudo = BoolParser.parse(handler.getInput("listpseudocolumns"));
			if (pseudo)
				colValues = provConn.getProcedureParameters(handler.getInput("table"));
			else
				colValues = provConn.getColumns(handler.getInput("table"),  SchemaReader.SchemaType.ADO_NET_SCHEMA, true, true);

			for (Iterator iter = colValues.iterator(); iter.hasNext(); ) {
				Item column = (Item) iter.next();
				addColumnInfo(handler, column);
			}
		} catch(Exception ex) {
			throw new RsbException("gettablecolumns", ex.getMessage());
		} finally {
            // A disconnect failure is held and thrown after finally. If the body already threw,
            // that exception propagates and the disconnect error is dropped.
            try {
                if (conned && provConn != null)
                    provConn.disconnect();
            } catch (Exception ex) {
                excp = ex;
            }
        }
        if (excp != null)
            throw new RsbException("gettablecolumns", excp.getMessage());
	}

    private static void addColumnInfo(CallHandler handler, Item column) throws RsbException
    {
    	// Columns whose IsHidden value reads "true" in any letter case produce no row.
    	if (column.get("IsHidden").toString().toLowerCase().equals(("true")))
    		return;
    	
		handler.setOutput("type", column.get("type"));
		handler.setOutput("columnname", column.get("COLUMN_NAME").toString());
		handler.setOutput("datatype", column.get("TYPE_NAME").toString());
		handler.setOutput("ordinal", column.get("ORDINAL_POSITION").toString());
		// "IsKey".toUpperCase() gives "ISKEY", so this looks up a different key from the
		// mixed-case names used for the other fields.
		handler.setOutput("iskey", column.get("IsKey".toUpperCase()).toString());
		handler.setOutput("tablename", column.get("TABLE_NAME").toString());
		handler.setOutput("columnsize", column.get("COLUMN_SIZE").toString());
		// Only the exact text "YES" maps to "true". Any other value, including "yes", maps to
		// "false".
		handler.setOutput("isnullable", column.get("IS_NULLABLE").toString().equals("YES")? "true" : "false");
		handler.setOutput("isreadonly", column.get("IsReadOnly").toString());
		handler.setOutput("description", column.get("REMARKS"));
		handler.setOutput("scale", column.get("NumericScale").toString());
		handler.setOutput("precision", column.get("NumericPrecision").toString());
		handler.setOutput("info:required", column.get("info:required"));
        // Each extra field whose name matches "other:*" is copied under the same name.
        String[] nms = column.select("other:*");
        for (int i = 0; i < nms.length; i++)
            handler.setOutput(nms[i], column.get(nms[i]));
		
		// Emits the outputs set above as one row, so each visible column yields exactly one row.
		handler.pushRow();
    }	
}
