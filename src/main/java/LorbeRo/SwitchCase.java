/*
 * A case branch inside a select block. The constructor checks that the parent node is the select,
 * reads the value and match attributes, and compiles a regex once when the value is not dynamic.
 * matches tests a select value by exact, glob or regex comparison. execute then runs the
 * statements of each child node in order.
 */
package LorbeRo;

import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SwitchCase implements ScriptStatement {
    private ScriptNode element;
    private ValueExpression valueExpr;
    // 0: exact, 1: glob, 2: regex
    private int matchMode;
    /**
     * Cached compiled regex. It is set in the constructor for static values and rebuilt in matches
     * when the value is dynamic or no pattern was built yet.
     */
    private Pattern pattern;

    public SwitchCase(ScriptNode element) throws LocatedException {
        this.element = element;
        this.matchMode = 0;

        // The parent is checked before its name is read, and a case outside the select is rejected
        // with its location.
        NodeChecks.check(this.element.getParent());
        if (!this.element.getParent().getName().equals("rsb:select")) {
            throw new LocatedException(
                "rsb:case",
                "rsb:case cannot be within "
                    + this.element.getParent().getName()
                    + ".",
                this.element);
        }

        int i = 0;
        for (Enumeration attribs = this.element.attributes.elements();
                attribs.hasMoreElements(); i++) {
            ScriptAttribute att = (ScriptAttribute) attribs.nextElement();
            String attName = att.getName();
            String attValue = att.getValue();

            // A repeated attribute overwrites the earlier one, so the last value or match wins.
            if (attName.equals("value")) {
                valueExpr = new ValueExpression(attValue, this.element);
            } else if (attName.equals("match")) {
                if (attValue.equals("exact")) {
                    this.matchMode = 0;
                } else if (attValue.equals("glob")) {
                    this.matchMode = 1;
                } else if (attValue.equals("regex")) {
                    this.matchMode = 2;
                } else {
                    throw new LocatedException(
                        "rsb:case",
                        "The attribute match can only take the values exact, glob and regex.",
                        this.element);
                }
            } else {
                // Only value and match are accepted, and any other attribute aborts construction.
                throw new LocatedException(
                    "rsb:case",
                    "Unknown attribute " + attName + ".",
                    this.element);
            }
        }

        if (valueExpr == null) {
            throw new LocatedException(
                "rsb:case",
                "Attribute value must be specified.",
                this.element);
        }

        /* A static regular expression is compiled once here.
         */
        if (this.matchMode == 2
                && !valueExpr.isDynamic()) {
            // A static value needs no execution context, so evaluate gets null. Evaluation errors
            // are rethrown with this node's location.
            try {
                pattern = Pattern.compile(valueExpr.evaluate(null));
            } catch (ConnectionException e) {
                throw new LocatedException(
                    "rsb:case",
                    e.getMessage(),
                    this.element);
            }
        }
    }

    /* Executes the statements of this case.
     */
    public void execute(ExecutionContext ec)
            throws ConnectionException {
        /* Update stack information.
         */
        ec.enterScope();

        // Records this case's line on the context before the children run.
        ec.setLine(this.element.line);

        /* Now execute the containing statements.
         */
        for (Enumeration elements = this.element.getChildren().elements();
                elements.hasMoreElements(); ) {
            ScriptNode element = (ScriptNode)elements.nextElement();

            // Children with no compiled statement are skipped.
            ScriptStatement te = (ScriptStatement)element.statement;
            if (te != null) {
                te.execute(ec);
            }
        }
    }

    /* Checks whether the select value matches this case.
     */
    public boolean matches(String selectValue,
                   ExecutionContext ec)
            throws ConnectionException {
        boolean match = true;
        // Any mode outside 0 to 2 gives false, though the constructor only sets those three.
        switch (matchMode) {
          default:
            match = false;
            break;

          case 0:
            // Exact mode is a case-sensitive String.equals against the evaluated value.
            if (selectValue.equals(valueExpr.evaluate(ec))) {
                match = true;
            } else {
                match = false;
            }
            break;

          case 1:
            match = GlobMatcher.matches(selectValue, valueExpr.evaluate(ec));
            break;

          case 2:
            // find accepts a match anywhere in the value. For example, the pattern ab matches
            // xaby, so anchors are needed for a whole-string match.
            if (valueExpr.isDynamic() || pattern == null) {
                pattern = Pattern.compile(valueExpr.evaluate(ec));
            }

            Matcher matcher = pattern.matcher(selectValue);
            match = matcher.find();
            break;
        }

        return match;
    }
}
