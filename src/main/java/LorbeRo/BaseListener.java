package LorbeRo;

/**
 * Marker interface: no member of it is used.
 */
public interface BaseListener {
}
