/*
 * Checks that the profile operation, invoked by name through an ExecutionContext, returns a result
 * that combines a registered profile event's profile:* outputs with the URL's query settings, and
 * caches profile values per user and for anonymous callers. The tests run in a fixed order. The
 * second test depends on the "profile" registration made in the first, and both share the static
 * eventRuns counter. The AfterAll hook removes the registration and clears the session login.
 */
package LorbeRo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * RSBProfileOperation run by name from a script session: the profile event's profile:* values,
 * the per-user and "_global" cache, and the URL's settings on top.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ProfileOperationTest {
	static int eventRuns;

	/** The profile event: a plan per user and a message for everyone. */
	public static class ProfileEvent implements ItemReference {
		public void execute(CallHandler call) throws RsbException {
			// The second test compares this counter before and after a call: an unchanged count
			// means the call was answered from the cache.
			eventRuns++;
			call.setOutput("profile:plan", "ann".equals(call.getInput("user")) ? "gold" : "free");
			// In the first test an anonymous lookup finds motd_global but gets null for plan, so
			// only this _global key reaches callers without a user.
			call.setOutput("profile:motd_global", "hello");
		}
	}

	static ItemData call(String user, String action) throws Exception {
		// A null user clears the session login, so the call runs anonymously.
		SessionContext.set(user == null ? null : new LoginInfo(user, true));
		ExecutionContext ec = new ExecutionContext();
		// The URL's plan=url wins in the result over the event's plan, and theme=dark adds
		// profile:theme, as the first test asserts.
		ec.settings.url = "http://host/app?theme=dark&plan=url";
		List<ItemData> out = new ArrayList<>();
		ec.resultStore = (c, d) -> out.add(d);
		// The action input selects cache use: in the second test "get" leaves eventRuns unchanged
		// and "update" raises it by one.
		new Item(ec.getOutputData()).setValue("action", action);
		ec.invoke(ProfileOperation.OPERATION_NAME, null, null, null, null);
		return out.get(0);
	}

	@AfterAll
	static void unregister() {
		ExecutionContext.OPERATIONS.remove("profile");
		SessionContext.set(null);
	}

	@Test
	@Order(1)
	void aUserBeforeAnyAnonymousCallIsCachedAndFeedsTheGlobalProfile() throws Exception {
		ExecutionContext.OPERATIONS.put("profile", ProfileEvent.class);
		ItemData ann = call("ann", "get");
		assertEquals("dark", ann.getValue("profile:theme"));
		assertEquals("url", ann.getValue("profile:plan"));
		// The result carries the URL's plan, but the cached profile keeps the event's "gold".
		assertEquals("gold", new ProfileOperation().getProfileValue("plan"));
		SessionContext.set(null);
		assertEquals("hello", new ProfileOperation().getProfileValue("motd_global"));
		// ann's per-user plan is not visible once the session has no user.
		assertNull(new ProfileOperation().getProfileValue("plan"));
	}

	@Test
	@Order(2)
	void onlyGetIsAnsweredFromTheCache() throws Exception {
		int runs = eventRuns;
		call("ann", "get");
		assertEquals(runs, eventRuns);
		call("ann", "update");
		assertEquals(runs + 1, eventRuns);
	}
}
