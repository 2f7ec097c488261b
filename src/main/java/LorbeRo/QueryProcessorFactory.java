package LorbeRo;

import java.util.Hashtable;

/** The ResultFactory that creates the query provider class named by the QueryProcessor setting. */
public class QueryProcessorFactory extends ResultFactory {
	private static final QueryProcessorFactory instance = new QueryProcessorFactory();

	public static QueryProcessorFactory getInstance() {
		return instance;
	}

	public QueryProcessor create(Hashtable<String, String> properties) throws Exception {
		String name = ConfigStore.settings.getSetting("QueryProcessor");
		return (QueryProcessor) Class.forName(name).getDeclaredConstructor().newInstance();
	}
}
