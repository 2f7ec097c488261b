/*
 * Computes the tangent of its first parameter with Math.tan, which works in radians, and returns
 * it as text; getInfo documents the function's signature and result type.
 */
package LorbeRo;

public class TanFunction extends FunctionBase implements Describable {

    public String getInfo() {
        return "<rsb:info title='TAN ( float_expression )' desc='Returns the tangent of the input expression.'>" +
                    "<ns prefix=SqlMath        name=http://formatters.example/string />" +
                    "<input name='float_expression' desc='The expression of type float.' required='true' />" +
                    "<output desc='The tangent of the input expression.' xs:type='double'/>" +
                "</rsb:info>";
    }

    @Override
    public String evaluate(String[] params) throws ConnectionException {    
        // Only the first parameter is used; any extras are ignored.
        if (params.length < 1) {
            throw ErrorMessages.createException("TAN", "You must set one parameter.", new Object[0]);
        }
  
        double[] dParam = new double[1];
  
        // tryParseDouble places the parsed value in dParam[0]; when it reports failure,
        // reportInvalidNumber is given the function name and the raw text.
        if (!MathUtil.tryParseDouble(params[0], dParam)) {
            MathUtil.reportInvalidNumber("TAN", params[0]);
        }
          
        // Concatenation gives Java's default double text, e.g. "0.0" for an input of 0.
        return Math.tan(dParam[0]) + "";
    }
    
}
