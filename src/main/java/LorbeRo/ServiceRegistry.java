package LorbeRo;

/** The services a script session can look up by name. */
public interface ServiceRegistry {
	Object getService(String name);
}
