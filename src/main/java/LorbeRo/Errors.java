package LorbeRo;

/**
 * Messages of the function executors.
 */
class Errors {
	static final String ERR_UNSUPPORTED_ARGUMENT = "The argument must be a column or a constant.";
}
