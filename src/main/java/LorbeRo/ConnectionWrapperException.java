package LorbeRo;

import java.sql.SQLException;

/** Carries an RsbException through methods that may only throw SQLException. */
public class ConnectionWrapperException extends SQLException {
	public ConnectionWrapperException(RsbException cause) {
		super(cause.getMessage(), cause);
	}
}
