package LorbeRo;

/** What a name in a client script is bound to: its declared type and its value (the handle). */
class Binding {
	TypeInfo type;
	Object handle;

	Binding(TypeInfo type, Object handle) {
		this.type = type;
		this.handle = handle;
	}

	TypeInfo getType() {
		return type;
	}

	Object getHandle() {
		return handle;
	}
}
