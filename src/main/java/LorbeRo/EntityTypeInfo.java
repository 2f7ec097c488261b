package LorbeRo;

/**
 * Table info that also keeps the item's EntityType attribute. The default constructor leaves it
 * empty.
 */
public class EntityTypeInfo extends TableInfo
  {
    private String entityType;

    public EntityTypeInfo()
    {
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
