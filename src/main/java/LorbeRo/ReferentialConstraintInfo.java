package LorbeRo;

/**
 * One Property/ReferencedProperty pair of a version 4.0 referential constraint.
 */
class ReferentialConstraintInfo {
    public String property;
    public String referencedProperty;
}
