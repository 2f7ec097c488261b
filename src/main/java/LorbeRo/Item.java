package LorbeRo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * A row or settings item of the script layer: named values, names ignoring case, a name may hold
 * several values.
 */
public class Item {

    private final Map<String, List<String>> values = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Sets the single value of a name; a name ending in '#' adds one more value to the list of the
     * name without it ("propertyname#" adds to "propertyname").
     */
    public void setValue(String name, String value) {
        if (name.endsWith("#")) {
            values.computeIfAbsent(name.substring(0, name.length() - 1), k -> new ArrayList<String>()).add(value);
            return;
        }
        List<String> list = new ArrayList<String>();
        list.add(value);
        values.put(name, list);
    }

    /**
     * The (first) value of a name, or null when it has none.
     */
    public String b(String name) {
        return a(name, 0);
    }

    /**
     * How many values the name holds.
     */
    public int c(String name) {
        List<String> list = values.get(name);
        return list == null ? 0 : list.size();
    }

    /**
     * The value at a 0-based index, or null when there is none.
     */
    public String a(String name, int index) {
        List<String> list = values.get(name);
        return list == null || index >= list.size() ? null : list.get(index);
    }

    /**
     * The names matching a pattern in which '*' stands for any text, such as "cookie:*".
     */
    public String[] d(String pattern) {
        List<String> names = new ArrayList<String>();
        Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        for (String name : values.keySet()) {
            if (regex.matcher(name).matches()) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }
}
