/*
 * Holds one type's metadata in a fixed-order array so it can be handed out as a Vector row, and
 * the getters read fields by position.
 */
package LorbeRo;

import java.util.Arrays;
import java.util.Vector;

/**
 * One row of the PROVIDER_TYPES rowset, the constructor's arguments in its column order.
 */
class TypeDescriptor {
	private final Object[] row;

	TypeDescriptor(String typeName, int dataType, int columnSize, String literalPrefix, String literalSuffix,
			String createParams, int isNullable, int caseSensitive, int searchable, int unsignedAttribute,
			int fixedPrecScale, int autoUniqueValue, String localTypeName, int minimumScale, int maximumScale,
			String guid, String typeLib, String version, int isLong, int bestMatch, int isFixedLength) {
		// The int arguments are boxed to Integer, which the getters cast back; index 1 is dataType
		// and index 19 is bestMatch.
		row = new Object[] { typeName, dataType, columnSize, literalPrefix, literalSuffix, createParams, isNullable,
				caseSensitive, searchable, unsignedAttribute, fixedPrecScale, autoUniqueValue, localTypeName,
				minimumScale, maximumScale, guid, typeLib, version, isLong, bestMatch, isFixedLength };
	}

	int getDataType() {
		return (Integer) row[1];
	}

	int getBestMatch() {
		return (Integer) row[19];
	}

	Vector toRow() {
		return new Vector(Arrays.asList(row));
	}
}
