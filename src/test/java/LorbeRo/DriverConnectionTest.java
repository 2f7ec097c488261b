/*
 * Drives the OData JDBC driver through DriverManager as an application would. It covers which URLs
 * the driver accepts, and how URL settings, Properties and defaults merge. It checks how a
 * connection opens and closes its engine, registry entry, shared query cache and Derby cache
 * database, which settings must be numeric, and what the log file gets at each verbosity. URLs put
 * Location under a static temporary folder so that cache and log files land there. The last test
 * starts a local HTTP service and a socket that answers late, to check request logging and the
 * read timeout.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ODataStub;

/** The JDBC driver through DriverManager: registration, property info, open/close, logging. */
class DriverConnectionTest {
	/**
	 * Static, so one folder serves the whole class: the cache database at dir/cache and the log
	 * files stay across tests.
	 */
	@TempDir
	static Path dir;

	/**
	 * Derby reads this property when it boots, so it is set before any test opens a connection.
	 */
	@BeforeAll
	static void quietDerby() {
		System.setProperty("derby.stream.error.file", dir.resolve("derby.log").toString());
	}

	/**
	 * E.g. url("QueryCache=5") gives the base URL, then ;Location=<dir>/loc; and then
	 * QueryCache=5.
	 */
	static String url(String settings) {
		return "jdbc:odata:Url=http://localhost:1/odata;Location=" + dir.resolve("loc") + ";" + settings;
	}

	// J1: the services file registers the driver for both prefixes; other URLs are declined.
	@Test
	void driverManagerFindsTheDriverForItsUrlsOnly() throws Exception {
		Driver d = DriverManager.getDriver("jdbc:odata:Url=http://x");
		assertEquals("cdata.jdbc.odata.ODataDriver", d.getClass().getName());
		assertSame(d, DriverManager.getDriver("jdbc:rssbus:odata:Url=http://x"));
		// A URL of another scheme gets null rather than an exception, which lets DriverManager
		// move on to other drivers.
		assertNull(d.connect("jdbc:mysql://localhost/x", new Properties()));
		assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other:x"));
	}

	// J2: URL (any key case) over Properties over defaults, each property listed once.
	@Test
	void propertyInfoTakesUrlOverPropertiesOverDefaults() throws Exception {
		Properties props = new Properties();
		props.setProperty("timeout", "30");
		props.setProperty("verbosity", "2");
		// VERBOSITY in the URL beats verbosity=2 from Properties although the key case differs;
		// timeout comes only from Properties.
		DriverPropertyInfo[] info = DriverManager.getDriver("jdbc:odata:")
			.getPropertyInfo("jdbc:odata:Url=http://a/b;VERBOSITY=4", props);
		// toMap throws on a repeated key, so this also proves each property is listed once.
		Map<String, String> byName = Arrays.stream(info).collect(Collectors.toMap(p -> p.name, p -> p.value));
		assertEquals(53, info.length);
		assertEquals("http://a/b", byName.get("url"));
		assertEquals("4", byName.get("verbosity"));
		assertEquals("30", byName.get("timeout"));
		// authscheme is set nowhere, so NONE is its default.
		assertEquals("NONE", byName.get("authscheme"));
	}

	// J3: settings reach the engine, open registers it with a Derby cache database, close undoes it.
	@Test
	void connectOpensTheEngineAndCloseDisconnects() throws Exception {
		Properties props = new Properties();
		props.setProperty("Timeout", "7");
		// Other=ReadOnly=true nests a setting whose key and value become the engine property
		// readonly; the Properties key Timeout arrives lower-cased.
		Connection c = DriverManager.getConnection(url("SchemaCacheDuration=10;QueryCache=5;Other=ReadOnly=true"), props);
		ODataConnection engine = ((BaseConnection) c).getInternalConnection();
		assertTrue(engine.isOpen());
		assertEquals("http://localhost:1/odata", engine.getProperty("url"));
		assertEquals("7", engine.getProperty("timeout"));
		assertEquals("true", engine.getProperty("readonly"));
		// While open, the engine is registered under its poolKey; close removes it, as checked at
		// the end.
		assertSame(engine, ConnectionRegistry.getInstance().get(engine.poolKey));
		assertEquals(10, engine.schemaCacheDuration);
		assertNotNull(engine.queryCache);
		// The same URL and properties give a second connection that shares the first one's query
		// cache object.
		try (Connection same = DriverManager.getConnection(url("SchemaCacheDuration=10;QueryCache=5;Other=ReadOnly=true"), props)) {
			assertSame(engine.queryCache, ((BaseConnection) same).getInternalConnection().queryCache);
		}
		assertInstanceOf(IdentityFunction.class, engine.functionRegistry.get("SCOPE_IDENTITY"));

		DatabaseMetaData md = c.getMetaData();
		assertEquals("Example JDBC Driver for OData 2015", md.getDatabaseProductName());
		assertEquals("15.0.5652", md.getDatabaseProductVersion());

		// the default cache is a Derby database beside the Location folder
		assertEquals("jdbc:derby:" + dir.resolve("cache") + ";create=true", engine.getCacheConnectionString());
		// The folder is checked only after opening, because Derby creates it on the first connect.
		engine.cacheConnection.openConnection();
		assertFalse(engine.cacheConnection.getConnection().isClosed());
		engine.cacheConnection.releaseConnection();
		assertTrue(Files.isDirectory(dir.resolve("cache")));

		// the runtime-key check of statement creation stays in force
		assertThrows(SQLException.class, c::createStatement);

		c.close();
		assertTrue(c.isClosed());
		assertFalse(engine.isOpen());
		assertNull(ConnectionRegistry.getInstance().get(engine.poolKey));
	}

