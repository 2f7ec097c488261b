package LorbeRo;

/**
 * The command processor of a MetaDataConnection.
 */
class MetaDataCommandProcessor extends CommandProcessor {
	MetaDataCommandProcessor(MysqlStatementExecutor executor) {
		super(executor);
	}
}
