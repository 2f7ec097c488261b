package LorbeRo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The scripts embedded for a schema type: the resources ScriptLoader.RESOURCES lists in its
 * index.txt (the driver embeds one set, used for every schema type).
 */
public class ScriptInfo {
	final String schemaType;

	ScriptInfo(String schemaType) {
		this.schemaType = schemaType;
	}

	public static ScriptInfo forSchemaType(String schemaType) {
		return new ScriptInfo(schemaType);
	}

	public boolean hasScript(String name) {
		return findScriptName(name) != null;
	}

	public boolean containsScript(String name) {
		return hasScript(name);
	}

	public String[] getScriptNames() {
		List<String> names = new ArrayList<String>();
		InputStream in = ScriptInfo.class.getResourceAsStream(ScriptLoader.RESOURCES + "index.txt");
		if (in == null) return new String[0];
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null; ) {
				if (!line.trim().isEmpty()) names.add(line.trim());
			}
		} catch (IOException e) {
			// an unreadable index lists what was read
		}
		return names.toArray(new String[0]);
	}

	/** The embedded script name matching name (any case), or null. */
	public String findScriptName(String name) {
		for (String s : getScriptNames()) {
			if (s.equalsIgnoreCase(name)) return s;
		}
		return null;
	}
}
