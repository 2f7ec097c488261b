package LorbeRo;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Tree node whose children form a doubly linked list from firstChild to lastChild, with childCount
 * kept alongside. Name data may be shared with another node and is copied before any change.
 */
public class PathNode extends NodeBase {

	private PathNode parent;  //reference to parent node.
	private PathNode previousSibling; // previous sibling for this node.
	private PathNode nextSibling; // next sibling for this node.
	private PathNode firstChild; // firstChild for this node
	private PathNode lastChild; // last child for this node.
	
	Vector aliases;    // aliases for this node.
	Vector attributes; // atributes for this node.
	StringBuffer content = new StringBuffer(16); 							     // stringbuffer, accumulated content of this node.
	int line; 								 // line number of this node.
	int column;							 	 // column number of this node.
	int depth;								 // depth of this node in the tree.
	int index;								 // position of this node.
	private int childCount;                    		 // number of children from this node.
	private boolean ownsData; 		 		 // if false, data is shared with another node.
	private NodeData data;				 // data for this node.
	
	public PathNode() {
		aliases = new Vector();
		attributes = new Vector();
		data = new NodeData();
		ownsData = true;
	}

	/**
	 * Keeps the given vectors themselves; attribs and aliasv must be non-null before hasAttribute
	 * or resolveAlias run.
	 */
	public PathNode(PathNode parent, String prefix, String name, String localName, String namespace, Vector attribs, Vector aliasv, int line, int depth) 
	{
		this.parent = parent;
		data = new NodeData(localName, namespace, prefix, name);
		ownsData = true;
		attributes = attribs;
		aliases = aliasv;
		this.line = line;
		this.depth = depth;
	}	

	/**
	 * Shares data with another node, so ownsData is false and the first setter copies it.
	 */
	PathNode(PathNode parent, NodeData data, Vector attribs, Vector aliasv, int line, int depth) 
	{
		this.parent = parent;
		this.data = data;
		ownsData = false;
		attributes = attribs;
		aliases = aliasv;
		this.line = line;
		this.depth = depth;
	}
	public String getName() { 
		return data.name; 
	}    // return qualified name
	
	
	public String getPrefix()  { 
		return data.prefix; 
	}
	
	public void setPrefix(String prefix) { 
		ownData().prefix = prefix; 
	}
	
	public String getNamespace() { 
		return data.namespace; 
	}
	
	public String getLocalName() { 
		return data.localName; 
	}
	
	public void setName(String value) {
		ownData().setName(value); 
	}
	
	/**
	 * Joins names from the root down, e.g. root "a" with child "b" gives "/a/b".
	 */
	public String getPath() {
		String path = "";
		if (this.parent != null) path = this.parent.getPath();
		return path + "/" + getName();
	}
	
	public int getChildCount() { 
		return childCount; 
	}
	
	public PathNode getFirstChild() { 
		return firstChild; 
	}

	public PathNode getNextSibling() { 
		return nextSibling; 
	}
	
	public PathNode getParent() { 
		return parent; 
	}

	// return data owned by this node, copying shared data first.
	NodeData ownData()
	{
		// Copy-on-write: shared data is copied so renaming this node leaves the other node
		// unchanged.
		if ((data == null) || (!ownsData)) { // OWN DATA
			data = new NodeData(data); 
			ownsData = true;
		}		
		return data;
	}
	
	public void setValues(String localname, String namespace, String prefix)
	{
		data = new NodeData(localname, namespace, prefix);
		ownsData = true;
	}

	// return number of children.
	public int countChildren() { 
		return childCount; 
	}
	
	
	public Vector getChildren()
	{
		Vector rv = new Vector(childCount);
		for (PathNode child = this.firstChild; child != null;child = child.nextSibling ) {
			rv.add(child);
		}
		return rv;
	}
		
	//alias 
	public String resolveAlias(String alias)
	{
		// A match on either prefix or URI returns the URI; otherwise ancestors are searched, and
		// "" at the root means unresolved, which selectFrom treats as no match.
		NamespaceAlias sc;
		for (int i = 0; i < aliases.size(); i++) {
			sc = (NamespaceAlias) aliases.get(i);
			if (sc.getPrefix().equals(alias) || sc.getUri().equals(alias)) return sc.getUri();
		}
		return (parent != null ? parent.resolveAlias(alias) : "");
	}

	
	//returns node or null for a document.
	//using "/" as a path separator.
	public PathNode selectNode(String xpath)
	{		
		// StringTokenizer drops empty tokens, so "/a/b", "a//b" and "a/b" select alike; a path
		// with no step, such as "" or "/", makes nextToken throw.
		StringTokenizer st = new StringTokenizer(xpath, "/");
		return selectFrom(st);
	}

    
	public PathNode selectFrom(StringTokenizer st)
	{
		return selectFrom(st, false);
	}


