package com.taltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.midavex.bladeofgod.Host;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tracking, role and custom events, lifecycle, deinit and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	@Rule
	public final Host host = new Host();

	@Before
	public void clearLog() {
		// JUnit runs the rule's setup before this method, so whatever was logged while the host
		// launched the game is dropped here; without this the exact lists below would also hold
		// those startup entries.
		ShadowLog.clear();
	}

	/** What the stand-in SDK logged under tag. */
	private static List<String> logged(String tag) {
		// Keeps just the message text, in the order it was logged.
		return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void createRoleSendsTheRegistrationEvent() {
		PluginInterface.getInstance().createRole("3", "{}");
		// The stub logs "event " + name + " value " + value, so this line means the name
		// registration with an empty value, hence the trailing space.
		assertEquals(List.of("event registration value "), logged("AppsFlyer"));
	}

	@Test
	public void customEventHandsKontagentTheShortKeys() {
		PluginInterface.getInstance().customEvent(
				"{\"st1\":\"boss\",\"st2\":\"a\",\"level\":\"9\",\"value\":\"40\",\"name\":\"gold\",\"uid\":\"77\"}", "");
		String event = logged("Kontagent").get(0);
		// The expected event name boss is the st1 value, not the name field gold.
		assertTrue(event, event.startsWith("customEvent boss {"));
		// Each pair is checked with contains because the test does not fix the map's printed
		// order. The input has no st3, yet st3 is expected with an empty value, and level, value,
		// name and uid are expected under l, v, n and s.
		for (String pair : new String[] {"st1=boss", "st2=a", "st3=", "l=9", "v=40", "n=gold", "s=77"}) {
			assertTrue(event, event.contains(pair));
		}
	}

	@Test
	public void deinitReportsLeavingThePlatformOnce() {
		PluginInterface.getInstance().deinit();
		// The screen must equal exactly one line, so a second report from the same deinit fails
		// here.
		assertEquals("left the platform\n", host.screen());
	}

	@Test
	public void stopEndsAndResumeStartsTheKontagentSession() {
		host.game.pause().stop();
		// Pause logs nothing to Kontagent; the single entry comes from stop.
		assertEquals(List.of("stopSession"), logged("Kontagent"));
		host.game.restart().resume();
		// The three-argument startSession is expected, since the five-argument form would add "
		// sender ..." to the line; debug is enabled before the session starts.
		assertEquals(List.of("stopSession", "debug enabled", "startSession bladeofgod-upsight production"),
				logged("Kontagent"));
	}

	@Test
	public void installReferrerBroadcastReachesKontagent() {
		host.activity().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=ads"));
		// Robolectric queues the broadcast; idling the main looper delivers it to the receiver
		// before the assertion runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("referrer utm_source=ads"), logged("Kontagent"));
	}
}
