package LorbeRo;

/** A table type the server reports, such as "TABLE" or "VIEW". */
class TableTypeInfo {
	String name;
}
