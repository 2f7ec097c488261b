package LorbeRo;

import java.util.List;

/**
 * The operation that lists the service's entity sets: one record per table whose name matches the
 * tablename input (all when it is empty), with TableName. It opens its own connection from the
 * connectionobject input, as GetTableColumns does; the tables' href is left to the caller (the
 * service URL followed by the name).
 */
public class TableQuery implements ItemReference {

	public void execute(CallHandler context) throws RsbException {
		String connectionID = context.getInput(ODataConnection.CONNECTION_OBJECT_KEY);
		if (connectionID == null) {
			throw new ConnectionException("TableQuery", "Connection ID must be specified to list tables.");
		}
		ODataConnection conn = new ODataConnection();
		List<Item> tables;
		try {
			conn.loadSettings(connectionID);
			conn.openConnection();
			tables = conn.getTables(TableType.ST_TABLE, StringUtils.isNullOrEmpty(context.getInput("tablename")) ? null : context.getInput("tablename"));
		} catch (RsbException e) {
			throw e;
		} catch (Exception e) {
			throw new ConnectionException("TableQuery", "Unable to list tables. " + e.getMessage());
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
				// the tables were read
			}
		}
		for (Item table : tables) {
			context.setOutput("TableName", table.getValue("TABLE_NAME"));
			context.pushRecord();
		}
	}
}
