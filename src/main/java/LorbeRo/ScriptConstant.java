package LorbeRo;

/**
 * One token read by TokenReader. The end of the statement is a token whose text is null.
 */
class ScriptConstant extends ConstantColumn {
	ScriptConstant(String text, int position) {
		super(text, position);
	}
}
