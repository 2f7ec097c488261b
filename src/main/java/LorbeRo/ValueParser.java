package LorbeRo;

import java.math.BigDecimal;

/**
 * The value of a constant expression: NULL, a whole number (Long), a decimal number (BigDecimal)
 * or text. Function calls are not evaluated here.
 */
class ValueParser {
	private final ColumnRef expression;

	ValueParser(ColumnRef expression) {
		this.expression = expression;
	}

	Object parse() throws ScriptException {
		if (expression.constant == null)
			throw new ScriptException(16, Messages.unsupportedStatement(expression.name));
		String text = expression.constant.text;
		if (text == null || text.equalsIgnoreCase("NULL"))
			return null;
		if (text.matches("[-+]?\\d+"))
			return Long.valueOf(text);
		if (text.matches("[-+]?\\d*\\.\\d+"))
			return new BigDecimal(text);
		return text;
	}
}
