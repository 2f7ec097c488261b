/*
 * SQLException for OData failures, carrying only the given message text.
 */
package LorbeRo;

import java.sql.SQLException;

public class ODataException extends SQLException {
	public ODataException(String message) {
		super(message);
	}
}
