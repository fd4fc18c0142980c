/*
 * Robolectric tests that broadcast multi-user actions to the app-lock receiver and check what it
 * records in the in-memory app_list service. setUp registers that service and a MultiUserManager
 * whose state each test sets, with active user alice and two emergency apps. Each test sends
 * broadcasts through send, which drains the main looper, then reads the service's current user,
 * groups and blocked packages.
 */
package com.zalvidor.emdk.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zalvidor.emdk.applist.AppListService;
import com.zalvidor.emdk.applist.IAppListManager;
import com.zalvidor.emdk.multiuser.MultiUserManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class AppLockMUListenerTest
{
	/**
	 * The prefix is used for both the intent actions and the extra keys, so "LOGIN" is sent as
	 * "com.zalvidor.emdk.MultiUserManagerService.LOGIN".
	 */
	private static final String ACTION = "com.zalvidor.emdk.MultiUserManagerService.";
	private static final String GROUP = "EMERGENCYAPPLIST";
	private final AppListService service = new AppListService();
	private final MultiUserManager multiUserManager = new MultiUserManager();
	private final List<String> emergencyApps = Arrays.asList("com.example.dialer", "com.example.torch");
	private Application application;

	@Before
	public void setUp()
	{
		application = RuntimeEnvironment.getApplication();
		// Registering this instance under "app_list" makes the receiver's calls land on the object
		// whose public fields the assertions read.
		ShadowServiceManager.addBinderService("app_list", IAppListManager.class, service);
		((ShadowContextImpl) Shadow.extract(application.getBaseContext())).setSystemService("multiuser", multiUserManager);
		multiUserManager.activeUser = "alice";
		multiUserManager.emergencyApps = emergencyApps;
	}

	private void send(String action, Bundle extras)
	{
		Intent intent = new Intent(ACTION + action);
		if (extras != null) {
			intent.putExtras(extras);
		}
		application.sendBroadcast(intent);
		// Idling runs the queued broadcast delivery, so the receiver has acted before the caller
		// asserts; tasks posted with a delay are not run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bundle login(String username, boolean status)
	{
		Bundle bundle = new Bundle();
		bundle.putString(ACTION + "USERNAME", username);
		bundle.putBoolean(ACTION + "STATUS", status);
		return bundle;
	}

	private void fillGroup()
	{
		for (String packageName : emergencyApps) {
			service.addApplicationToGroup(GROUP, packageName);
		}
	}

	@Test
	public void loginSetsActiveUserAndEmptiesGroupAfterOneSecond()
	{
		fillGroup();
		send("LOGIN", login("bob", true));
		// The expected user is the manager's active user "alice", not the "bob" given in the
		// extras.
		assertEquals("alice", service.currentUser);
		// With 999 ms passed the group must still hold both apps, and one more millisecond must
		// empty it, so the clearing is expected to be posted with a delay of exactly one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertEquals(new HashSet<>(emergencyApps), service.groups.get(GROUP));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(service.groups.get(GROUP).isEmpty());
	}

	@Test
	public void logoutCreatesGroupAndFillsItInMultiUserMode()
	{
		send("LOGOUT", new Bundle());
		// With multi-user mode off, logout is expected to set the default user and create the
		// group empty.
		assertEquals("__default__user__", service.currentUser);
		assertTrue(service.groups.get(GROUP).isEmpty());
		multiUserManager.multiUserEnabled = true;
		send("LOGOUT", new Bundle());
		// With multi-user mode on, logout is expected to set an empty user and fill the group with
		// the manager's emergency apps.
		assertEquals("", service.currentUser);
		assertEquals(new HashSet<>(emergencyApps), service.groups.get(GROUP));
	}

	@Test
	public void modeChangeFollowsMultiUserMode()
	{
		fillGroup();
		multiUserManager.multiUserEnabled = true;
		send("MODE_CHANGE", new Bundle());
		assertEquals("alice", service.currentUser);
		assertTrue(service.groups.get(GROUP).isEmpty());
		multiUserManager.multiUserEnabled = false;
		send("MODE_CHANGE", new Bundle());
		assertEquals("__default__user__", service.currentUser);
	}

	@Test
	public void everyBroadcastSetsBrowserBlocking()
	{
		send("MODE_CHANGE", new Bundle());
		assertTrue(service.blockedPackages.contains("com.android.browser"));
		multiUserManager.browserAppMode = true;
		send("MODE_CHANGE", new Bundle());
		// Browser app mode on is expected to unblock the browser.
		assertTrue(service.blockedPackages.isEmpty());
	}

	@Test
	public void rejectedBroadcastsOnlySetBrowserBlocking()
	{
		// The broadcasts lack, in order: extras, a true status, a username, and an action.
		Runnable[] rejected = {
			() -> send("LOGOUT", null),
			() -> send("LOGIN", login("alice", false)),
			() -> send("LOGIN", login(null, true)),
			() -> new AppLockMUListener().onReceive(application, new Intent()),
		};
		for (Runnable broadcast : rejected) {
			// Clearing before each broadcast makes the browser check prove that this broadcast
			// blocked it, not an earlier one.
			service.blockedPackages.clear();
			broadcast.run();
			// No user set and no group created means the broadcast was rejected before any user or
			// group change.
			assertNull(service.currentUser);
			assertTrue(service.groups.isEmpty());
			assertTrue(service.blockedPackages.contains("com.android.browser"));
		}
	}
}
