/*
 * Builds a formula column around a Describable procedure. The constructor parses the procedure's
 * describe() text to set the return type and argument counts, and evaluate passes the arguments
 * straight to the procedure's apply.
 */
package LorbeRo;

import java.util.Vector;

/**
 *  Column entry for Dynamic Code related to functions.
 */

class FunctionColumnInfo extends FormulaExpr {
  protected Describable procedure;

  public FunctionColumnInfo(String name, Describable procedure) {
    super(name);
    this.procedure = procedure;
    this.name = name;

    initColumns();
  }
  @Override
  public String evaluate(Item item, EvalContext ctx, String[] args, String[] types) throws ConnectionException {
    return procedure.apply(args, types);
  }
  private void initColumns() {
    OperationInfo describeInfo = new OperationInfo(StringUtils.className(procedure));

    describeInfo.parseInfo(procedure.describe());
    // Defaults to string; only the first output, and only when its type name is non-empty, can
    // override it.
    returnType = "string";
    Vector outputs = describeInfo.getOutputs();
    if (outputs.size() > 0) {
      ParamSpec p = (ParamSpec)outputs.get(0);
      if ((p.typeName != null) && (p.typeName.length() > 0)) {
        returnType = p.typeName;
      }
    }
    Vector inputs = describeInfo.getInputs();

    parameterCount = inputs.size();
    variableCount = 0;
    
    boolean variableParameters = false;
    // Each optional input adds one to variableCount, and an input named "*" marks the function as
    // taking any number of arguments.
    for (int i = 0; i < inputs.size(); i++) {
      ParamSpec p = (ParamSpec)inputs.get(i);
      if (p.optional) {
        variableCount += 1;
      }
      if (p.paramName.equals("*")) {
        variableParameters = true;
      }
    }

    // Group and string functions take one argument beyond their declared inputs; for string
    // functions that extra argument also counts as optional.
    if ((procedure instanceof GroupFunction)) {
        parameterCount += 1;
    } else if ((procedure instanceof StringFunction)) {
        parameterCount += 1;
        variableCount += 1;
    }

    // With a "*" input the count is set to 255, replacing whatever was computed above.
    if (variableParameters) {
      parameterCount = 255;
    }
  }
}
