/*
 * Checks through an empty subclass of OX2JAbstractEventMulticasterSupport that handleEvent, given
 * only a code, reaches just the listeners with that code in the order they were added. Each
 * listener records its name in heard and asserts that the event's source is the multicaster
 * itself. A listener's runtime exception must come back as the cause of an OX2JEventException.
 */
package com.ralsavia.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventMulticasterTest {

	private static class Multicaster extends OX2JAbstractEventMulticasterSupport {
	}

	private final Multicaster multicaster = new Multicaster();

	private final List<String> heard = new ArrayList<String>();

	private void listen(final String code, final String name, final RuntimeException failure) {
		multicaster.addListener(new OX2JEventAdaptor() {
			public String getEventCode() {
				return code;
			}

			public void doEvent(OX2JEvent e) throws OX2JEventException {
				assertSame(multicaster, e.getSource());
				heard.add(name);
				if (failure != null) {
					// The very instance passed in is thrown, so the caller can compare causes with
					// assertSame.
					throw failure;
				}
			}
		});
	}

	@Test
	public void testEventReachesOnlyItsCodeInOrder() throws Exception {
		listen("A", "a1", null);
		listen("B", "b1", null);
		listen("A", "a2", null);
		multicaster.handleEvent("A");
		// b1 is skipped because its code differs, and a1 precedes a2 in the order they were added.
		assertEquals("[a1, a2]", heard.toString());
	}

	@Test
	public void testListenerFailureReachesCaller() {
		IllegalStateException failure = new IllegalStateException();
		listen("A", "a1", failure);
		try {
			multicaster.handleEvent("A");
			fail();
		} catch (OX2JEventException e) {
			assertSame(failure, e.getCause());
		}
	}
}
