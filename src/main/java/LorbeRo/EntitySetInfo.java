package LorbeRo;

import java.util.Hashtable;

/**
 * An entity set or singleton; navigationBindings maps a navigation property path to its target set.
 */
class EntitySetInfo {
    public String name;
    public String entityType;
    public boolean isSingleton;
    public Hashtable navigationBindings = new Hashtable();
}
