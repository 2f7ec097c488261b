/*
 * Runs parsed script statements against a shared ScriptContext. execute dispatches on the
 * statement's command type: DECLARE stores a parsed type, a variable SET stores a parsed value,
 * any other SET registers the text and sends a handle packet, and a table statement sends columns
 * built from bound names. Variables, globals and tables in the context are shared between
 * statements, so a DECLARE or SET must run before a later statement can resolve the name.
 */
package LorbeRo;

import java.util.Iterator;
import java.util.Vector;

class ScriptHandler extends ScriptVisitor
{
	private ScriptContext context;
	
	public ScriptHandler(ScriptContext context)
	{
		this.context = context;
	}
	
	@Override
	public void execute(ClientConnection network, ParsedStatement statement, Object[] reqData)
		throws ScriptException
	{
		// Dispatch goes by the command's runtime class. Any command that is not a declare, set or
		// table statement raises error 16 with the statement text.
		QueryContext command = statement.getCommand();
		
		if(command instanceof DeclareStatement)
		{
			declareVariable(network, (DeclareStatement) command);
		}

		else if(command instanceof SetStatement)
		{
			SetStatement set = (SetStatement) command;
			
			// A variable assignment stores a value locally, while other SET commands produce a
			// packet sent to the client.
			if(set.isVariableAssignment())
				assignValue(network, set);
			else
				writeLookup(network, set);
		}

		else if (command instanceof TableStatement) 
		{
			sendTable(network, (TableStatement) command);
		}
	
		else		
			throw new ScriptException(16, 
					Messages.unsupportedStatement(statement.getText()));
	}
			
	private void declareVariable(ClientConnection network,
							    DeclareStatement command) 
		throws ScriptException
	{
		// The declared type spec is parsed and stored under the variable name. A later assignment
		// to the same name replaces it in the same symbol table.
		TypeInfo type = TypeInfo.parse(command.typeSpec);

		context.variables.set(command.name, type);	
	}
											 
	private void writeLookup(ClientConnection network, SetStatement command)
		throws ScriptException
	{
		// Save statement to be returned to client.
		short version = context.tables.register(command.text, 
				command.arguments);

		// Build message that client will interpret.
		PacketBuilder packet = new PacketBuilder();
		// The packet carries the session, a zero short, the version returned by register and a
		// zero long.
		PacketWriter.writeHandle(packet, context.session, 
				(short) 0, version, 0L);

		// Send the message to the client.
		network.send((short) 4, 
				packet.toBytes(),
				3);
	}
											  
	private void assignValue(ClientConnection network,
							 SetStatement command)
		throws ScriptException
	{
		// Prepare datatype parser.
		ValueParser parser =  new ValueParser(
				command.variableValue);

		// Parse value to object.
		Object value = parser.parse();

		// Save result to symbol table.
		String name = command.variableName;
		// The parsed object replaces whatever was stored under that name, including a type stored
		// by a DECLARE.
		context.variables.set(name, value);
	}

	private void sendTable(ClientConnection network, TableStatement command)
		throws ScriptException
	{
		// Only input tables are handled. Other table statements return without sending anything.
		if (command.isInputTable)
		{
			// Get metadata for columns in the parameter inputtable.
			ColumnInfo[] columns = new ColumnInfo[command.columnRefs.size()];

			Vector table = new Vector();
			Vector handles = new Vector();

			// index advances once per resolved column, so columns fills in the same order as
			// columnRefs.
			int index = 0;

			Iterator names = command.columnRefs.iterator();
			while (names.hasNext())
			{
				ColumnRef ref = (ColumnRef) names.next();

				// Resolve the variable or table.
				Binding binding = resolveVariable(ref.source);
				
				// An unresolved source stops the whole table with error 16 and sends nothing.
				if (binding != null)
				{
					// Type information of the bound value.
					TypeInfo type = binding.getType();

					// Save to collection of columns.
					columns[index++] =
							ColumnFactory.create(ref.columnName, type.dataType,
							(int) type.size, type.precision, type.scale, false, false, false);
					
					// Handles are collected in column order, so the handle at position n belongs
					// to column n.
					handles.add(binding.getHandle());
				}
				else {
					throw new ScriptException(16, 
							Messages.unresolvedName(ref.source));
				}
			}

			// All collected handles form a single entry in table.
			table.add(handles);

			Vector rows = ColumnFactory.buildRows(columns, command);

			// Send the table data to the client.
			sendResult(network, 
					new TableResult(rows, table),
					(short) 193,
					false);
		}
	}

	private Binding resolveTable(String name)
	{
		if (name != null)
			return context.tables.lookup(name);
		
		else
			return null;
	}
	
	private Binding resolveVariable(String name)
	{
		if (name != null)
		{
			if (name.startsWith("@@"))
				return context.globals.lookup(name);

			else if (name.startsWith("@"))
				return context.variables.lookup(name);
			
			else
				return context.tables.lookup(name);
		}

		else 
			return null;
	}
}