	//selects requested path.
	public PathNode selectFrom(StringTokenizer st, boolean matchSelf)
	{
		// Resolves one step per call and hands the remaining tokens to the found node. With
		// matchSelf true the step tests this node itself rather than its children.
		PathNode node = null;
		int i;
		String s = st.nextToken();
		
		if (s.equals(".")) { 
			node = this;
		} else if (s.equals("..")) {
			node = parent;
		} else {
			String pred = "";

			// A "[" needs a closing "]", otherwise substring gets -1 and throws.
			if ((i = s.indexOf("[")) > -1) { // is there a [?
				int index = s.indexOf("]", i);
				pred = s.substring(i + 1, index).trim(); 
				s = s.substring(0, i).trim();
			} 

			// The prefix becomes its URI plus "/", e.g. "x:item" with x bound to "urn:a" gives
			// "urn:a/item"; an unknown prefix yields null.
			if ((i = s.indexOf(":")) != -1) {//can read qualified name
				String prefix = s.substring(0, i).trim();
				prefix = resolveAlias(prefix);
				if (prefix.length() == 0) return null;
				if (!prefix.endsWith("/")) prefix += "/";
				s = prefix + s.substring(i + 1).trim();
			}

			if ((s.length() > 0) && matchSelf) {
				// is this node a correct one?
				if (!matches(s)) {
					return null;
				}
			}

			// With no children the predicate is skipped: the child search then finds nothing, matchSelf
			// returns this node.
			if ((pred.length() > 0) && (firstChild != null)) {
				// predicate was given
				if (isNumeric(pred)) { // is a simple predicate a number
					// 1-based and counted over matching children only, e.g. "item[2]" is the
					// second child matching "item"; fewer matches than the index ends with null.
					int index = parseInt(pred);

					if (index < 1 || index > childCount) return null;

					if (!matchSelf) {
						node = firstChild;
						while (node != null) {
							if (node.matches(s)) index--;
							if (index == 0) break;
							node = node.nextSibling;
						}
					} else{
						// Only [1] can describe this node itself.
						if (index != 1) return null;
					}
				} else if (pred.startsWith("@")) {
					// Forms "@name='v'" or "@name"; without "=", aval stays "" so only an
					// attribute whose value is "" matches.
					String aname = "";
					String aval = "";
					if ((i = pred.indexOf("=", 1)) > 1) {
						aname = pred.substring(1, i).trim();
						i++;
						int j = pred.length() - 1;
						char c = pred.charAt(j);
						// The closing quote character decides which quote runs are stripped from
						// both ends, e.g. @id="5" gives "5".
						if (c == '"' || c == '\'') {
							while (i <= j && pred.charAt(i) == c) i++; ///skip quote
						}
						char cl = pred.charAt(j);
						if (cl == '"' || cl == '\'') {
							while (j >= i && pred.charAt(j) == cl) j--; //skip last
						}
						aval = pred.substring(i, j+1).trim(); 
					}
					else {
						aname = pred.substring(1).trim();
					}
					if (!matchSelf) {
						node = firstChild;
						while (node != null) {
							if (node.matches(s) && node.hasAttribute(aname, aval)) break;
							node = node.nextSibling;
						}
					} else {
						if (!hasAttribute(aname, aval)) {
							return null;
						}
					}
				} else if (pred.startsWith("last()")) {
					// "last()" is the last matching child and "last()-n" the one n places before
					// it; a non-numeric n yields null.
					int index = 0;
					if ((i = pred.indexOf("-")) > -1) {
						String nval = pred.substring(i + 1).trim();
						if (isNumeric(nval)) {
							index = parseInt(nval);
						} else {
							return null;
						}
					}

					node = lastChild;
					while (node != null) {
						if (node.matches(s)) {
							if (index == 0) break;
							--index;
						}
						node = node.previousSibling;
					}
				} else {
					// Other predicate forms are unsupported.
					return null;
				}
			} else {
				if (!matchSelf) {
					node = firstChild;
					while (node != null) {
						if (node.matches(s)) break;
						node = node.nextSibling;
					}
				}
			}
		}

		// With matchSelf a step that passed its checks always resolves to this node.
		if (matchSelf) node = this;

		// Later steps always search children, so matchSelf applies to the first step only.
		if ((st.hasMoreTokens()) && (node != null)) {
			return node.selectFrom(st, false);
		}
		return node;
	}
	
	public boolean matches(String name)
	{
		// An empty name and "*" match any node.
		if (name.length() == 0 || name.equals("*")) return true;
		return data.matches(name);
	}

