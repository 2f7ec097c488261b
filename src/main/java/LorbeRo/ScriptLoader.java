package LorbeRo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Stack;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads, compiles and runs a script (.rsd/.rsb): XML whose rsb: elements are the keywords.
 * <pre>
 * rsb:script                      the root
 * rsb:info name= description=     what the script takes and gives: its input and output
 *                                 children; an input with @info set gets these as rows
 * rsb:set attr=[item.]name value= sets a value (a name ending in '#' adds one to a list)
 * rsb:validate item= attr= code= desc=  fails unless the value is there (ValidateRule)
 * rsb:call op= [input=item]       runs an operation; its children run once per record it gives,
 *                                 with that record as the current item
 * rsb:enum attr=name# [item=]     runs its children once per value of the list, with each
 *                                 list attribute's value at that index under the name without '#'
 * rsb:select value=               runs the first rsb:case child that matches (SwitchCase),
 *                                 else its rsb:default child
 * rsb:push [item=]                gives a copy of the item (default: the current one) as a row
 * rsb:throw code= desc=           fails with that error
 * </pre>
 * Values are ValueExpressions: text with [item.attr] or [attr] references.
 */
public class ScriptLoader implements ItemReference {
	/** Reads the rsb:info of a script. */
	public static class Reader {
		final ScriptLoader loader;
		Reader(ScriptLoader loader) { this.loader = loader; }

		public OperationInfo readInfo() throws RsbException {
			OperationInfo info = new OperationInfo(loader.path);
			info.parseInfo(loader.describe());
			// the methods (e.g. GET,POST) and properties the rsb:info element declares
			for (ScriptNode n : loader.root == null ? new java.util.Vector<ScriptNode>() : loader.root.getChildren()) {
				if (!n.getName().equals("rsb:info")) continue;
				if (n.attr("methods") != null) info.methods = n.attr("methods");
				if (n.attr("properties") != null) info.properties = n.attr("properties");
			}
			return info;
		}
	}

	/** Where the embedded scripts are, with an index.txt naming them. */
	static final String RESOURCES = "/LorbeRo/scripts/";

	final String path;
	public Reader reader = new Reader(this);
	String text;
	ScriptNode root;

	public ScriptLoader(String path) {
		this.path = path;
	}

