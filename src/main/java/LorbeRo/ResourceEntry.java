package LorbeRo;

/**
 * A resource an ItemStatus reports on, known by its path.
 */
public class ResourceEntry {
    public String path;
}
