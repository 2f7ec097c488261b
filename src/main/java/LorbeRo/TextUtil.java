package LorbeRo;

import java.io.File;

/** Text helpers of the script engine. */
class TextUtil {
	static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** The file name without its folder, as error messages show it. */
	static String shortPath(String path) {
		return path == null ? null : new File(path).getName();
	}

	/** A relative path resolved against the folder of the running script (if any). */
	static String resolvePath(ExecutionContext context, String path) {
		File dir = new File(context.pathStack.peek()).getParentFile();
		return new File(path).isAbsolute() || dir == null ? path : new File(dir, path).getPath();
	}

	/** Evaluates the [item.attr] references in text against the context. */
	static String decode(ExecutionContext context, String text) throws RsbException {
		return new ValueExpression(text, null).evaluate(context);
	}
}
