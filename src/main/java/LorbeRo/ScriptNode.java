package LorbeRo;

import java.util.Enumeration;
import java.util.Vector;

/** One element of a parsed script, with its compiled statement. */
public class ScriptNode {
	/** The script an element comes from. */
	public static class Source {
		public String fileName;
		public int lineOffset;
	}

	final String name;
	final ScriptNode parent;
	public final Vector<ScriptAttribute> attributes = new Vector<ScriptAttribute>();
	final Vector<ScriptNode> children = new Vector<ScriptNode>();
	public int line;
	public Source source;
	public ScriptStatement statement;

	ScriptNode(String name, ScriptNode parent, Source source, int line) {
		this.name = name;
		this.parent = parent;
		this.source = source;
		this.line = line;
	}

	public String getName() { return name; }
	public ScriptNode getParent() { return parent; }
	public Vector<ScriptNode> getChildren() { return children; }

	/** The raw value of an attribute, or null. */
	String attr(String name) {
		for (ScriptAttribute a : attributes) {
			if (a.getName().equals(name)) return a.getValue();
		}
		return null;
	}

	/** Runs the statements of the child elements in order. */
	void runChildren(ExecutionContext ec) throws ConnectionException {
		for (Enumeration<ScriptNode> e = children.elements(); e.hasMoreElements(); ) {
			ScriptNode child = e.nextElement();
			if (child.statement != null) child.statement.execute(ec);
		}
	}
}
