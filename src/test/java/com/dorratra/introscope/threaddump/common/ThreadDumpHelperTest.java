/*
 * Takes real thread dumps with ThreadDumpHelper and checks the returned wrapper: agent name, note,
 * error flag, per-thread info, and the link from a blocked thread to the thread holding its lock.
 * It also checks that the wrapper survives a Java serialization round trip. Other tests cover a
 * maximum of 1 that makes the dump fail with a status and arguments, the current-thread marker in
 * WilyThreadInfo.toString, and a zero deadlock count.
 */
package com.dorratra.introscope.threaddump.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ThreadDumpHelperTest {

	/** A thread blocked on a monitor the test holds shows up as blocked, waiting on this thread. */
	@Test
	public void dumpsLiveThreadsWithLockOwners() throws Exception {
		final Object lock = new Object();
		Thread blocked = new Thread("td-blocked") {
			public void run() {
				synchronized (lock) {
				}
			}
		};
		WrapperWilyThreaddump wrapper;
		// The test thread takes the lock before starting the other thread, so that thread must
		// block on entry. The dump is taken while the lock is still held, so the blocked state is
		// captured.
		synchronized (lock) {
			blocked.start();
			// This polls every 5 ms with no timeout until the JVM reports the thread as BLOCKED.
			while (blocked.getState() != Thread.State.BLOCKED) {
				Thread.sleep(5);
			}
			wrapper = new ThreadDumpHelper(1000000L).getThreadDump("manual", false, "agent1");
		}
		// Leaving the synchronized block lets the thread finish, and the join keeps it from
		// outliving the test.
		blocked.join();

		assertEquals("agent1", wrapper.getAgentName());
		assertEquals("manual", wrapper.getCreationNote());
		assertFalse(wrapper.getErrorFlag());
		WilyThreadDump dump = (WilyThreadDump) wrapper.getThreadDump();
		WilyThreadInfo blockedInfo = dump.getThreadInfo(blocked.getId());
		assertEquals("td-blocked", blockedInfo.getThreadName());
		assertTrue(blockedInfo.isBlocked());
		assertTrue(dump.getBlockedThreadCount() >= 1);
		// The blocked thread's dependency must be the very info object the dump holds for this
		// thread, which owns the lock.
		assertSame(dump.getThreadInfo(Thread.currentThread().getId()), dump.getDependencyThread(blockedInfo));

		// the wrapper is what travels; it must survive serialization
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(wrapper);
		out.close();
		WrapperWilyThreaddump copy = (WrapperWilyThreaddump) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(dump.getTotalThreadCount(), copy.getThreadDump().getTotalThreadCount());
		assertEquals("td-blocked", ((WilyThreadDump) copy.getThreadDump()).getThreadInfo(blocked.getId()).getThreadName());
	}

	@Test
	public void refusesDumpLargerThanMaximum() {
		try {
			// A maximum of 1 is below any real dump, so getThreadDump throws. The second argument
			// carries that maximum back.
			new ThreadDumpHelper(1L).getThreadDump("manual", true, "agent1");
			fail();
		} catch (TDAgentException e) {
			assertEquals(ThreadDumpError.Status.SizeoFTDExceedMax, e.getStatus());
			assertEquals(1L, e.getArgs()[1]);
		}
	}

	/** Marking one thread's info as current marks no other. */
	@Test
	public void currentMarkBelongsToOneThreadInfo() {
		// Two separate infos are built so the marker set on one can be checked as absent from the
		// other.
		WilyThreadInfo current = new WilyThreadInfo("RUNNABLE", new StackTraceElement[0]);
		WilyThreadInfo other = new WilyThreadInfo("RUNNABLE", new StackTraceElement[0]);
		current.setCurrent(true);
		assertTrue(current.toString().contains("*current thread*"));
		assertFalse(other.toString().contains("*current thread*"));
	}

	@Test
	public void countsNoDeadlocks() {
		// Expects zero, because nothing in the test JVM is set up to deadlock.
		assertEquals(0, new ThreadDumpHelper(1000000L).getDeadlockedThreadCount());
	}
}
