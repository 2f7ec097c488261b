package LorbeRo;

/**
 * Names the shape a schema is read in.
 */
class SchemaReader {
	enum SchemaType {
		ADO_NET_SCHEMA
	}
}
