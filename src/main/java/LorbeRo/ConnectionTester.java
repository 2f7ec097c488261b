package LorbeRo;

/**
 * Tests a connection string by opening a connection from it: the output "result" is "True" when
 * it opened, else "False". A failure is thrown unless the failwitherror input is false.
 */
class ConnectionTester {

	static void test(Connection2 op, CallHandler ctx, String connection) throws RsbException {
		ODataConnection conn = null;
		boolean ok;
		try {
			conn = ConnectionFactory.createConnection(connection);
			op.configure(conn);
			conn.open();
			conn.testConnection();
			ok = true;
		} catch (Exception e) {
			String fail = ctx.getInput("failwitherror");
			if (fail == null || BoolParser.parse(fail))
				throw new RsbException("testconnection", e.getMessage());
			ok = false;
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception e) {
				// the test's outcome stands
			}
		}
		ctx.setOutput("result", ok ? "True" : "False");
		ctx.pushRecord();
	}
}
