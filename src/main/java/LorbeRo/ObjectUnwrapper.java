package LorbeRo;

import java.lang.ref.Reference;

/** Cached objects may be held through a reference; this gives the object itself. */
public class ObjectUnwrapper {
	public static Object unwrap(Object o) {
		return o instanceof Reference ? ((Reference<?>) o).get() : o;
	}
}
