/*
 * Splits a type spec into a lowercased name and numbers: Decimal(10, 2) gives decimal with
 * precision 10 and scale 2, and varchar(max) gives size -1.
 */
package LorbeRo;

/**
 * A declared SQL type: "name", "name(size)" (max: -1) or, for decimal and numeric,
 * "name(precision[,scale])".
 */
class TypeInfo {
	String dataType;
	long size;
	int precision;
	int scale;

	static TypeInfo parse(String spec) {
		TypeInfo t = new TypeInfo();
		int open = spec.indexOf('(');
		t.dataType = (open < 0 ? spec : spec.substring(0, open)).trim().toLowerCase();
		if (open >= 0) {
			// The arguments lie between the first '(' and the last ')'.
			String[] args = spec.substring(open + 1, spec.lastIndexOf(')')).split(",");
			if (t.dataType.equals("decimal") || t.dataType.equals("numeric")) {
				t.precision = Integer.parseInt(args[0].trim());
				t.scale = args.length > 1 ? Integer.parseInt(args[1].trim()) : 0;
			} else {
				t.size = args[0].trim().equalsIgnoreCase("max") ? -1 : Long.parseLong(args[0].trim());
			}
		}
		return t;
	}
}
