package LorbeRo;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inputs and outputs an operation or function declares in its rsb:info markup.
 */
public class OperationInfo {
	private static final Pattern TAG = Pattern.compile("<(input|output)\\b([^>]*)>");
	private static final Pattern ATTR = Pattern.compile("([\\w:]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|([^\\s/>]+))");
	private final String operation;
	private final Vector<ParamSpec> inputs = new Vector<ParamSpec>();
	private final Vector<ParamSpec> outputs = new Vector<ParamSpec>();
	/** What a script's rsb:info declares as its HTTP methods and its properties. */
	public String methods = "";
	public String properties = "";

	public OperationInfo(String operation) {
		this.operation = operation;
	}

	/**
	 * Reads the inputs and outputs from the rsb:info markup. An input is optional unless it
	 * says required='true' (or req=true).
	 */
	public void setName(String info) {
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
			}
			(m.group(1).equals("input") ? inputs : outputs).add(p);
		}
	}

	public Vector getInputs() {
		return inputs;
	}

	public Vector getOutputs() {
		return outputs;
	}
}
