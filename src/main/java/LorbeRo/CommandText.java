package LorbeRo;

/** SQL text written with [bracketed] names, turned into the cache database's quoting. */
public class CommandText {
	public String text;
	boolean bracketNames;

	public static CommandText parse(String text, boolean bracketNames) {
		CommandText c = new CommandText();
		c.text = text;
		c.bracketNames = bracketNames;
		return c;
	}
}
