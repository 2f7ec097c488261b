/*
 * An operation that checks a connection string by handing it to ConnectionTester; describe returns
 * its rsb:info markup, which declares the connection and failwitherror inputs and a result output.
 */
package LorbeRo;

public class ConnectionTest extends Connection2 implements ItemReference
{
	public String describe()
	{
		return "<rsb:info desc='Tests the connection string parameter by attempting to establish a connection."+
			"'><input name='connection' desc='The connection string to connect to the data source. This syntax of the connection string is same " +
			"as the SQL syntax.' " +
			"req='true' source='provider_conn'/><input name=failwitherror desc='Whether or not the operation should throw an exception if attempt " +
			"to connect fails.' def='true'/><output name='result' desc='True or False to indicate if the connection attempt succeded or failed.'/></rsb:info>";
	}

	public void run(CallHandler ctx) throws RsbException
	{
		// Only the connection input is read here; it is passed on together with this operation and
		// ctx.
		ConnectionTester.test(this,ctx,ctx.getInput("connection"));
	}
}
