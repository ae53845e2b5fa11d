package com.pridevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevo.android.network.JsonHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import lodging.stub.LodgingServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's host under Robolectric, as a JUnit rule: it runs the server stand-in, points the app
 * at it, creates the screen an intent names, hands each finished screen's result back to the
 * screen that started it, and waits until the app's requests (AsyncTasks) are done.
 */
public class AppHost extends ExternalResource {
	public LodgingServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Keyed by the child screen: the parent and the start request are needed later to route the
	 * child's result.
	 */
	private final Map<Activity, Activity> parents = new HashMap<>();
	private final Map<Activity, IntentForResult> requests = new HashMap<>();
	/**
	 * These are screens this host paused when it opened another, so they are not paused twice and
	 * are the only ones resumed.
	 */
	private final Set<Activity> paused = new HashSet<>();
	/**
	 * This counts tasks queued or running. It goes up before the task is handed to the pool, so
	 * await never sees 0 between queueing and start.
	 */
	private final AtomicInteger busy = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "app-request");
		// Daemon threads let the JVM exit even if a request hangs.
		t.setDaemon(true);
		return t;
	});

	@Override
	protected void before() throws Exception {
		server = LodgingServer.start();
		JsonHttpClient.baseUrl = server.url();
		// every AsyncTask runs here, so await() knows when none is left
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			busy.incrementAndGet();
			pool.execute(() -> {
				try { task.run(); } finally { busy.decrementAndGet(); }
			});
		});
	}

	@Override
	protected void after() {
		// The base URL is a static field, so it is cleared so that no later test reaches a stopped
		// server.
		JsonHttpClient.baseUrl = null;
		pool.shutdownNow();
		server.stop();
	}

	/** Launches a screen as the launcher does, and waits until it is quiet. */
	public <T extends Activity> T launch(Class<T> cls) {
		return open(Robolectric.buildActivity(cls));
	}

	/** The home screen as a user finds it: update notice and loading screen done, results returned. */
	public Motel6Activity home() {
		// Home starts two screens, the loading screen and the update notice. Both are created,
		// then settle closes those that have finished.
		Motel6Activity home = launch(Motel6Activity.class);
		next(home);
		next(home);
		settle();
		return home;
	}

	/** Creates the app screen that {@code from} started last (Robolectric hands the latest start first). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T next(Activity from) {
		// A started intent sits in both queues. Taking it from both keeps them in step for the
		// next call.
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		// A null component means an intent that leaves the app. Use nextIntent for those.
		if (r == null || r.intent.getComponent() == null)
			throw new AssertionError("no app screen was started: " + (r == null ? null : r.intent));
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(r.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, r.intent);
		parents.put(c.get(), from);
		requests.put(c.get(), r);
		return (T) open(c);
	}

	/** The latest intent the app started, taken off the queue: for intents that leave the app. */
	public Intent nextIntent() {
		shadowOf(top()).getNextStartedActivityForResult();
		return shadowOf(top()).getNextStartedActivity();
	}

	private <T extends Activity> T open(ActivityController<T> c) {
		// add is false when the top screen is already paused, so a second open does not pause it
		// again.
		if (!stack.isEmpty() && paused.add(top()))
			controller(top()).pause();
		stack.add(c);
		c.setup();
		await();
		return c.get();
	}

	/** Ends a screen that called finish(), gives its result to the screen that started it, resumes the top. */
	public void finish(Activity child) {
		if (!child.isFinishing())
			throw new AssertionError(child.getClass().getSimpleName() + " has not finished");
		ActivityController<? extends Activity> c = controller(child);
		// pause, stop and destroy must come in that order. A screen already paused skips the
		// pause.
		if (!paused.remove(child))
			c.pause();
		c.stop().destroy();
		stack.remove(c);
		Activity parent = parents.remove(child);
		IntentForResult r = requests.remove(child);
		// Only startActivityForResult gives a code of 0 or more. A plain start has -1, and its
		// parent gets no result.
		if (parent != null && r.requestCode >= 0)
			shadowOf(parent).receiveResult(r.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Activity top = top();
		if (top != null && !top.isFinishing() && paused.remove(top))
			controller(top).resume();
		await();
	}

	/** Ends every finished screen, topmost first, until none is left; returns the screen on top. */
	public Activity settle() {
		// Each pass finishes the last finishing screen in the stack, the topmost one. Finishing it
		// can finish others, so the scan repeats.
		while (true) {
			Activity done = null;
			for (ActivityController<? extends Activity> c : stack)
				if (c.get().isFinishing())
					done = c.get();
			if (done == null)
				return top();
			finish(done);
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : stack)
			if (c.get() == a)
				return c;
		throw new AssertionError(a + " is not open");
	}

	/** Runs the main looper until no request is pending and nothing is posted; fails after 10 s. */
	public void await() {
		awaitUntil(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	public void awaitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			// The looper is run on every pass, because request results are posted to the main
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("app still busy after 10 s");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Clicks a view and waits; false when the view has no click listener. */
	public boolean click(Activity a, int id) {
		return click(a.findViewById(id));
	}

	/** Clicks the view that shows {@code text}, or else the first whose text holds it (case aside). */
	public boolean click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// The match ignores case and accepts any view whose text contains the given text, so an
		// exact match is looked for first.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		if (found.isEmpty())
			throw new AssertionError("no view shows \"" + text + "\"");
		for (View v : found)
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return click(v);
		return click(found.get(0));
	}

	public boolean click(View v) {
		boolean listened = v.performClick();
		await();
		return listened;
	}

	public void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Selects the spinner's item with this text; fails when it has none. */
	public void select(Activity a, int id, String item) {
		Spinner s = a.findViewById(id);
		// The loop does not stop at a match, so with duplicates the last matching item is
		// selected.
		for (int i = 0; i < s.getCount(); i++)
			if (item.equals(s.getItemAtPosition(i)))
				s.setSelection(i);
		if (!item.equals(s.getSelectedItem()))
			throw new AssertionError("no item " + item);
	}

	public String selected(Activity a, int id) {
		return String.valueOf(((Spinner) a.findViewById(id)).getSelectedItem());
	}

	/** The alert dialog shown last and still showing (progress dialogs aside), or null. */
	public AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searching from the newest finds the latest showing alert.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
				return (AlertDialog) shown.get(i);
		return null;
	}

	public String dialogMessage() {
		AlertDialog d = dialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Clicks a button of the showing dialog (AlertDialog.BUTTON_POSITIVE, ...) and waits. */
	public void clickDialog(int which) {
		click(dialog().getButton(which));
	}
}