	private static boolean isNumeric(String s)
	{
		int i;
		for (i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) return false;
		}
		return true;
	}
	
	/**
	 * Expects digits already checked by isNumeric, e.g. "12" gives 12.
	 */
	private static int parseInt(String s)
	{
		int value = 0;
		int i;
		for (i = 0; i < s.length(); i++) {
			value = value * 10 + (s.charAt(i) - '0');
		}
		return value;
	}
	
	//return true ,if node has attribute with given attribute value.
	public boolean hasAttribute(String name, String attribValue)
	{
		// A prefixed name must also match the attribute prefix; an unprefixed name matches any
		// prefix. Values compare exactly.
		int i;
		String aprefix = "";
		NodeAttribute attrib;
		if ((i = name.indexOf(":")) >= 0) {
			aprefix = name.substring(0, i);
			name = name.substring(i + 1);
		}
		for (i = 0; i < attributes.size(); i++) {
			attrib = (NodeAttribute) attributes.elementAt(i);
			if ((aprefix.length() > 0) && !attrib.getPrefix().equals(aprefix)) continue;
			if (attrib.getName().equals(name) == false) continue;
			String val = attrib.getValue();
			if (val.equals(attribValue)) return true;
		}
		return false;
	}

	public void appendChild(PathNode node)
	{
		node.parent = this;
		insertAfter(lastChild, node);
	}
	
	/**
	 * childCount grows before linking, and a null anchor puts node first. node.parent is not set
	 * here; appendChild and insertChildAt set it beforehand.
	 */
	private void insertAfter(PathNode after, PathNode node) 
	{
		childCount++;

		if (firstChild == null || lastChild == null || after == null) {
			// empty list or no anchor: insert as first child.
			linkChild(node);
			return;
		}

		PathNode next = after.nextSibling;
		after.nextSibling = node;
		node.previousSibling = after;
		node.nextSibling = next;

		// Is this new last node?
		if (next == null) {
			lastChild = node;
		} else {
			next.previousSibling = node;
		}

		return;
	}

	// private append as first node.
	private void linkChild(PathNode node) {
		// Prepends node; lastChild changes only when the list was empty.
		if (firstChild == null) { // Is this first node child?
			lastChild = node;
			firstChild = node;
			node.nextSibling = null;
			node.previousSibling = null;
		} else {
			node.nextSibling = firstChild;
			node.previousSibling = null;
			firstChild.previousSibling = node;
			firstChild = node;
		}
	}

	//remove a node child that matches the given query.
	public void removeNode(String query)
	{
		// The query runs from this node, and the result is removed only when it is a direct child.
		PathNode node = selectNode(query);
		if (node != null) {
			removeChild(node);
		}
	}
	
	//remove node.
	public void removeChild(PathNode node) 
	{
		// only direct children are removed
		if (node.parent != this) {
			// Nodes with another parent are ignored, so childCount stays correct.
			return;
		}
		childCount--;

		PathNode previous = node.previousSibling;
		PathNode next = node.nextSibling;

		if (previous == null)
			firstChild = next;
		else
			previous.nextSibling = next;

		if (next == null) {		 	// mueve final
			lastChild = previous;
		} else
			next.previousSibling = previous;
	}

	//remueve nodo.
	public void removeChildAt(int i)
	{
		PathNode node = childAt(i);
		if (node != null) {
			removeChild(node);
		}
	}

	//answer the child that has name.
	public PathNode findChild(String name)
	{
		PathNode child = this.firstChild;
		while (child != null) { 
			if (child.matches(name)) {
				return child;
			}
			child = child.nextSibling;
		}
		return null;
	}

	//answer the indexed child.
	public PathNode childAt(int i) {
		// 0-based; an index past the end gives null, a negative one gives firstChild.
		PathNode node = firstChild;
		while (i-- > 0 && node != null) {
			node = node.nextSibling;
		}
		return node;
	}


	//inserts node as child in indexed position.
	public void insertChildAt(PathNode node, int index) {
		// Inserts after the child at index, e.g. children a,b,c with index 1 give a,b,x,c; an
		// index past the end gives null, so x goes first.
		node.parent = this;
		insertAfter(childAt(index), node);
	}

	public void moveChildAt(PathNode node, int index) {
		// The index counts the children without node.
		if (node.parent != null) node.parent.removeChild(node);
		insertChildAt(node, index);
	}
	
	//return accumulated text content for this node.
	public String getText() { 
		return content.toString(); 
	}

	
	public void setText(String s)
	{
		content.setLength(0); 
		content.append(s); 
	}
	
	
	//devuelve copia de nodo.
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		PathNode copy = (PathNode) super.clone();
		copy.data = new NodeData(data);
		copy.content = new StringBuffer(content);
		return copy;
	}

}
