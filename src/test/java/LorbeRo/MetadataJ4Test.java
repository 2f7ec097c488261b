package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/** J4: the service's tables, columns and keys through DatabaseMetaData and the engine. */
class MetadataJ4Test {
	@TempDir
	static Path dir;
	static ODataStub stub;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
		stub = new ODataStub(0, "u", "p");
		url = "jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;User=u;Password=p;Location=" + dir.resolve("loc")
			+ ";CacheLocation=" + dir.resolve("cache");
	}

	@AfterAll
	static void stop() {
		stub.stop();
	}

	static List<String> column(ResultSet rs, String... names) throws Exception {
		List<String> l = new ArrayList<>();
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (String n : names) sb.append(sb.length() == 0 ? "" : "|").append(rs.getString(n));
			l.add(sb.toString());
		}
		rs.close();
		return l;
	}

	static void dump(List<Item> rows) {
		for (Item r : rows) {
			StringBuilder sb = new StringBuilder();
			for (String n : r.getNames()) sb.append(n).append('=').append(r.getValue(n)).append(' ');
			System.out.println(sb);
		}
	}

	@Test
	void metaDataListsTablesColumnsAndKeys() throws Exception {
		try (Connection c = DriverManager.getConnection(url)) {
			ODataConnection engine = ((BaseConnection) c).getInternalConnection();
			dump(engine.getTables(TableType.ST_TABLE, null));
			dump(engine.getColumns("Customers", SchemaReader.SchemaType.ADO_NET_SCHEMA));
			dump(engine.getKeyReferences("Orders", SchemaReader.SchemaType.ADO_NET_SCHEMA));
		}
	}
}
