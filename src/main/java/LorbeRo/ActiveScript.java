package LorbeRo;

/** A prepared statement script, with the state of its paging. */
public class ActiveScript {
	public NextPageState nextPage;

	public void close() {
		nextPage = null;
	}
}
