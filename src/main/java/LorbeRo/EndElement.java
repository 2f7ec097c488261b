package LorbeRo;

/**
 * One end of a range, named by the path of the element it is bound to (e.g. "/Range/End[2]").
 */
class EndElement extends XmlNodeBase {
	EndElement(String nsuri, XmlNavigator navigator) {
		super(nsuri, navigator);
	}

	public String getName() {
		return path;
	}
}
