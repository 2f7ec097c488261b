package LorbeRo;

/**
 * One end of a pre-4.0 association.
 */
class AssociationEnd {
    public String multiplicity;
    public String role;
    public String type;
}
