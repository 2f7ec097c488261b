package LorbeRo;

import java.sql.SQLException;

/** At JVM exit, shuts down the embedded Derby system of a dialect. */
class DerbyShutdownHook extends Thread {
	private final DerbyDialect dialect;

	DerbyShutdownHook(DerbyDialect dialect) {
		this.dialect = dialect;
	}

	public void run() {
		try {
			dialect.shutdownDatabase();
		} catch (SQLException e) {
			// the JVM ends either way
		}
	}
}
