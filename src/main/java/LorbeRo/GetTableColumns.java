/*
 * Lists the columns of a named table over an ODataConnection and writes each one as an output
 * item. The connection ID and table come from the context inputs. Setting listpseudocolumns to
 * true switches to the connection's procedure parameters, and setting sysresults to false is
 * rejected. The connection is closed in finally, before any item is written.
 */
package LorbeRo;

import java.util.List;

public class GetTableColumns implements ItemReference {

	public GetTableColumns()
	{
	}
	
	public String describe() {
		return "";
	}

	public void execute(CallHandler context) throws ConnectionException {
		ODataConnection conn = new ODataConnection();
		List<Item> columns = null;
		try
		{
			boolean getPseudo = false;
			boolean getSys = true;
			String connectionID = context.getInput( ODataConnection.CONNECTION_OBJECT_KEY );
			String table = context.getInput( "query:table" );
			if(connectionID == null)
				throw new Exception("Connection ID must be specified to get table columns.");

			if(table == null)
				throw new Exception("The table must be specified to get table columns.");

			// get connection settings
			conn.loadSettings( connectionID );
			// open connection
			conn.openConnection();
			
			if( context.getInput( "listpseudocolumns" ) != null ) 
			{
				getPseudo = BoolParser.parse( context.getInput( "listpseudocolumns" ) );
			}

			if( getPseudo )
			{
				columns = conn.getProcedureParameters( table );
			}
			else
			{
				if( context.getInput( "sysresults" ) != null )
				{
					getSys = BoolParser.parse( context.getInput( "sysresults" ) );
				}

				if( !getSys )
				{
					throw new ConnectionException("getTableColumns", 
							"The sysresults input is deprecated." );
				}
						
				columns = conn.getColumns( table, SchemaReader.SchemaType.SYS_SCRIPT_SCHEMA, true, false );
			}
		}
		catch( Exception e )
		{
			// Every failure above, including missing inputs and the sysresults
			// ConnectionException, is wrapped into one error whose message carries the cause's
			// text.
			throw ErrorFactory.create("adoGetTableColumns", 
				"Unable to get table columns. {0}", 
				new Object[]{ HeapException.messageOf(e) });
		}
		finally
		{
			try
			{
				// close our connection
				conn.close();
			}
			catch( Exception e )
			{
				throw new ConnectionException("adoGetTableColumns", e.getMessage() );
			}
		}
		if(columns != null) {
			for( Item column : columns ) {
				// Flushes after each item, so output is sent column by column.
				context.getOutput().addItem( column );
				context.flush();
			}
		}
	}
}
