package LorbeRo;

import java.util.LinkedHashMap;

/**
 * Named values of one feed item.
 */
public class Record extends LinkedHashMap<String, String> {
}
