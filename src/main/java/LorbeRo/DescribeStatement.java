package LorbeRo;

/**
 * DESCRIBE table: the same rows as SHOW COLUMNS FROM table.
 */
class DescribeStatement extends ShowStatement {
	public DescribeStatement(TokenReader reader) throws Exception {
		objectName = reader.next().text;
		setKind(4);
		skipRest(reader);
	}
}
