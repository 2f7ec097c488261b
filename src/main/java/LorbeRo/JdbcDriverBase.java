package LorbeRo;

/**
 * A JDBC driver description: names the driver class and makes new descriptions of its kind.
 */
abstract class JdbcDriverBase extends DataDriver {
    public abstract String getDriverClass();

    protected abstract DataDriver newInstance();
}
