package LorbeRo;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute value of a script: literal text with [reference] parts. A reference is
 * [item.attr], or [attr] for the current item; a missing value reads as empty text.
 */
public class ValueExpression {
	private final List<String> parts = new ArrayList<String>(); // even index: text, odd: reference
	private final ScriptNode node;

	public ValueExpression(String text, ScriptNode node) throws LocatedException {
		this.node = node;
		int at = 0;
		while (true) {
			int open = text.indexOf('[', at);
			if (open < 0) break;
			int close = text.indexOf(']', open);
			if (close < 0) throw new LocatedException("rsb:expression", "Missing ] in [" + text + "].", node);
			parts.add(text.substring(at, open));
			parts.add(text.substring(open + 1, close).trim());
			at = close + 1;
		}
		parts.add(text.substring(at));
	}

	public boolean isDynamic() {
		return parts.size() > 1;
	}

	public String evaluate(ExecutionContext ec) throws ConnectionException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.size(); i++) {
			if (i % 2 == 0) {
				sb.append(parts.get(i));
				continue;
			}
			if (ec == null) throw new LocatedException("rsb:expression", "[" + parts.get(i) + "] needs a running script.", node);
			String value = ec.resolve(parts.get(i));
			if (value != null) sb.append(value);
		}
		return sb.toString();
	}
}
