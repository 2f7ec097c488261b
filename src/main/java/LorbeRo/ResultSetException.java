package LorbeRo;

import java.sql.SQLException;

/** A failure while reading a result set. */
public class ResultSetException extends SQLException {
	public ResultSetException(String message) {
		super(message);
	}
}
