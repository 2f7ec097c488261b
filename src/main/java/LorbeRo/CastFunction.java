/*
 * Implements CAST by passing its first argument through unchanged.
 */
package LorbeRo;

/**
 * This class is the implementation of the CAST Function.
 *
 */
class CastFunction extends FormulaExpr
{
  public static final String FUNCTION_NAME = "CAST";
  public int minParams;
  public int maxParams;

  //---------------------------------------------------------------------------
  public CastFunction()
  {
      super(FUNCTION_NAME, "string", 255, 3);
  }

  //---------------------------------------------------------------------------
  @Override
  public String evaluate(Item item, EvalContext ctx, String[] params, String[] types) throws ConnectionException
  {
      // No argument, or a null array, yields null. Any further parameters and all types are
      // ignored, so no conversion happens here.
      if (params == null || params.length < 1)
          return null;
      
      return params[0];
  }

}
