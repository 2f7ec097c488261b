package LorbeRo;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inputs and outputs an operation or function declares in its rsb:info markup.
 */
public class OperationInfo {
	/** What render lists: inputs, outputs, namespaces (not kept here, so none), or all. */
	public static final int TYPE_INPUT = 1, TYPE_OUTPUT = 2, TYPE_NAMESPACE = 4, TYPE_ALL = 7;
	private static final Pattern TAG = Pattern.compile("<(input|output)\\b([^>]*)>");
	private static final Pattern ATTR = Pattern.compile("([\\w:]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|([^\\s/>]+))");
	private final String operation;
	private final Vector<ParamSpec> inputs = new Vector<ParamSpec>();
	private final Vector<ParamSpec> outputs = new Vector<ParamSpec>();
	/** What a script's rsb:info declares as its HTTP methods and its properties. */
	public String methods = "";
	public String properties = "";
	private int type = TYPE_ALL;
	private String mask = "*";

	public OperationInfo(String operation) {
		this.operation = operation;
	}

	/**
	 * Reads the inputs and outputs from the rsb:info markup. An input is optional unless it
	 * says required='true' (or req=true).
	 */
	public void parseInfo(String info) {
		Matcher m = TAG.matcher(info);
		while (m.find()) {
			ParamSpec p = new ParamSpec();
			p.optional = true;
			Matcher a = ATTR.matcher(m.group(2));
			while (a.find()) {
				String value = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
				String key = a.group(1);
				if (key.equals("name")) p.paramName = value;
				else if (key.equals("xs:type")) p.typeName = value;
				else if (key.equals("required") || key.equals("req")) p.optional = !value.equalsIgnoreCase("true");
				else if (key.equals("desc")) p.description = value;
				else if (key.equals("default")) p.defaultValue = value;
			}
			(m.group(1).equals("input") ? inputs : outputs).add(p);
		}
	}

	public void loadInfoXml(String info) {
		parseInfo(info);
	}

	public void setType(int type) {
		this.type = type;
	}

	/** A glob over the names; null is "*". */
	public void setMask(String mask) {
		this.mask = mask == null ? "*" : mask;
	}

	/** Gives a row (name, type, description, req and def for inputs) for each input and output of the type and mask. */
	public void render(ExecutionContext context) {
		for (int i = 0; i < 2; i++) {
			if ((type & (i + 1)) == 0) continue;
			for (ParamSpec p : i == 0 ? inputs : outputs) {
				if (p.paramName == null || !GlobMatcher.matches(p.paramName, mask)) continue;
				Item row = new Item();
				row.setValue("name", p.paramName);
				row.setValue("type", i == 0 ? "input" : "output");
				row.setValue("description", p.description);
				if (i == 0) row.setValue("req", String.valueOf(!p.optional));
				if (i == 0) row.setValue("def", p.defaultValue);
				context.push(row.data);
			}
		}
	}

	public Vector getInputs() {
		return inputs;
	}

	public Vector getOutputs() {
		return outputs;
	}
}
