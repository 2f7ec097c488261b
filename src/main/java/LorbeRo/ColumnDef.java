package LorbeRo;

import java.util.Hashtable;

/**
 * One column of an OData entity as the entity builder describes it: the display name and the
 * service's property name, types, key and navigation facts, and a row's value. A complex-type
 * column holds its members in children, by member name.
 */
public class ColumnDef {
	public String internalName;
	public String name;
	public String propertyName;
	public String dataType;
	public String systemDataType;
	public String description;
	public String entityName;
	public String schemaNamespace;
	public String odataVersion;
	public String members;
	public String otherAttrNames;
	public String otherAttrValues;
	public String references;
	public String columnSize;
	public String navEntitySet;
	public String navIsCollection;
	public String navTables;
	public String navTargets;
	public String value;
	public boolean isKey;
	public boolean internalKey;
	public boolean readOnly;
	public boolean required;
	public boolean isCollection;
	public boolean isNavigation;
	public Hashtable children = new Hashtable();

	/**
	 * The entity's navigation properties, each a comma-separated list in the same order: names,
	 * target entity sets and whether each is a collection.
	 */
	public void setNavigationInfo(String names, String entitySets, String isCollection) {
		navTables = names;
		navTargets = entitySets;
		navIsCollection = isCollection;
	}

	/**
	 * Copies every field into target; the members are copied into a table of target's own.
	 */
	public void copyTo(ColumnDef target) {
		target.internalName = internalName;
		target.name = name;
		target.propertyName = propertyName;
		target.dataType = dataType;
		target.systemDataType = systemDataType;
		target.description = description;
		target.entityName = entityName;
		target.schemaNamespace = schemaNamespace;
		target.odataVersion = odataVersion;
		target.members = members;
		target.otherAttrNames = otherAttrNames;
		target.otherAttrValues = otherAttrValues;
		target.references = references;
		target.columnSize = columnSize;
		target.navEntitySet = navEntitySet;
		target.navIsCollection = navIsCollection;
		target.navTables = navTables;
		target.navTargets = navTargets;
		target.value = value;
		target.isKey = isKey;
		target.internalKey = internalKey;
		target.readOnly = readOnly;
		target.required = required;
		target.isCollection = isCollection;
		target.isNavigation = isNavigation;
		target.children = new Hashtable(children);
	}
}
