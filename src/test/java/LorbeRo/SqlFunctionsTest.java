/*
 * Calls SQL functions directly from a FunctionRegistry and checks their results, their argument
 * errors and their descriptions. Each test gets a new registry, built with null and then enabled.
 * The call helper looks a function up by name and passes only the string arguments, with null for
 * the other handle parameters. The error helper expects an RsbException and returns its message.
 * COLLATION_NAME instead reads its argument from an EvalContext.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SqlFunctionsTest {
	private FunctionRegistry registry;

	@BeforeEach
	void setUp() {
		registry = new FunctionRegistry(null);
		// A registry that isn't enabled returns null for every lookup, as the first test shows.
		registry.enable();
	}

	private String call(String name, String... args) {
		// An unknown name makes get return null, and the handle call then throws
		// NullPointerException.
		return registry.get(name).handle(null, null, args, null);
	}

	private String error(String name, String... args) {
		return assertThrows(RsbException.class, () -> call(name, args)).getMessage();
	}

	@Test
	void enabledRegistryEvaluatesFunctionsBySqlName() {
		assertNull(new FunctionRegistry(null).get("UPPER"));
		// The registry is searched in upper case, but the lookup by lower-case name still
		// succeeds.
		assertEquals("ABC", call("upper", "abC"));
	}

	@Test
	void functionsComputeTheirValues() {
		// assertAll reports every failing check at once. FLOOR rounds -2.5 down to -3, UNICODE
		// gives the first character's code (65 for AB) and 0 for an empty string, and LEFTPAD puts
		// the pad characters after ab to reach length 5.
		assertAll(
				() -> assertEquals("3", call("CEILING", "2.1")),
				() -> assertEquals("-3", call("FLOOR", "-2.5")),
				() -> assertEquals(Math.tan(1) + "", call("TAN", "1")),
				() -> assertEquals("65", call("UNICODE", "AB")),
				() -> assertEquals("0", call("UNICODE", "")),
				() -> assertEquals("12", call("CAST", "12", "INT")),
				() -> assertEquals("ab***", call("LEFTPAD", "ab", "5", "*")),
				() -> assertEquals("2024-02-29 13:05:09.007", call("DATETIMEFROMPARTS", "2024", "2", "29", "13", "5", "9", "7")),
				() -> assertEquals(String.valueOf(LocalDate.now().getYear()), call("CURRENT_DATE", "yyyy")),
				() -> assertTrue(call("SYSDATETIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")));
	}

	@Test
	void patIndexUnderscoreMatchesExactlyOneCharacter() {
		// Positions count from 1: c, one character, then e matches at 3. In xxabbbc three
		// characters sit between a and c, so the single _ fails and the result is 0.
		assertEquals("3", call("PATINDEX", "%c_e%", "abcdef"));
		assertEquals("0", call("PATINDEX", "%a_c%", "xxabbbc"));
	}

	@Test
	void dateTime2FractionCountsInUnitsOfThePrecision() {
		// With precision 3, a fraction of 5 means 5 thousandths, giving .005; with precision 0, no
		// fraction is printed.
		assertEquals("2011-08-15 14:23:44.005", call("DATETIME2FROMPARTS", "2011", "8", "15", "14", "23", "44", "5", "3"));
		assertEquals("2011-08-15 14:23:44", call("DATETIME2FROMPARTS", "2011", "8", "15", "14", "23", "44", "5", "0"));
	}

	@Test
	void wrongArgumentsGiveTheFunctionsOwnErrors() {
		// Each function has its own wording for a wrong argument count or value, and the exact
		// text is checked.
		assertAll(
				() -> assertEquals("You must set one parameter.", error("UPPER")),
				() -> assertEquals("You must set one parameter.", error("FLOOR", "1", "2")),
				() -> assertEquals("At least one parameter is required.", error("CEILING")),
				() -> assertEquals("You must set one parameter.", error("TAN")),
				() -> assertEquals("You must set one parameter.", error("UNICODE", "a", "b")),
				() -> assertEquals("You must set one parameter.", error("CURRENT_DATE", "d", "d")),
				() -> assertEquals("This function takes no parameters.", error("SYSDATETIME", "x")),
				() -> assertEquals("You must set seven parameters.", error("DATETIMEFROMPARTS", "2024")),
				() -> assertEquals("Eight parameters are required.", error("DATETIME2FROMPARTS", "2024")),
				() -> assertEquals("Month is not a valid value.", error("DATETIMEFROMPARTS", "2024", "Jan", "1", "0", "0", "0", "0")),
				() -> assertEquals("Fraction is not valid.", error("DATETIME2FROMPARTS", "2024", "1", "1", "0", "0", "0", "x", "3")),
				() -> assertEquals("The value abc is not a valid number.", error("CEILING", "abc")),
				() -> assertEquals("You must set at least one parameter.", error("LEFTPAD")));
	}

	@Test
	void collationNameLooksUpConstantsAndRefusesOtherArguments() {
		// The function's arguments are read from the context's argument columns, not from the
		// string array.
		EvalContext groups = new EvalContext();
		groups.arguments.add(new ConstantColumn("LATIN1_SWEDISH_CI", 0));
		assertEquals("latin1_swedish_ci", registry.get("COLLATION_NAME").handle(null, groups, null, null));
		groups.arguments.set(0, new ConstantColumn("no_such_collation", 0));
		// An unknown collation name gives null, not an error.
		assertNull(registry.get("COLLATION_NAME").handle(null, groups, null, null));
		groups.arguments.set(0, Integer.valueOf(1));
		// An argument that isn't a ConstantColumn is refused with a ConnectionException.
		assertThrows(ConnectionException.class, () -> registry.get("COLLATION_NAME").handle(null, groups, null, null));
	}

	@Test
	void arityAndReturnTypeComeFromTheDescription() {
		FunctionColumnInfo leftPad = (FunctionColumnInfo) registry.get("LEFTPAD");
		FunctionColumnInfo ceiling = (FunctionColumnInfo) registry.get("CEILING");
		// The parameter counts and return type are read from the function's description, not from
		// its code.
		assertEquals(3, leftPad.parameterCount);
		assertEquals(2, leftPad.variableCount);
		assertEquals("string", leftPad.returnType);
		assertEquals(1, ceiling.parameterCount);
		assertEquals("int", ceiling.returnType);
	}
}
