package LorbeRo;

/** A filter over a statement result; apply may give back a replacement filter. */
public interface ResultHandler {
	Object apply(FunctionRegistry functions);
}
