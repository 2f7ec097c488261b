package LorbeRo;

/** How a feed URL is requested (ExecutionContext.requestInfos). */
class RequestInfo {
	/** The HTTP method; POST and PUT send the context record. */
	String method;
}
