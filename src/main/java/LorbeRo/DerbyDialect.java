package LorbeRo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Adapts {@link SqlDialect} for Derby (embedded).
 */
class DerbyDialect
	extends SqlDialect {

	public static final String DRIVER_NAME = "org.apache.derby.jdbc.EmbeddedDriver";

	/**
	 * Set once the hook is added and never cleared afterwards.
	 */
	private boolean shutdownHookRegistered;

	public DerbyDialect() {
		}

	@Override
	public String timestampTypeName() {

		return "timestamp";
		}

	@Override
	public String doubleTypeName() {

		return "double";
		}

	@Override
	public String timeTypeName() {

		return "time";
		}

	/**
	 * Returns the maximum length of identifiers (table-names, etc).
	 */
	@Override
	protected int maxIdentifierLength() {

		return 31;
		}

	@Override
	public String integerTypeName() {
 		return "integer";
 	}

	@Override
	public String bigintTypeName() {
 		return "bigint";
 	}

	/**
	 * Returns the {@code smallint} column-type.
	 */
	@Override
	public String smallintTypeName() {

		return "smallint";
		}

	/**
	 * Returns the {@code smallint}-column-type instead of the non-existing {@code short}.
	 */
	@Override
	public String shortTypeName() {

		return "smallint";
		}

	/**
	 * Returns the name of the column-type to use for character-columns.
	 * <p>
	 * Above 32672 characters {@code LONG VARCHAR} is used instead of {@code varchar(len)}.
	 * </p>
	 *
	 * @param intSize Number of characters to store.
	 */
	@Override
	public String varcharTypeName(final int intSize) {

		// Derby's VARCHAR holds at most 32672 characters: 32672 yields varchar(32672), 32673
		// yields LONG VARCHAR.
		if (intSize > 32672)
			return "LONG VARCHAR";

		else
			return "varchar(" + intSize + ")";
		}

	/**
	 * Returns the name of the embedded Derby JDBC-driver class.
	 */
	@Override
	public String driverClassName() {
		return DRIVER_NAME;
		}

	@Override
	public boolean supportsIdentity() {

		return false;
		}

	@Override
	public boolean supportsSequences() {

		return false;
		}

	@Override
	public boolean supportsLimitOffset() {

		return false;
		}

	@Override
	public boolean supportsBooleanType() {

		return true;
		}

	/**
	 * Creates a new instance of this dialect.
	 */
	@Override
	protected SqlDialect createDialect() {

		// A new instance starts with its own hook flag, so it registers another hook.
		return new DerbyDialect();
		}

	/**
	 * Formats a column-type for Derby.
	 *
	 * @see DerbyDdlTranslator#translateColumnType
	 */
	@Override
	public String formatColumnType(final String columnTypeName, final String length)
		throws Exception {

		return DerbyDdlTranslator.translateColumnType(columnTypeName, length, this.getDialectContext());
		}

	/**
	 * Formats a column-definition for Derby.
	 *
	 * @see #formatColumnType
	 * @see DerbyDdlTranslator#translateColumnDefinition
	 */
	@Override
	public String formatColumnDefinition(final IdentifierUtil id)
		throws Exception {

		return DerbyDdlTranslator.translateColumnDefinition(id, this.getDialectContext());
		}

	/**
	 * Creates a JDBC-connection to the given database.
	 * <p>
	 * Before the first connection a shutdown-hook is installed, so that the embedded database is shut down when the JVM terminates.
	 * </p>
	 */
	@Override
	public Connection getConnection(final String urlJdbc)
		throws SQLException {

		// Registered before connecting, so the engine started here is shut down at JVM exit.
		this.registerShutdownHook();
		return super.getConnection(urlJdbc);
	}

	/**
	 * Shuts-down the embedded Derby system; errors from the shutdown are ignored.
	 */
	@SuppressWarnings ( "resource" )
	public void shutdownDatabase()
 		throws SQLException {

 		try {
 			// No database name in the URL, so the whole embedded Derby system shuts down.
 			DriverManager.getConnection ( "jdbc:derby:;shutdown=true" );
 			}
 		catch (final SQLException sex) {
 			// Derby reports a clean system shutdown by throwing, with error code 50000 and state
 			// XJ015.
 			if (sex.getErrorCode() == 50000 && "XJ015".equals(sex.getSQLState()))
 				; //we're fine here, it was a clean shutdown
 			}
 		}

 	private void registerShutdownHook() {

 		// At most one hook per instance, however many connections it opens.
 		if (this.shutdownHookRegistered)
 			return;

 		Runtime.getRuntime().addShutdownHook(new DerbyShutdownHook(this));
 		this.shutdownHookRegistered = true;
 		}
}
