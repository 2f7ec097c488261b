package LorbeRo;

/**
 * A row or settings item of the script layer.
 */
public class Item {
}
