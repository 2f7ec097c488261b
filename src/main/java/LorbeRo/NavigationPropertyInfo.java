package LorbeRo;

import java.util.Vector;

/**
 * A navigation property: roles and relationship before version 4.0, type, partner and constraints
 * from 4.0 on. The names a version does not use stay "".
 */
class NavigationPropertyInfo {
    public String name = "";
    public String toRole = "";
    public String fromRole = "";
    public String relationship = "";
    public String type = "";
    public String nullable = "";
    public String partner = "";
    public boolean containsTarget;
    public Vector<ReferentialConstraintInfo> constraints = new Vector<ReferentialConstraintInfo>();
}
