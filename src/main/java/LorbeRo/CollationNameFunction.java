package LorbeRo;

/**
 *   Returns the name of the collation named by the first argument.
  */

class CollationNameFunction extends OperationHandler {
  /**
   *  Returns the name of the collation named by the first argument.
   *   @param groups Evaluation context; its first argument is a column reference or a constant.
   *   @return Collation name, or null if there is no argument or no matching collation.
   */

  @Override
  public String handle(Item table, EvalContext groups, String[] row, String[] columns) throws ConnectionException {
    if (groups.arguments.size() > 0) {
      Object a0 = groups.arguments.get(0);

      // A column reference resolves to its column name and a constant to its value; any other
      // argument kind is rejected.
      if ((a0 instanceof ColumnRef)) {
        ColumnRef ce = (ColumnRef)a0;

        a0 = ce.name;

      } else if ((a0 instanceof ConstantColumn)) {
        ConstantColumn cs = (ConstantColumn)a0;

        a0 = cs.value;
      } else {
        throw new ConnectionException("CollationNameExecutor", Errors.ERR_UNSUPPORTED_ARGUMENT);
      }

      CharsetInfo coll = CharsetInfo.byCollation((String)a0);
      // An unknown collation yields null, the same as a call with no argument.
      if (coll == null) {
        return null;
      }
      return coll.getCollation();
    }

    return null;
  }
}
