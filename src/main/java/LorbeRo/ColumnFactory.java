package LorbeRo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

/** The columns of an input table and the rows describing them. */
class ColumnFactory {
	/** A column of the declared type; a size of 0 takes the precision. */
	static ColumnInfo create(String name, String dataType, int size, int precision, int scale, boolean notNull,
			boolean primaryKey, boolean unique) {
		ColumnInfo c = new ColumnInfo(name, dataType, size != 0 ? size : precision);
		c.decimals = scale;
		c.flags = (notNull ? 1 : 0) | (primaryKey ? 2 : 0) | (unique ? 4 : 0);
		return c;
	}

	/** One row per column: its name, the name it was bound from, its type, length and scale. */
	static Vector buildRows(ColumnInfo[] columns, TableStatement command) {
		Vector rows = new Vector();
		Iterator refs = command.columnRefs.iterator();
		for (ColumnInfo c : columns)
			rows.add(new Vector(Arrays.asList(c.name, ((ColumnRef) refs.next()).source, c.typeName, c.length, c.decimals)));
		return rows;
	}
}
