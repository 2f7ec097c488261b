/*
 * Extends the table description with an entity type taken from the record's "EntityType"
 * attribute, and with public name, namespace, key, property and navigation-property lists that
 * callers fill directly.
 */
package LorbeRo;

import java.util.Vector;

public class EntityTypeInfo extends TableInfo
  {
    private String entityType;
    // The entity type as read from $metadata: keys are namespace-qualified property names.
    public String name;
    public String namespace;
    public Vector keys = new Vector();
    public Vector properties = new Vector();
    public Vector<NavigationPropertyInfo> navigationProperties = new Vector<NavigationPropertyInfo>();

    public EntityTypeInfo()
    {
      // An instance created without a record gets an empty string here, not null.
      entityType = "";
    }

    public EntityTypeInfo(String tableName, ItemRecord item) {
      super(tableName, item);
      entityType = item.getAttribute("EntityType");
    }

    public String getEntityType() {
      return entityType;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
  }
