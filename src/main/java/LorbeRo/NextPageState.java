package LorbeRo;

import java.util.Hashtable;

/** Where the next page of a paged result comes from. */
public class NextPageState {
	public String token;
	public Hashtable params;
	public ScriptSource source;
	public String name;
}
