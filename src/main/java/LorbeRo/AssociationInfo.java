package LorbeRo;

import java.util.Vector;

/**
 * A pre-4.0 association: its ends and its referential constraint.
 */
class AssociationInfo {
    public String name;
    public Vector ends = new Vector();
    public Constraint constraint = new Constraint();

    /**
     * Principal and dependent property lists are paired by position.
     */
    static class Constraint {
        public String principalRole = "";
        public String dependentRole = "";
        public Vector principalProperties = new Vector();
        public Vector dependentProperties = new Vector();
    }
}
