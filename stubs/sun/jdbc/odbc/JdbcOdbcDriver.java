// STAND-IN, test-only: the JDBC-ODBC bridge driver (and its native ODBC side) that
// LorbeRo.JdbcOdbcDriver names no longer exists in any JDK or on Maven Central. This class only
// lets that name load and register as a java.sql.Driver; it accepts jdbc:odbc: URLs and opens no
// connection (connect returns null). Built as an extra test source root (see pom.xml).
package sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {
    public Connection connect(String url, Properties info) {
        return null;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:odbc:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 0;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
