package LorbeRo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the SQL statement of the query input on the "#Temp" tables, which live in an in-memory
 * database of the process. Names are bracketed ([name], "]]" for "]"); @paramN stands for the value
 * of the input param:paramN. Gives one record with the count of changed rows.
 */
public class ExecuteOperation implements ItemReference {
	private static final Pattern TOKEN = Pattern.compile("\\[((?:[^\\]]|\\]\\])*)\\]|@param(\\d+)");
	private static Connection temp;

	static synchronized PreparedStatement prepare(CallHandler handler) throws SQLException {
		if (temp == null || temp.isClosed()) {
			temp = DriverManager.getConnection("jdbc:derby:memory:LorbeRoTemp;create=true");
		}
		StringBuffer sql = new StringBuffer();
		java.util.List<String> params = new java.util.ArrayList<String>();
		Matcher m = TOKEN.matcher(handler.getInput("query"));
		while (m.find()) {
			if (m.group(1) != null) {
				m.appendReplacement(sql, Matcher.quoteReplacement("\"" + m.group(1).replace("]]", "]").replace("\"", "\"\"") + "\""));
			} else {
				params.add(handler.getInput("param:param" + m.group(2)));
				m.appendReplacement(sql, "?");
			}
		}
		m.appendTail(sql);
		PreparedStatement st = temp.prepareStatement(sql.toString());
		for (int i = 0; i < params.size(); i++) {
			st.setString(i + 1, params.get(i));
		}
		return st;
	}

	public void execute(CallHandler handler) throws RsbException {
		try (PreparedStatement st = prepare(handler)) {
			handler.setOutput("affected", String.valueOf(st.executeUpdate()));
			handler.pushRecord();
		} catch (SQLException e) {
			throw new RsbException("500", e.getMessage());
		}
	}
}
