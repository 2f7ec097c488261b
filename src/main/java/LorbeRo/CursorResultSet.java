package LorbeRo;

/**
 * A statement outcome that carries rows, read through java.sql.ResultSet.
 */
abstract class CursorResultSet extends ActiveScript implements java.sql.ResultSet {
}
