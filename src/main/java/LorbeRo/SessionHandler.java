package LorbeRo;

class SessionHandler {
	public Item newItem() {
		return new Item();
	}
}
