package LorbeRo;

/**
 * A record of named attributes.
 */
public interface ItemRecord {

    String getAttribute(String name);
}
