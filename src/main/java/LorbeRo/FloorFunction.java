/*
 * Implements the one-argument SQL FLOOR function. getDescription returns a markup block describing
 * its input and output, and evaluate checks the argument count, parses the argument through
 * MathUtil and returns the floored value as a string.
 */
package LorbeRo;

public class FloorFunction extends FunctionBase implements Describable {
	public String getDescription()
	{
		return "<rsb:info title='FLOOR ( numeric_expression )' desc='Returns the largest integer less than or " +
					 "equal to the numeric expression.'><ns prefix=SqlMath        " +
					 "name=http://www.formatters.example/formatters/string /><input name='numeric_expression' " +
					 "desc='The expression of an indeterminate numeric data type except for the bit data type.' " +
					 "required='true' /><output desc='The largest integer less than or equal to " +
					 "the specified number.' xs:type='int'/></rsb:info>";
	}
	
	@Override
	public String evaluate(String[] params) throws ConnectionException {
		if (params.length != 1)
			throw ErrorMessages.createException("FLOOR", "You must set one parameter.", new Object[0]);
		// One-element array that tryParse fills with the parsed number.
		double[] vals = new double[1];
		if (!MathUtil.tryParse(params[0], vals))
			MathUtil.reportInvalidNumber("FLOOR", params[0]);
		// For example, "-2.5" floors to -3.0 and "7.9" floors to 7.0 before MathUtil formats the
		// result.
		return MathUtil.format(Math.floor(vals[0])) + "";
	}
}
