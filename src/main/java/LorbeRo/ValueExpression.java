package LorbeRo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * An attribute value of a script: literal text with [reference] parts. A reference is
 * [item.attr], or [attr] for the current item; a missing value reads as empty text. Formatters
 * follow the reference, each after a |: [item.attr | name(arg, 'arg')].
 */
public class ValueExpression {
	/** The formatters, by the name the title of their description gives ([rss:attr | name(...)]). */
	static final Hashtable<String, Describable> FORMATTERS = new Hashtable<String, Describable>();
	static {
		for (Describable f : new Describable[] {new BooleanOrFunction(), new DateCompareFunction(), new EndsWithFunction(),
				new FileSizeFormatter(), new ImplodeFormatter(), new IsAlphaFunction(), new ItalicFormatter(),
				new LeapYearChecker(), new LeftPadFunction(), new NotEqualsFunction(), new Sha1Function()}) {
			String title = f.describe();
			int bar = title.indexOf('|');
			FORMATTERS.put(title.substring(bar + 1, title.indexOf('(', bar)).trim(), f);
		}
	}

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
			String[] calls = parts.get(i).split("\\|");
			String value = ec.resolve(calls[0].trim());
			for (int c = 1; c < calls.length; c++) value = format(ec, calls[0].trim(), value, calls[c].trim());
			if (value != null) sb.append(value);
		}
		return sb.toString();
	}

	/**
	 * Applies a formatter call name or name(args) to the value; a formatter of the attribute's
	 * values (implode) is given them all. Arguments are separated by commas and may be quoted.
	 */
	String format(ExecutionContext ec, String ref, String value, String call) throws ConnectionException {
		int open = call.indexOf('(');
		String name = (open < 0 ? call : call.substring(0, open)).trim().toLowerCase();
		Describable f = FORMATTERS.get(name);
		if (f == null) throw new LocatedException("rsb:expression", "Unknown formatter " + name + ".", node);
		List<String> args = new ArrayList<String>();
		if (open >= 0) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*('[^']*'|\"[^\"]*\"|[^,]*?)\\s*(,|\\)\\s*$)").matcher(call.substring(open + 1));
			while (m.find()) {
				String a = m.group(1);
				args.add(a.length() > 1 && (a.charAt(0) == '\'' || a.charAt(0) == '"') ? a.substring(1, a.length() - 1) : a);
			}
			if (args.size() == 1 && args.get(0).isEmpty()) args.clear();
		}
		String[] a = args.toArray(new String[0]);
		if (f instanceof StringFunction) return ((StringFunction) f).evaluate(value, a);
		int dot = ref.indexOf('.');
		ItemData item = dot > 0 && ec.getItem(ref.substring(0, dot)) != null ? ec.getItem(ref.substring(0, dot)) : null;
		String attr = item != null ? ref.substring(dot + 1) : ref;
		if (item == null) item = ec.getCurrentItem();
		String[] values = item.getValueCount(attr) == 0 ? null : new String[item.getValueCount(attr)];
		for (int i = 0; values != null && i < values.length; i++) values[i] = item.getValueAt(attr, i + 1);
		return f.apply(values, a);
	}
}
