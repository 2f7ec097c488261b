/*
 * Holds a static table that maps "request:field" keys to format strings, plus two helpers that
 * convert between bytes and text through Base64Codec.
 */
package LorbeRo;

import java.util.Hashtable;

class SshRequestFormats extends SshRequestBase 
{
	/**
	 * Within one request, each entry repeats the codes of the fields before it and adds one more.
	 * For example, pty-req:terminalwidthcharacters is "%s,i" and pty-req:terminalheightrows is
	 * "%s,i,i".
	 */
	private static Hashtable formats = new Hashtable();
	
	/**
	 * Filled once when the class loads, before any static method runs.
	 */
	static 
	{
		HashtableUtils.put(formats, "pty-req:terminaltype", "%s");
		HashtableUtils.put(formats, "pty-req:terminalwidthcharacters", "%s,i");
		HashtableUtils.put(formats, "pty-req:terminalheightrows","%s,i,i");
		HashtableUtils.put(formats, "pty-req:terminalwidthpixels","%s,i,i,i");
		HashtableUtils.put(formats, "pty-req:terminalheightpixels","%s,i,i,i,i");
		HashtableUtils.put(formats, "pty-req:terminalmodes","%s,i,i,i,i,s");
		
		HashtableUtils.put(formats, "x11-req:singleconnection","%f");
		HashtableUtils.put(formats, "x11-req:x11authprotocol","%f,s");
		HashtableUtils.put(formats, "x11-req:x11authcookie","%f,s,s");
		HashtableUtils.put(formats, "x11-req:x11screennumber","%f,s,s,i");

		HashtableUtils.put(formats, "env:variablename","%s");
		HashtableUtils.put(formats, "env:variablevalue","%s,s");

		HashtableUtils.put(formats, "exec:command","%s");

		HashtableUtils.put(formats, "exit-status:status","%i");

		HashtableUtils.put(formats, "exit-signal:signalName","%s");
		HashtableUtils.put(formats, "exit-signal:coreDumped","%s,f");
		HashtableUtils.put(formats, "exit-signal:errorMessage","%s,f,s");
		HashtableUtils.put(formats, "exit-signal:language","%s,f,s,s");

		HashtableUtils.put(formats, "subsystem:subsystem","%s");

		HashtableUtils.put(formats, "xon-xoff:clientcando","%f");

		HashtableUtils.put(formats, "signal:signalname","%s");
	}

	/**
	 * Both helpers pass 8 to Base64Codec. This one encodes the bytes and returns them as text.
	 */
	public static String bytesToString(byte[] bytes) 
	{
		return Base64Codec.toText(Base64Codec.encode(8, bytes));
	}

	/**
	 * The reverse of bytesToString: converts the text to bytes and decodes them.
	 */
	public static byte[] stringToBytes(String toConvert) 
	{
		return Base64Codec.decode(8, Base64Codec.toBytes(toConvert));
	}
}
