package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/**
 * J5: SELECT through statements of the DriverManager connection (StatementFactory's creators: the
 * connection's own are behind the runtime-key check). The table is a script in the folder of
 * Location that gives its rows in two pages, the first ending with a rows@next link.
 */
class SqlJ5Test {
	@TempDir
	static Path dir;
	static ODataStub stub;
	static Connection connection;

	static String row(int id, String name, String city, String next) {
		return "<rsb:set attr='o.Id' value='" + id + "'/><rsb:set attr='o.Name' value='" + name + "'/><rsb:set attr='o.City' value='" + city + "'/>"
			+ (next == null ? "" : "<rsb:set attr='o.rows@next' value='" + next + "'/>") + "<rsb:push item='o'/>";
	}

	@BeforeAll
	static void connect() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		Path loc = Files.createDirectories(dir.resolve("loc"));
		Files.writeString(loc.resolve("Notes.rsd"), "<rsb:script><rsb:info name='Notes' methods='GET'><output name='Id' datatype='int' iskey='true'/>"
			+ "<output name='Name' datatype='string'/><output name='City' datatype='string'/></rsb:info><rsb:select value='[_input.rows@next]'>"
			+ "<rsb:case value='p2' match='exact'>" + row(4, "Dan", "Oslo", null) + row(5, "Eve", "Rome", null) + "</rsb:case>"
			+ "<rsb:default>" + row(1, "Ann", "Rome", null) + row(2, "Bob", "Oslo", null) + row(3, "Cid", "Rome", "p2") + "</rsb:default></rsb:select></rsb:script>");
		stub = new ODataStub(0, "u", "p");
		connection = DriverManager.getConnection("jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;Location=" + loc);
	}

	@AfterAll
	static void close() throws Exception {
		connection.close();
		stub.stop();
	}

	static Statement statement() throws SQLException {
		return StatementFactory.createStatement((BaseConnection) connection);
	}

	static List<String> read(ResultSet rs) throws Exception {
		List<String> l = new ArrayList<>();
		while (rs.next()) {
			List<String> v = new ArrayList<>();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) v.add(rs.getString(i));
			l.add(String.join("|", v));
		}
		return l;
	}

	static List<String> query(String sql) throws Exception {
		return read(statement().executeQuery(sql));
	}

	@Test
	void selectReadsEveryPageOfTheTable() throws Exception {
		ResultSet rs = statement().executeQuery("SELECT * FROM Notes");
		assertEquals(List.of("Id", "Name", "City"), List.of(rs.getMetaData().getColumnName(1), rs.getMetaData().getColumnName(2), rs.getMetaData().getColumnName(3)));
		assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
		assertEquals(List.of("1|Ann|Rome", "2|Bob|Oslo", "3|Cid|Rome", "4|Dan|Oslo", "5|Eve|Rome"), read(rs));
		assertThrows(SQLException.class, connection::createStatement);
	}

	@Test
	void whereOrderByAndLimitChooseTheRows() throws Exception {
		ResultSet rs = statement().executeQuery("SELECT Name AS n, Id FROM Notes WHERE City = 'Rome' ORDER BY Id DESC LIMIT 2");
		assertEquals("n", rs.getMetaData().getColumnName(1));
		assertEquals(List.of("Eve|5", "Cid|3"), read(rs));
		assertEquals(List.of("1", "5"), query("SELECT Id FROM Notes WHERE Id = 1 OR Name LIKE 'e%'"));
		assertEquals(List.of("Oslo|4", "Oslo|2", "Rome|1"), query("SELECT City, Id FROM Notes WHERE Id < 5 AND Id <> 3 ORDER BY City, Id DESC LIMIT 3"));
		assertEquals(List.of("1"), query("SELECT TOP 1 Id FROM Notes"));
		Statement s = statement();
		s.setMaxRows(4);
		assertEquals(4, read(s.executeQuery("SELECT * FROM Notes")).size());
	}

	@Test
	void preparedStatementTakesTheParametersInOrder() throws Exception {
		PreparedStatement p = StatementFactory.createPreparedStatement("SELECT Id FROM Notes WHERE Id > ? AND City = ?", (BaseConnection) connection);
		p.setInt(1, 1);
		p.setString(2, "Oslo");
		assertEquals(List.of("2", "4"), read(p.executeQuery()));
		p.clearParameters();
		p.setInt(1, 1);
		assertEquals("No value was given for parameter 2.", assertThrows(SQLException.class, p::executeQuery).getMessage());
	}

	@Test
	void unknownTablesColumnsAndOtherStatementsGiveTheCodesErrors() throws Exception {
		assertEquals("Unable to retrieve columns for table [Nope].", assertThrows(SQLException.class, () -> query("SELECT * FROM Nope")).getMessage());
		assertEquals("Column [Age] is not in table [Notes].", assertThrows(SQLException.class, () -> query("SELECT Age FROM Notes")).getMessage());
		assertEquals("Unexpected token encountered: [Name].", assertThrows(SQLException.class, () -> query("SELECT Id FROM Notes WHERE Id = 1 Name = 'x'")).getMessage());
		assertEquals("Expected a condition but found [Id =].", assertThrows(SQLException.class, () -> query("SELECT Id FROM Notes WHERE Id =")).getMessage());
		assertEquals("Only SELECT statements can be run: [DELETE FROM Notes].", assertThrows(SQLException.class, () -> query("DELETE FROM Notes")).getMessage());
	}

	@Test
	void theParserReadsKindTableAndSelectParts() {
		IdentifierUtil u = IdentifierUtil.parse("select top 5 a, b as c from T where a = ? order by b desc, a;");
		DerivedSelect s = u.getSelectStatement();
		assertEquals("SELECT|T|5|a c|a = ?", u.kind + "|" + u.tableName + "|" + s.limit + "|" + s.columns.get(0).alias + " " + s.columns.get(1).alias + "|" + s.whereClause.toSql());
		assertEquals("b DESC,a ASC", String.join(" ", s.orderBy.get(0)) + "," + String.join(" ", s.orderBy.get(1)));
		assertEquals("INSERT T", kind("INSERT INTO T (a) VALUES (?)"));
		assertEquals("UPDATE T", kind("UPDATE T SET a = ?"));
		assertEquals("DELETE T", kind("DELETE FROM T WHERE a = ?"));
		assertNull(IdentifierUtil.parse("DELETE FROM T").getSelectStatement());
	}

	static String kind(String sql) {
		IdentifierUtil u = IdentifierUtil.parse(sql);
		return u.kind + " " + u.tableName;
	}

	@Test
	void malformedStatementsGiveTheParsersErrors() {
		for (String[] c : new String[][] {
				{ "", "The statement is empty." },
				{ "SELECT FROM T", "Expected a column but found [FROM]." },
				{ "SELECT a T", "Expected FROM but found [T]." },
				{ "SELECT a FROM", "Expected a table name." },
				{ "SELECT TOP x a FROM T", "Expected a row count but found [x]." },
				{ "SELECT a FROM T ORDER a", "Expected BY after ORDER." },
				{ "SELECT a FROM T LIMIT 2 b", "Unexpected token encountered: [b]." } }) {
			RsbException e = assertThrows(RsbException.class, () -> IdentifierUtil.parse(c[0]), c[0]);
			assertEquals(c[1], e.getMessage(), c[0]);
		}
		assertEquals("QueryException", assertThrows(RsbException.class, () -> IdentifierUtil.parse("SELECT a FROM T WHERE a = 'x")).getCode());
	}
}
