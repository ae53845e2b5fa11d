/*
 * Checks start-up against the stub server. The home buttons respond only after loading has run,
 * the update notice shows the server's text and handles both of its buttons, and the phone button
 * dials the number from resources. notice() sets up the case where the server asks for the notice.
 */
package com.pridevo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pridevo.android.search.SearchActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule public final AppHost host = new AppHost();

	@Test
	public void homeButtonsBindOnceStaticDataHasLoaded() {
		Motel6Activity home = host.launch(Motel6Activity.class);
		// Before the loading screen has run, the find button has no click listener, so click
		// reports false.
		assertFalse(host.click(home, R.id.button_home_find));
		Motel6LoadingActivity loading = host.next(home);
		assertTrue(loading.isFinishing());
		UpdateAppActivity update = host.next(home);
		assertTrue(update.isFinishing()); // no notice asked for: it closes at once
		// settle ends both the loading screen and the notice, leaving home on top.
		assertSame(home, host.settle());

		assertTrue(host.click(home, R.id.button_home_find));
		assertTrue(host.next(home) instanceof SearchActivity);
	}

	@Test
	public void updateNoticeOpensTheStore() throws Exception {
		UpdateAppActivity update = notice();
		// The expected texts are read straight from the stub server's JSON rather than copied into
		// the test.
		JSONObject sent = new JSONObject(read(host.server.url() + "/updates.json"));
		assertEquals(sent.getString("title"), host.text(update, R.id.title));
		assertEquals(sent.getString("desc"), host.text(update, R.id.desc));

		host.click(update, "Update now");
		Intent store = host.nextIntent();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + sent.getString("google_play_package"), store.getDataString());
		// Opening the store leaves the notice open.
		assertFalse(update.isFinishing());
	}

	@Test
	public void updateNoticeCloses() {
		UpdateAppActivity update = notice();
		host.click(update, "Not now");
		assertTrue(update.isFinishing());
		assertTrue(host.settle() instanceof Motel6Activity);
	}

	@Test
	public void phoneButtonOpensTheDialler() {
		Motel6Activity home = host.home();
		assertTrue(host.click(home, R.id.button_home_phone));
		Intent dial = host.nextIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dialled number is the same string resource the button shows.
		assertEquals("tel:" + home.getString(R.string.button_home_phone), dial.getDataString());
	}

	/** Home with the server asking for the update notice: the notice stays open, loading is done. */
	private UpdateAppActivity notice() {
		// Set before launch so that the start-up requests already see it.
		host.server.setUpdateNotice(true);
		Motel6Activity home = host.launch(Motel6Activity.class);
		host.next(home);
		UpdateAppActivity update = host.next(home);
		host.settle();
		assertFalse(update.isFinishing());
		return update;
	}

	private static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
