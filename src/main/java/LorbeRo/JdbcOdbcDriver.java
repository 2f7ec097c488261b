/*
 * Driver entry that names the fixed JDBC-ODBC bridge class and creates fresh instances of itself.
 */
package LorbeRo;

class JdbcOdbcDriver extends JdbcDriverBase {
    public static final String DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";

    @Override
    public String getDriverClass() {
        return DRIVER_NAME;
    }

    @Override
    protected DataDriver newInstance() {
        return new JdbcOdbcDriver();
    }

}
