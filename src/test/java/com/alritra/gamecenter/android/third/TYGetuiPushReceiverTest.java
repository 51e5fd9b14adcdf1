/*
 * Sends Getui broadcasts to the app under Robolectric and checks the receiver's three outcomes: a
 * message for this package becomes a notification and a feedback POST to the push server, a
 * message for another package is dropped, and a client id is stored as the push token.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.alritra.gamesdk.push.TYPushManager;
import com.alritra.stubs.server.StubServer;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TYGetuiPushReceiverTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// No push server listens here: the feedback's failure is only logged.
		TYPushManager.getInstance().setServerUrl("http://127.0.0.1:1");
	}

	// Getui's broadcast, as the manifest's filter receives it.
	private void push(Bundle extras) {
		Intent intent = new Intent("com.igexin.sdk.action.baohuang");
		intent.putExtras(extras);
		app.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so it is run until idle before anything is
		// asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Action 10001 with a JSON payload as bytes: alert and content become the notification's title
	 * and text, and typushid comes back in the feedback.
	 */
	private static Bundle message(String packageName) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10001);
		bundle.putString("taskid", "task1");
		bundle.putString("messageid", "msg1");
		bundle.putByteArray("payload", ("{\"typushid\":\"p1\",\"packageName\":\"" + packageName
				+ "\",\"alert\":\"Daily bonus\",\"content\":\"Come and collect it\"}").getBytes());
		return bundle;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void messageForThisAppIsNotifiedAndFedBack() throws Exception {
		// Port 0 lets the system pick a free port; the policies file is needed only because start
		// always loads one.
		StubServer server = StubServer.start(0, new File("stubs/policies.properties"));
		TYPushManager.getInstance().setServerUrl("http://127.0.0.1:" + server.getPort());
		push(message(app.getPackageName()));
		assertEquals(1, notifications().size());
		Bundle shown = notifications().get(0).extras;
		assertEquals("Daily bonus", shown.getString(Notification.EXTRA_TITLE));
		assertEquals("Come and collect it", shown.getString(Notification.EXTRA_TEXT));
		// The feedback is posted off the main thread, so the test polls up to 500 times at 10 ms,
		// about 5 seconds, before stopping the server and comparing the recorded bodies.
		for (int i = 0; i < 500 && server.received("/push/feedback").isEmpty(); i++) {
			Thread.sleep(10);
		}
		server.stop();
		assertEquals("[{\"typushid\":\"p1\",\"status\":\"600\"}]", server.received("/push/feedback").toString());
	}

	@Test
	public void messageForMissingPackageIsNotShown() {
		// The payload names a package that is not installed, so no notification is posted.
		push(message("com.example.notinstalled"));
		assertEquals(0, notifications().size());
	}

	@Test
	public void clientIdIsKeptAsPushToken() {
		// Action 10002 with a clientid makes the receiver save it as "token" in the "push"
		// preferences, with type GETUI.
		Bundle bundle = new Bundle();
		bundle.putInt("action", 10002);
		bundle.putString("clientid", "cid-42");
		push(bundle);
		SharedPreferences sp = app.getSharedPreferences("push", Context.MODE_PRIVATE);
		assertEquals("cid-42", sp.getString("token", null));
		assertEquals("GETUI", sp.getString("type", null));
	}
}
