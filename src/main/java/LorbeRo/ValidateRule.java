/*
 * Script keyword that checks that a required item or attribute holds a value. The constructor
 * turns the node's attributes into expressions and fails on unknown names. checkRequired evaluates
 * those expressions in the current context, resolves the item and attribute, and throws a
 * LocatedException when either is missing or empty. The code and message for that error come from
 * expressions when given, and from defaults otherwise.
 */
package LorbeRo;

import java.util.Enumeration;

public class ValidateRule implements ScriptKeyword {
    protected ValueExpression itemExpr = null;
    protected ValueExpression attrExpr = null;
    protected ValueExpression codeExpr = null;
    protected ValueExpression messageExpr = null;

    protected ScriptNode config;

    public ValidateRule(ScriptNode inConfig)
            throws LocatedException {
        config = inConfig;

        for (Enumeration ee = this.config.attributes.elements(); ee.hasMoreElements(); ) {
            ScriptAttribute attr = (ScriptAttribute) ee.nextElement();
            String attrName = attr.getName();
            String attrValue = attr.getValue();
            // Keys are matched in lowercase and by prefix, so "attribute", "description" and
            // "message" are all accepted. A repeated key replaces the earlier expression.
            String attrKey = attrName.toLowerCase();

            if (attrKey.equals("item")) {
                itemExpr = new ValueExpression(attrValue, this.config);
            } else if (

                    attrKey.startsWith("attr")) {
                attrExpr = new ValueExpression(attrValue, this.config);
            } else if (attrKey.equals("code")) {
                codeExpr = new ValueExpression(attrValue, this.config);
            } else if (attrKey.startsWith("desc") ||
                    attrKey.startsWith("mes")) {
                messageExpr = new ValueExpression(attrValue, this.config);
            } else {
                // Unknown attribute.
                String msg = "Unknown attribute " + attrKey + ".";
                // An unknown attribute fails when the rule is built, not when it runs.
                throw new LocatedException("rsb:validate", msg, this.config);
            }
        }

        // Confirm required attributes.
        if (attrExpr == null && itemExpr == null) {
            // At least one of item or attr must be given.
            String msg = "Attribute 'item' or 'attr' must be specified for rsb:validate.";
            throw new LocatedException("rsb:validate", msg, this.config);
        }
    }

    public void checkRequired(ExecutionContext context) throws ConnectionException {
        context.enterScope();
        context.setLine(config.line);

        boolean valid = true;
        String attrName = "";
        String itemName = "";
        ItemData itemData = null;

        // Resolve the item, and the attribute if one is given as "item.attr".
        if (itemExpr != null) {
            itemName = itemExpr.evaluate(context);
            itemData = context.getItem(itemName);
        }

        if (attrExpr != null) {
            attrName = attrExpr.evaluate(context);
            // An attr like "order.id" names item "order" and attribute "id", replacing any item
            // from item. Without a dot it names an attribute of the given item, or of the current
            // item when no item was given.
            int dot = attrName.indexOf('.');
            if (dot >= 0) {
                itemName = attrName.substring(0, dot);
                itemData = context.getItem(itemName);
                attrName = attrName.substring(dot + 1);
            } else if (itemExpr == null) {
                itemData = context.getCurrentItem();
            }
        }

        // Check errors.
        if (valid && itemData == null) {
            // An item that cannot be found always fails.
            valid = false;
        }

        // With no attribute name, only the item's existence is checked.
        if(valid && !TextUtil.isEmpty(attrName) ) {
            // The attribute fails if it has no values, or if the value returned by getValue is
            // empty.
            if (valid && itemData.getValueCount(attrName) <= 0) {
                valid = false;
            }
            
            if (valid) {
                String attrValue = itemData.getValue(attrName);
                if (TextUtil.isEmpty(attrValue)) {
                    valid = false;
                }
            }
        }

        if (!valid) {
            String code = "rsb:validate";
            if (codeExpr != null) {
                code = codeExpr.evaluate(context);
            }

            String defMessage = "The ";

            // The default message names the attribute, or the item when there is none: for
            // example, "The id setting is required.".
            if (TextUtil.isEmpty(attrName)) {
                defMessage += itemName;
            } else {
                defMessage += attrName;
            }
            defMessage += " setting is required.";

            String message = defMessage;
            // A message expression replaces the default text entirely; the code defaults to
            // "rsb:validate".
            if (messageExpr != null) {
                message = messageExpr.evaluate(context);
            }

            throw new LocatedException(code, message, config);
        }
    }


} // end ValidateRule
