package LorbeRo;

/** The header store of the running thread: every createStore on one thread gives the same store. */
class HeaderSupport {
	private static final ThreadLocal<HeaderManager> STORE = ThreadLocal.withInitial(HeaderManager::new);

	static HeaderManager createStore() {
		return STORE.get();
	}
}
