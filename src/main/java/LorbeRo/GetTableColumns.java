package LorbeRo;

import java.util.List;

public class GetTableColumns implements ScriptFile {

	public GetTableColumns()
	{
	}
	
	public String getName() {
		return "";
	}

	public void execute(RequestContext context) throws ConnectionException {
		DataConnection conn = new DataConnection();
		List columns = null;
		try
		{
			// Pseudo columns are off and system results on unless the inputs say otherwise.
			boolean getPseudo = false;
			boolean getSys = true;
			String connectionID = context.getInput( DataConnection.CONNECTION_OBJECT_KEY );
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
				getPseudo = BooleanUtil.parse( context.getInput( "listpseudocolumns" ) );
			}

			if( getPseudo )
			{
				// With pseudo columns requested, input parameters are listed instead of table
				// columns.
				columns = conn.getInputParameters( table );
			}
			else
			{
				if( context.getInput( "sysresults" ) != null )
				{
					getSys = BooleanUtil.parse( context.getInput( "sysresults" ) );
				}

				// Passing sysresults as false is rejected rather than ignored.
				if( !getSys )
				{
					throw new ConnectionException("getTableColumns", 
							"The sysresults input is deprecated." );
				}
						
				columns = conn.getColumns( table, SchemaOptions.SchemaType.SYS_SCRIPT_SCHEMA, true, false );
			}
		}
		catch( Exception e )
		{
			// Every failure, including missing inputs, is reported under this one error code.
			throw ErrorFactory.create("adoGetTableColumns", 
				"Unable to get table columns. {0}", 
				new Object[]{ HeapException.errorCode(e) });
		}
		finally
		{
			// Runs on success and failure alike. An exception thrown here replaces any error from
			// the try block.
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
		// Columns are written only after the connection is closed, and each item is flushed as it
		// is added.
		if(columns != null) {
			for( Object obj : columns ) {
				context.getOutput().addItem( (ColumnDefinition)obj );
				context.flush();
			}
		}
	}
}
