package LorbeRo;

/** Who a session belongs to: the user's name and whether they are logged in. */
class LoginInfo {
	private final String userName;
	private final boolean loggedIn;

	LoginInfo(String userName, boolean loggedIn) {
		this.userName = userName;
		this.loggedIn = loggedIn;
	}

	boolean isLoggedIn() {
		return loggedIn;
	}

	String getUserName() {
		return userName;
	}
}
