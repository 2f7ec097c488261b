package LorbeRo;

/**
 * Empty base: its subclass uses no member of it.
 */
class DialectCompanion {
}
