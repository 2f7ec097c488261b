package LorbeRo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs the SELECT of the query input on the "#Temp" tables (see ExecuteOperation) and gives one
 * record per row, each column's value under the column's name.
 */
public class QueryOperation implements ItemReference {

	public void execute(CallHandler handler) throws RsbException {
		try (PreparedStatement st = ExecuteOperation.prepare(handler); ResultSet rs = st.executeQuery()) {
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				for (int i = 1; i <= n; i++) {
					if (rs.getString(i) != null) {
						handler.setOutput(rs.getMetaData().getColumnLabel(i), rs.getString(i));
					}
				}
				handler.pushRecord();
			}
		} catch (SQLException e) {
			throw new RsbException("500", e.getMessage());
		}
	}
}