	/** Loads file from folder when it is there, else the embedded script name. */
	public void load(String folder, String file, String name, Object input, Object output) throws RsbException {
		File f = folder == null ? new File(file) : new File(folder, file);
		try {
			if (f.isFile()) {
				text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				root = compile(text, f.getPath());
				return;
			}
			InputStream in = name == null ? null : ScriptLoader.class.getResourceAsStream(RESOURCES + name);
			if (in == null) throw new RsbException("rsb:script", "The script [" + file + "] was not found.");
			try {
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
			root = compile(text, name);
		} catch (java.io.IOException e) {
			throw new RsbException("rsb:script", "The script [" + file + "] cannot be read: " + e.getMessage());
		}
	}

	public OperationInfo getInfo() throws RsbException {
		return reader.readInfo();
	}

	/** Loads the script of this loader's path. */
	public void parse() throws RsbException {
		load(null, path, null, null, null);
	}

	/** Runs the script with the context's input; its rows go to the context's result store. */
	public void run(ExecutionContext ctx) throws RsbException {
		ctx.invoke(this, null, null, null, null);
	}

	public String describe() {
		int start = text == null ? -1 : text.indexOf("<rsb:info");
		int end = start < 0 ? -1 : text.indexOf("</rsb:info>", start);
		return end < 0 ? "" : text.substring(start, end + "</rsb:info>".length());
	}

	/** Runs the script in the handler's frame; with @info set it gives the rsb:info rows instead. */
	public void execute(CallHandler handler) throws RsbException {
		ExecutionContext ctx = ((CallHandlerImpl) handler).getSession();
		if (ctx.getInputData().getValue("@info") != null) {
			for (ScriptNode n : root.getChildren()) {
				if (n.getName().equals("rsb:info")) info(ctx, n);
			}
			return;
		}
		root.runChildren(ctx);
	}

	private static void info(ExecutionContext ctx, ScriptNode info) {
		ctx.push(infoRow(info));
		for (ScriptNode n : info.getChildren()) ctx.push(infoRow(n));
	}

	/** info:type is the element's name (info, input, output); each attribute a becomes info:a. */
	private static ItemData infoRow(ScriptNode n) {
		Item row = new Item();
		row.setValue("info:type", n.getName().substring(n.getName().indexOf(':') + 1));
		for (ScriptAttribute a : n.attributes) {
			row.setValue(a.getName().indexOf(':') < 0 ? "info:" + a.getName() : a.getName(), a.getValue());
		}
		return row.data;
	}

	/** Parses the script text and compiles each element's statement. */
	static ScriptNode compile(String text, String fileName) throws RsbException {
		final ScriptNode.Source source = new ScriptNode.Source();
		source.fileName = fileName;
		final ScriptNode[] root = new ScriptNode[1];
		final Stack<ScriptNode> open = new Stack<ScriptNode>();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new DefaultHandler() {
				Locator locator;
				public void setDocumentLocator(Locator l) { locator = l; }
				public void startElement(String uri, String local, String qName, Attributes atts) {
					ScriptNode n = new ScriptNode(qName, open.isEmpty() ? null : open.peek(), source, locator.getLineNumber());
					for (int i = 0; i < atts.getLength(); i++) n.attributes.add(new ScriptAttribute(atts.getQName(i), atts.getValue(i)));
					if (open.isEmpty()) root[0] = n; else open.peek().children.add(n);
					open.push(n);
				}
				public void endElement(String uri, String local, String qName) { open.pop(); }
			});
		} catch (SAXParseException e) {
			throw new ConnectionException("rsb:script", e.getMessage(), "\n File: " + TextUtil.shortPath(fileName) + "\n Line: " + e.getLineNumber());
		} catch (Exception e) {
			throw new RsbException("rsb:script", "The script [" + fileName + "] cannot be parsed: " + e.getMessage());
		}
		if (!root[0].getName().equals("rsb:script")) {
			throw new LocatedException("rsb:script", "A script must start with rsb:script.", root[0]);
		}
		compileChildren(root[0]);
		return root[0];
	}

	private static void compileChildren(ScriptNode parent) throws LocatedException {
		for (ScriptNode n : parent.getChildren()) {
			if (n.getName().equals("rsb:info") || !n.getName().startsWith("rsb:")) continue;
			compileChildren(n);
			n.statement = statement(n);
		}
	}

	private static ValueExpression expr(ScriptNode n, String attr, boolean required) throws LocatedException {
		String v = n.attr(attr);
		if (v == null && required) {
			throw new LocatedException(n.getName(), "Attribute " + attr + " must be specified.", n);
		}
		return v == null ? null : new ValueExpression(v, n);
	}

	private static ScriptStatement statement(final ScriptNode n) throws LocatedException {
		String name = n.getName();
		if (name.equals("rsb:case")) return new SwitchCase(n);
		if (name.equals("rsb:default")) return null; // run by its rsb:select
		if (name.equals("rsb:validate")) {
			final ValidateRule rule = new ValidateRule(n);
			return ec -> rule.checkRequired(ec);
		}
		if (name.equals("rsb:set")) {
			final ValueExpression attr = expr(n, "attr", true), value = expr(n, "value", true), item = expr(n, "item", false);
			return ec -> {
				// attr is item.name, or name of item=, or of the current item
				String a = attr.evaluate(ec);
				int dot = a.indexOf('.');
				ItemData data = ec.getCurrentItem();
				if (item != null) {
					data = itemOf(ec, item.evaluate(ec));
				} else if (dot > 0) {
					data = itemOf(ec, a.substring(0, dot));
					a = a.substring(dot + 1);
				}
				RowWrapper row = new RowWrapper(data);
				if (a.endsWith("#")) row.addProperty(a, value.evaluate(ec)); else row.setProperty(a, value.evaluate(ec));
			};
		}
		if (name.equals("rsb:push")) {
			final ValueExpression item = expr(n, "item", false);
			return ec -> ec.push(ItemData.copy(item == null ? ec.getCurrentItem() : itemOf(ec, item.evaluate(ec)), true));
		}
		if (name.equals("rsb:throw")) {
			final ValueExpression code = expr(n, "code", true), desc = expr(n, "desc", true);
			return ec -> { throw new LocatedException(code.evaluate(ec), desc.evaluate(ec), n); };
		}
		if (name.equals("rsb:select")) {
			final ValueExpression value = expr(n, "value", true);
			return ec -> {
				String v = value.evaluate(ec);
				for (ScriptNode c : n.getChildren()) {
					if (c.statement instanceof SwitchCase && ((SwitchCase) c.statement).matches(v, ec)) {
						c.statement.execute(ec);
						return;
					}
				}
				for (ScriptNode c : n.getChildren()) {
					if (c.getName().equals("rsb:default")) c.runChildren(ec);
				}
			};
		}
		if (name.equals("rsb:call")) {
			final ValueExpression op = expr(n, "op", true), input = expr(n, "input", false);
			return ec -> {
				ItemData in = input == null ? ec.getInputData() : itemOf(ec, input.evaluate(ec));
				ItemData saved = ec.current;
				try {
					for (ItemData row : ec.run(ec.resolveOperation(op.evaluate(ec)), in)) {
						ec.current = row;
						n.runChildren(ec);
					}
				} catch (LocatedException e) {
					throw e;
				} catch (RsbException e) {
					throw new LocatedException(e.getCode(), e.getMessage(), n);
				} finally {
					ec.current = saved;
				}
			};
		}
		if (name.equals("rsb:enum")) {
			final ValueExpression attr = expr(n, "attr", true), item = expr(n, "item", false);
			return ec -> {
				ItemData source = item == null ? ec.getCurrentItem() : itemOf(ec, item.evaluate(ec));
				ItemData saved = ec.current;
				int count = source.getValueCount(attr.evaluate(ec));
				try {
					for (int i = 0; i < count; i++) {
						Item row = new Item(ItemData.copy(source, true));
						for (String k : row.getNames()) {
							if (k.endsWith("#") && i < row.valueCount(k)) row.setValue(k.substring(0, k.length() - 1), row.valueAt(k, i));
						}
						row.setValue("_index", String.valueOf(i));
						ec.current = row.data;
						n.runChildren(ec);
					}
				} finally {
					ec.current = saved;
				}
			};
		}
		throw new LocatedException(name, "Unknown keyword " + name + ".", n);
	}

	private static ItemData itemOf(ExecutionContext ec, String name) {
		ItemData data = ec.getItem(name);
		if (data == null) {
			data = new ItemData();
			ec.items.put(name.toLowerCase(), data);
		}
		return data;
	}
}
