package LorbeRo;

import java.sql.ResultSet;

/** Hears the rows a TableCache writes; ODataConnection records them in its change log. */
public interface CacheEventListener {
	void logInfo(int verbosity, String message) throws RsbException;
	void logInsertOrUpdate(String tableName, ResultSet row) throws Exception;
	void logUpdate(String tableName, ResultSet row) throws Exception;
	void logDelete(String tableName, ResultSet row) throws Exception;
}
