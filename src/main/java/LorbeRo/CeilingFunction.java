/*
 * Implements a CEILING function. getInfo returns markup describing its one required numeric input
 * and its integer output. evaluate reads the first argument as a number and returns its ceiling as
 * text.
 */
package LorbeRo;

public class CeilingFunction extends FunctionBase implements Describable
{
   public java.lang.String getInfo()
   {
      return "<rsb:info title='CEILING ( numeric_expression )' " +
             "desc='Returns the smallest integer greater than or equal to "+
                   "the specified numeric expression.'>" +
               "<ns prefix=SqlMath        " +
                    "name=http://www.tamarind.example/formatters/string />" +
               "<input name='numeric_expression' " +
                       "desc='The expression of an indeterminate numeric "+
                             "data type except for the bit data type.' " +
                       "required='true' />" +
               "<output desc='The smallest integer greater than or equal to "+
                              "the specified numeric expression.' xs:type='int'/>"+
             "</rsb:info>";
   }


   @Override
   public String evaluate(String[] args)
      throws RsbException
   {
      // Only args[0] is used; any further arguments are ignored.
      if (args . length < 1)
      {
         throw(ErrorMessages.createException("CEILING", "At least one parameter is required.", new Object[0]));
      }

      // Acts as a one-element out-parameter that parseNumber fills in when it succeeds.
      double[] value = new double[1];

      if (!MathUtil.parseNumber(args[0], value))
      {
         // Invalid numbers are reported through MathUtil with the function name and the raw
         // argument.
         MathUtil.reportInvalidNumber("CEILING", args[0]);
      }

      // Concatenating with "" turns the ceiling into text in Java's default string form for the
      // value's type.
      return "" + (MathUtil.ceiling(value[0]));
   }
}
