package LorbeRo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A row or settings item of the script layer: named values kept in an ItemData, in the order
 * they were first set; names ignore case, and a name may hold several values.
 */
public class Item implements Row {

    protected ItemData data;

    public Item() {
        this(new ItemData());
    }

    public Item(ItemData data) {
        this.data = data;
    }

    /** The stored spelling of name, or name itself when it is new. */
    String key(String name) {
        for (String k : data.values.keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return k;
            }
        }
        return name;
    }

    List<String> list(String name) {
        return data.values.get(key(name));
    }

    /**
     * Sets the single value of a name; a null value removes the name.
     */
    public void setValue(String name, String value) {
        String k = key(name);
        if (value == null) {
            data.values.remove(k);
            return;
        }
        List<String> list = new ArrayList<String>();
        list.add(value);
        data.values.put(k, list);
    }

    /**
     * The (first) value of a name, or null when it has none.
     */
    public String b(String name) {
        return a(name, 0);
    }

    public String getValue(String name) {
        return b(name);
    }

    public void put(String name, String value) {
        setValue(name, value);
    }

    public String get(String name) {
        return b(name);
    }

    /**
     * How many values the name holds.
     */
    public int c(String name) {
        List<String> list = list(name);
        return list == null ? 0 : list.size();
    }

    /**
     * The value at a 0-based index, or null when there is none.
     */
    public String a(String name, int index) {
        List<String> list = list(name);
        return list == null || index >= list.size() ? null : list.get(index);
    }

    /**
     * The value at a 0-based index; a missing value is an error.
     */
    public String getValueAt(String name, int index) throws RsbException {
        if (index < 0 || index >= c(name)) {
            throw new RsbException("item", "No value " + index + " for [" + name + "].");
        }
        return a(name, index);
    }

    public String[] getNames() {
        return data.values.keySet().toArray(new String[0]);
    }

    /**
     * The names matching a pattern in which '*' stands for any text, such as "cookie:*".
     */
    public String[] d(String pattern) {
        List<String> names = new ArrayList<String>();
        Pattern regex = Pattern.compile(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        for (String name : data.values.keySet()) {
            if (regex.matcher(name).matches()) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    public String[] getNamesByPrefix(String pattern) {
        return d(pattern);
    }

    public void set(String name, String value) {
        setValue(name, value);
    }

    public String getAttribute(String name) {
        return b(name);
    }

    public String getProperty(String name) {
        return b(name);
    }

    /**
     * Sets the single value of a name; a name ending in '#' adds one more value to that name.
     */
    public void setAttribute(String name, String value) {
        if (name.endsWith("#")) {
            String k = key(name.substring(0, name.length() - 1));
            data.values.computeIfAbsent(k, x -> new ArrayList<String>()).add(value);
        } else {
            setValue(name, value);
        }
    }

    public int getAttributeCount(String name) {
        return c(name);
    }

    /**
     * Adds the values of another item to this one.
     */
    public void copyFrom(Item other) {
        for (java.util.Map.Entry<String, List<String>> e : other.data.values.entrySet()) {
            data.values.computeIfAbsent(key(e.getKey()), x -> new ArrayList<String>()).addAll(e.getValue());
        }
    }
}
