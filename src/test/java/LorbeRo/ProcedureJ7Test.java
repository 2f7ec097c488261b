package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/**
 * J7: a function import's parameters, through DriverManager and the connection's sys_sps script
 * (what getProcedureColumns answers from).
 */
class ProcedureJ7Test {
	@TempDir
	Path dir;

	@Test
	void procedureColumnsListTheFunctionImportsParameters() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		ODataStub stub = new ODataStub(0, "u", "p");
		String settings = "Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;Location=" + dir.resolve("loc");
		try (Connection connection = DriverManager.getConnection("jdbc:odata:" + settings)) {
			ResultSet rs = connection.getMetaData().getProcedureColumns(null, null, "OrderTotal", null);
			List<String> l = new ArrayList<>();
			while (rs.next()) l.add(rs.getString("ProcedureName") + "|" + rs.getString("ParameterName") + "|" + rs.getString("Direction"));
			assertEquals(List.of("OrderTotal|@CustomerID|IN"), l);
		} finally {
			stub.stop();
		}
	}
}
