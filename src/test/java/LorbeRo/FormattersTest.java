package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class FormattersTest {
	private static String[] args(String... a) {
		return a;
	}

	@Test
	void formattersRenderTheAttributeValue() {
		assertEquals("1.95 KB", new FileSizeFormatter().evaluate("2000", args()));
		assertEquals("a,b", new ImplodeFormatter().apply(args("a", "b"), args(",")));
		assertEquals("<i>x</i>", new ItalicFormatter().evaluate("x", args()));
		assertEquals("leap", new LeapYearChecker().evaluate("2024", args("leap", "not")));
	}

	@Test
	void formatterRules() {
		assertAll(
				() -> assertEquals("1 MB", new FileSizeFormatter().evaluate("1048576", args())),
				() -> assertEquals("not", new LeapYearChecker().evaluate("1900", args("leap", "not"))),
				() -> assertEquals("true", new BooleanOrFunction().evaluate("no", args("yes"))),
				() -> assertEquals("yes", new EndsWithFunction().evaluate("report.csv", args(".csv", "yes", "no"))),
				() -> assertEquals("false", new IsAlphaFunction().evaluate("abc1", args())),
				() -> assertEquals("false", new NotEqualsFunction().evaluate("a", args("a"))),
				() -> assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", new Sha1Function().evaluate("abc", args())),
				() -> assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", new Sha1Function().evaluate("abc", args("false"))),
				() -> assertEquals("2024/02/29", new DateCompareFunction().evaluate("2024-02-29", args("yyyy/MM/dd"))));
	}

	@Test
	void formatterErrors() {
		assertAll(
				() -> assertEquals("You must set at least one parameter.",
						assertThrows(RsbException.class, () -> new EndsWithFunction().evaluate("a", args())).getMessage()),
				() -> assertEquals("You must provide at least one parameter.",
						assertThrows(RsbException.class, () -> new BooleanOrFunction().evaluate("a", args())).getMessage()),
				() -> assertEquals("The attribute must exist for it to be exploded.",
						assertThrows(RsbException.class, () -> new ImplodeFormatter().apply(null, args())).getMessage()),
				() -> assertThrows(RsbException.class, () -> new FileSizeFormatter().evaluate("big", args())),
				() -> assertThrows(RsbException.class, () -> new DateCompareFunction().evaluate("not a date", args())));
	}

	@Test
	void scriptValuesApplyTheFormattersNamedAfterABar() throws Exception {
		List<Item> rows = ScriptEngineTest.run("<rsb:set attr='f.size' value='2000'/><rsb:set attr='f.tag#' value='a'/><rsb:set attr='f.tag#' value='b'/>"
				+ "<rsb:set attr='o.v' value=\"[f.size | filesize()] [f.tag# | implode(', ')] [_input.year | leapyearchecker(leap, 'not') | italic] [f.tag# | or(1)]\"/>"
				+ "<rsb:push item='o'/>", "year", "2024");
		assertEquals("1.95 KB a, b <i>leap</i> true", rows.get(0).getValue("v"));
		assertEquals("Unknown formatter nosuch.", assertThrows(LocatedException.class,
				() -> ScriptEngineTest.run("<rsb:set attr='o.v' value='[x | nosuch(1)]'/>")).getMessage().split("\n")[0]);
	}
}
