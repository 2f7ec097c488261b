package LorbeRo;

/**
 * The single-entity step of the delete command: a DELETE of the entity whose URL is the id input
 * (absolute, or relative to url). It outputs nothing; the command returns the id itself.
 */
public class CreateEntity implements ItemReference {

	public void execute(CallHandler context) throws RsbException {
		String id = context.getInput("id");
		if (StringUtils.isNullOrEmpty(id)) {
			throw new RsbException("DeleteEntity", "The id of the entity to delete must be specified.");
		}
		UpdateEntityOperation.request(context, id, "DELETE", null, null);
	}
}
