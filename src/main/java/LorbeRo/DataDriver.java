package LorbeRo;

/**
 * A database driver description; JdbcDriverBase is the JDBC kind.
 */
abstract class DataDriver {
}
