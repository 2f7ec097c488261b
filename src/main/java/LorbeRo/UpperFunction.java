/*
 * One-argument function that returns its argument in uppercase, with a null argument passed
 * through as null.
 */
package LorbeRo;

public class UpperFunction extends FunctionBase implements Describable {
    @Override
  public String describe()
  {
    return "<rsb:info title='UPPER ( character_expression )' desc='Returns the character expression with lowercase character data converted to uppercase.'><ns prefix=SqlString         name=http://www.formatter-vendor.example/formatters/string /><input name='character_expression' desc='The character expression.' required='true' /><output desc='The string in uppercase.'/></rsb:info>";
  }

    @Override
  public String evaluate(String[] args)
  	throws ConnectionException
  {
    // Exactly one argument is accepted; zero or two raise an error.
    if (args.length != 1) {
      throw ErrorMessages.createException("upper", "You must set one parameter.", new Object[0]);
    }
    if (args[0] == null) {
      return null;
    }
    // Uses the default locale's case rules.
    return args[0].toUpperCase();
  }
}
