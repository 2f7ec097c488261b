/*
 * Turns SQL-like script text into statements. parseStatement reads the leading keyword, builds the
 * matching statement object from the same TokenReader, and rewrites that object's text through
 * SqlSyntax.preprocess using the true/false variables and engine name. It then wraps the object
 * with the consumed source text and a kind label. parse handles one statement and rejects empty
 * input; parseAll loops over a whole script.
 */
package LorbeRo;

import java.util.ArrayList;

class ParsedStatement 
{
	private String text;
	private BaseToken initialCommand;
	/**
	 * Empty for script keywords and user statements; otherwise set by parseStatement right after
	 * construction.
	 */
	private String kind;

	public BaseToken command; 
	
	private ParsedStatement(String text, BaseToken command) {
		this.initialCommand = command;
		this.text = text;
		this.command = command;
		this.kind = "";
	}
	
	/**
	 * Null unless the command is a NamedQuery.
	 */
	public String getQueryName() {
		if (command instanceof NamedQuery) {
			return ((NamedQuery) this.command).getQueryName();
		}
		return null;
	}
	
	/** The command, when it is a statement the script handler runs; else null. */
	public QueryContext getCommand() {
		return command instanceof QueryContext ? (QueryContext) command : null;
	}

	public String getText() {
		return this.text;
	}
	
	public String getKind() {
		return this.kind;
	}
	
	public static ParsedStatement parse(String source, ParseSettings settings) throws Exception {
		// A null settings passes null variables and a null engine name on to the other overload.
		String[] trueFalseVariables = null;
		String engineName = null;
		if (settings != null) {
			trueFalseVariables = settings.getTrueFalseVariables();
			engineName = settings.getEngineName();
		}
		return parse(source, trueFalseVariables, engineName);
	}

	public static ParsedStatement parse(String source, String[] trueFalseVariables, String engineName) throws Exception {
		// Only the first statement is read; text after it is not examined here.
		TokenReader parser = new TokenReader(source);
		ParsedStatement st = parseStatement(parser, trueFalseVariables, engineName);
		if (st == null)
			throw parser.error("Empty statement.");
		return st;
	}

	private static ParsedStatement parseStatement(TokenReader parser, String[] trueFalseVariables, String engineName) throws Exception {
		String kind = "";
		// Marks where consumedText at the end of parseStatement starts, so the stored text spans
		// the keyword through the statement's end.
		parser.markStart();
		ScriptConstant keyword = SqlSyntax.readKeyword(parser);
		// No keyword means nothing is left to read; parse turns this null into an error, and
		// parseAll skips it.
		if (keyword.isEmpty())
			return null;
		BaseToken command = null;
		if (keyword.equals("SELECT")) {
			SqlSyntax.skipWhitespace(parser);
			// For example, "SELECT @x" becomes a ShowVariableStatement of kind "SELECT VARIABLE",
			// and "SELECT a FROM t" becomes a SelectStatement.
			if (parser.peek().value.startsWith("@")) {
				command = new ShowVariableStatement(parser);
				kind = "SELECT VARIABLE";
			} else {
				command = new SelectStatement(parser);
				kind = "SELECT";
			}
		} else if (keyword.equals("SHOW")) {
			command = new ShowStatement(parser);
			kind = "SHOW";
		} else if (keyword.equals("DESCRIBE") || keyword.equals("DESC")) {
			command = new DescribeStatement(parser);
			kind = "DESCRIBE";
		} else if (keyword.equals("SET")) {
			command = new SetStatement(parser);
			kind = "SET";
		} else if (keyword.equals("DELETE")) {
			command = new DeleteStatement(parser);
			kind = "DELETE";
		} else if (keyword.equals("INSERT")) {
			command = new InsertStatement(parser);
			kind = "INSERT";
		} else if (keyword.equals("UPDATE")) {
			command = new UpdateStatement(parser);
			kind = "UPDATE";
		} else if (keyword.equals("CALL")) {
			command = new CallStatement(parser);
			kind = "CALL";
		} else if (keyword.equals("USE")) {
			command = new UseStatement(parser);
			kind = "USE";
		} else if (keyword.equals("CACHE")) {
			command = new CacheStatement(parser);
			kind = "CACHE";
		} else if (keyword.equals("METAQUERY")) {
			command = new MetaQueryStatement(parser);
			kind = "METAQUERY";
		} else if (keyword.equals("MEMORYQUERY")) {
			command = new MemoryQueryStatement(parser);
			kind = "MEMORYQUERY";
		} else if (keyword.equals("LOADMEMORYQUERY")) {
			command = new LoadMemoryQueryStatement(parser);
			kind = "LOADMEMORYQUERY";
		} else if (SqlSyntax.isScriptKeyword(keyword)) {
			command = new ScriptKeywordStatement(keyword.value);
		} else {
			// Any other keyword is tried as a user statement; if construction throws, command
			// stays null and the unrecognized-keyword error follows.
			try {
				command = new SqlUserStatement(parser);
			} catch (Exception exception) {}
			if (command == null)
				throw parser.error(Messages.format("Unrecognized keyword: '{0}'.", new Object[] { keyword.value }));
		}
		// words[1] replaces the command text; words[0] becomes the query name only when a
		// NamedQuery has none yet.
		String[] words = SqlSyntax.preprocess(command.text, trueFalseVariables, engineName);
		command.text = words[1];
		if (command instanceof NamedQuery && ((NamedQuery) command).getQueryName() == null)
			((NamedQuery) command).setQueryName(words[0]);
		ParsedStatement st = new ParsedStatement(parser.consumedText(), command);
		st.kind = kind;
		return st;
	}

	public static ParsedStatement[] parseAll(String script, String[] trueFalseVariables, String engineName) throws Exception {
		TokenReader parser = new TokenReader(script);
		ArrayList<ParsedStatement> statements = new ArrayList<ParsedStatement>();
		while (!parser.atEnd()) {
			ParsedStatement result = parseStatement(parser, trueFalseVariables, engineName);
			// The delimiter is skipped even when no statement was read, so the next pass starts
			// after it.
			SqlSyntax.skipDelimiter(parser);
			if (result == null)
				continue;
			statements.add(result);
		}
		// A script holding only whitespace or delimiters yields the same "Empty statement." error
		// as parse.
		if (statements.size() == 0)
			throw parser.error(Messages.get("Empty statement."));
		return statements.toArray(new ParsedStatement[0]);
	}



}
