package LorbeRo;

/** DECLARE of a script variable: its name (@name) and type as written, such as "decimal(10,2)". */
class DeclareStatement extends QueryContext {
	String name;
	String typeSpec;
}
