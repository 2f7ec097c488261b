/*
 * Wraps an XML node that has two End children, built by pointing the navigator at End[1] and then
 * End[2] before restoring its path. findChild returns whichever child's name matches, or null.
 */
package LorbeRo;

class RangeNode extends XmlNodeBase {
	private EndElement startChild;
	private EndElement endChild;

	public RangeNode(String nsuri, XmlNavigator navigator) {
		super(nsuri, navigator);
		String path = navigator.getPath();
		navigator.setPath(path + "/End[1]");
		startChild = new EndElement(getOwner(), navigator);
		navigator.setPath(path + "/End[2]");
		endChild = new EndElement(getOwner(), navigator);
		navigator.setPath(path);
	}

	public EndElement findChild(String path) {
		if (StringUtils.matches(path, startChild.getName())) {
			return startChild;
		} else {
			return StringUtils.matches(path, endChild.getName()) ? endChild : null;
		}
	}
}
