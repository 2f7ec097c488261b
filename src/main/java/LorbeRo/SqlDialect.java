package LorbeRo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A database's SQL: its column-type names, identifier limit and capabilities, its DDL, and JDBC
 * connections through its driver.
 */
abstract class SqlDialect {

	public abstract String timestampTypeName();

	public abstract String doubleTypeName();

	public abstract String timeTypeName();

	protected abstract int maxIdentifierLength();

	public abstract String integerTypeName();

	public abstract String bigintTypeName();

	public abstract String smallintTypeName();

	public abstract String shortTypeName();

	public abstract String varcharTypeName(int size);

	public abstract String driverClassName();

	public abstract boolean supportsIdentity();

	public abstract boolean supportsSequences();

	public abstract boolean supportsLimitOffset();

	public abstract boolean supportsBooleanType();

	protected abstract SqlDialect createDialect();

	public abstract String formatColumnType(String columnTypeName, String length) throws Exception;

	public abstract String formatColumnDefinition(IdentifierUtil id) throws Exception;

	/** What a DDL translator takes the type names from: this dialect. */
	protected SqlDialect getDialectContext() {
		return this;
	}

	/** A connection to the database at the URL, through the dialect's driver. */
	public Connection getConnection(String url) throws SQLException {
		try {
			Class.forName(driverClassName());
		} catch (ClassNotFoundException e) {
			throw new SQLException("The driver [" + driverClassName() + "] was not found.", e);
		}
		return DriverManager.getConnection(url);
	}
}
