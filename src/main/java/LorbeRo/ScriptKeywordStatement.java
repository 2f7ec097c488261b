package LorbeRo;

/**
 * A statement that starts with a script keyword (DECLARE, BEGIN, ...); only the keyword is kept.
 */
class ScriptKeywordStatement extends QueryContext {
	public final String keyword;

	public ScriptKeywordStatement(String keyword) {
		this.keyword = keyword;
	}
}
