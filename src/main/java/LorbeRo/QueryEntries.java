package LorbeRo;

/**
 * Creates one entity: a POST of the entity built as in UpdateEntityOperation to the entity set
 * (input entityset) under url. entry:id is the Location the service gives the new entity.
 */
public class QueryEntries extends UpdateEntityOperation {

	public void execute(CallHandler context) throws RsbException {
		String set = context.getInput("entityset");
		if (StringUtils.isNullOrEmpty(set)) {
			throw new RsbException("QueryEntries", "The entityset to insert into must be specified.");
		}
		send(context, set, "POST");
	}
}
