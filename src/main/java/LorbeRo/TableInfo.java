package LorbeRo;

/**
 * Describes one table; copies are made with clone().
 */
public class TableInfo implements Cloneable {

    protected String tableName;

    public TableInfo() {
    }

    public TableInfo(String tableName, ItemRecord item) {
        this.tableName = tableName;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
