package LorbeRo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options found on a command line, by option name, with their arguments (null without one).
 */
public class CommandLine {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    void add(String name, String value) {
        this.values.put(name, value);
    }

    public String getOptionValue(String name) {
        return this.values.get(name);
    }

    public boolean hasOption(String name) {
        return this.values.containsKey(name);
    }
}
