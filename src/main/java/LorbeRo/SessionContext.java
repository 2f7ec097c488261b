package LorbeRo;

/** The login of the session the current thread serves; null when it has none. */
class SessionContext {
	private static final ThreadLocal<LoginInfo> CURRENT = new ThreadLocal<LoginInfo>();

	static LoginInfo current() {
		return CURRENT.get();
	}

	static void set(LoginInfo info) {
		CURRENT.set(info);
	}
}
