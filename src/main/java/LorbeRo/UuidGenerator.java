/*
 * Returns a new random UUID as its standard 36-character hyphenated text.
 */
package LorbeRo;

import java.util.UUID;

public class UuidGenerator {
	public static String newId() {
		return UUID.randomUUID().toString();
	}
}
