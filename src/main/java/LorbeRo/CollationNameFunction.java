package LorbeRo;

/**
 *   Returns the name of the collation named by the first argument.
  */

class CollationNameFunction extends OperationHandler {
  /**
   *  Returns the name of the collation named by the first argument.
   *   @param ctx Evaluation context; its first argument is a column reference or a constant.
   *   @return Collation name, or null if there is no argument or no matching collation.
   */

  @Override
  public String handle(Item item, EvalContext ctx, String[] args, String[] types) throws ConnectionException {
    if (ctx.arguments.size() > 0) {
      Object arg = ctx.arguments.get(0);

      // A column reference resolves to its column name and a constant to its value; any other
      // argument kind is rejected.
      if ((arg instanceof ColumnRef)) {
        arg = ((ColumnRef)arg).name;

      } else if ((arg instanceof ConstantColumn)) {
        arg = ((ConstantColumn)arg).value;
      } else {
        throw new ConnectionException("CollationNameExecutor", Errors.ERR_UNSUPPORTED_ARGUMENT);
      }

      CharsetInfo coll = CharsetInfo.byCollation((String)arg);
      // An unknown collation yields null, the same as a call with no argument.
      if (coll == null) {
        return null;
      }
      return coll.getCollation();
    }

    return null;
  }
}