	// Without a Location the cache sits beside the running code; that path must stay absolute.
	@Test
	void defaultCacheLocationIsAbsolute() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:odata:Url=http://localhost:1/odata");
		String cache = ((BaseConnection) c).getInternalConnection().getCacheConnectionString();
		c.close();
		assertTrue(cache.startsWith("jdbc:derby:"), cache);
		// 11 is the length of jdbc:derby:, so this takes the path up to the first ';'.
		assertTrue(new java.io.File(cache.substring(11, cache.indexOf(';'))).isAbsolute(), cache);
	}

	@Test
	void nonNumericSettingsGiveTheirOwnErrors() {
		// QueryCache wants a numeric value while the other two want integers, and each has its own
		// message.
		String[][] cases = {
			{ "QueryCache=abc", "The QueryCache property requires a numeric value." },
			{ "SchemaCacheDuration=1h", "The SchemaCacheDuration property requires an integer value." },
			{ "MaxConnections=many", "The MaxConnections property requires an integer value." } };
		for (String[] t : cases) {
			SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(t[0])));
			assertInstanceOf(ODataException.class, e);
			assertEquals(t[1], e.getMessage());
		}
	}

	// the engine's ReplaceInvalidDatesWithNull; empty last results at Verbosity=5 with a log file
	@Test
	void replaceInvalidDatesSettingAndEmptyLastResults() throws Exception {
		// An empty list stored for table T must read back empty while logging runs at Verbosity=5.
		try (Connection c = DriverManager.getConnection(url("ReplaceInvalidDatesWithNull=true;Logfile=" + dir.resolve("last.log") + ";Verbosity=5"))) {
			ODataConnection engine = ((BaseConnection) c).getInternalConnection();
			assertTrue(engine.isReplaceInvalidDatesWithNull());
			engine.setLastResults("T", new ArrayList<Item>());
			assertTrue(engine.getLastResults("T").isEmpty());
		}
	}

	// J11: the log file gets the connection's lines up to the verbosity asked.
	@Test
	void logfileGetsLinesUpToTheVerbosity() throws Exception {
		Path log = dir.resolve("odata.log");
		Connection c = DriverManager.getConnection(url("Logfile=" + log + ";Verbosity=2"));
		ODataConnection engine = ((BaseConnection) c).getInternalConnection();
		engine.logMessage("level two", 2);
		// This is above Verbosity=2, so it must not reach the file, while the open and close lines
		// do.
		engine.logMessage("level three", 3);
		c.close();
		String text = Files.readString(log);
		assertTrue(text.contains("Opened OData connection."), text);
		assertTrue(text.contains("level two"), text);
		assertFalse(text.contains("level three"), text);
		assertTrue(text.contains("Closed OData connection."), text);
	}

	// J11, J3: the connection's Verbosity and Timeout reach the service's requests.
	@Test
	void verbosityAndTimeoutReachTheRequests() throws Exception {
		// start returns the port it listens on, which goes into the URL.
		ODataStub stub = new ODataStub(0, null, null);
		Path log = dir.resolve("http.log");
		Files.createDirectories(dir.resolve("loc5"));
		String url = "jdbc:odata:Url=http://127.0.0.1:" + stub.start(0) + "/;Location=" + dir.resolve("loc5") + ";Logfile=" + log + ";Verbosity=3";
		try {
			try (BaseConnection c = (BaseConnection) DriverManager.getConnection(url)) {
				assertTrue(StatementFactory.createStatement(c).executeQuery("SELECT TOP 1 Name FROM Customers").next());
			}
			// Verbosity=1 keeps only the connection's lines; a relative Logfile at Verbosity=2 lands whole in Location
			for (String v : new String[] {"1", "2"}) {
				String name = "rel-j11-" + v + ".log";
				// Swaps the absolute Logfile for a bare name and sets the verbosity for this pass.
				try (Connection c = DriverManager.getConnection(url.replace(log.toString(), name).replace("Verbosity=3", "Verbosity=" + v))) {
					c.getMetaData().getTables(null, null, "Customers", null).next();
				}
				// The relative name is resolved against Location, loc5, and not the working
				// directory.
				String t = Files.readString(dir.resolve("loc5").resolve(name));
				// Request lines appear from Verbosity 2 on, and headers only at 3, as checked
				// below.
				assertTrue(t.contains("Opened OData connection.") && t.contains("[Request]") == v.equals("2") && !t.contains("[HTTP Headers]"), t);
				assertFalse(Files.exists(Path.of(name)), name);
			}
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			stub.stop();
		}
		String text = Files.readString(log);
		assertTrue(text.contains("[Request] GET http://127.0.0.1:") && text.contains("/$metadata") && text.contains("/Customers"), text);
		assertTrue(text.contains("[Response] HTTP/1.1 200") && text.contains("[HTTP Headers]"), text);
		// a service that answers after 4 s
		ServerSocket slow = NetTestSupport.loopback();
		// The handler waits 4000 ms before answering.
		NetTestSupport.serve(slow, s -> { Thread.sleep(4000); return null; });
		long start = System.currentTimeMillis();
		// replaceFirst puts the slow socket's port in place of the service's, and Timeout=1 is
		// appended.
		try (BaseConnection c = (BaseConnection) DriverManager.getConnection(url.replaceFirst(":\\d+/", ":" + slow.getLocalPort() + "/") + ";Timeout=1")) {
			SQLException e = assertThrows(SQLException.class, () -> StatementFactory.createStatement(c).executeQuery("SELECT Name FROM Customers"));
			assertTrue(e.getMessage().startsWith("Read timed out"), e.getMessage());
		}
		// Finishing under 3.5 s shows the read gave up on the timeout instead of waiting for the 4
		// s reply.
		assertTrue(System.currentTimeMillis() - start < 3500);
	}
}
