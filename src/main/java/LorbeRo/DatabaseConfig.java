package LorbeRo;

/**
 * Empty base: its subclass uses no member of it.
 */
public class DatabaseConfig {
}
