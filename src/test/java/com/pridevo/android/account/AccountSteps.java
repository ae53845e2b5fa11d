package com.pridevo.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pridevo.android.AppHost;
import com.pridevo.android.Motel6Activity;
import com.pridevo.android.R;
import com.pridevo.android.activity.CacheTimer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The account steps a user takes from the home screen, shared by the account tests. */
class AccountSteps {
	private final AppHost host;
	private Motel6Activity home;
	/**
	 * Kept from the last account button click: signIn returns it once the sign-in screen on top of
	 * it has closed.
	 */
	AccountActivity account;

	AccountSteps(AppHost host) {
		this.host = host;
	}

	/** Forgets the session and what the sign-in screen guards (a fresh install): all of it is static. */
	static void reset() throws Exception {
		forgetSession();
		// The flag is private and static, so it outlives each test; set back to false so the
		// account screen starts the sign-in again.
		Field launched = AccountActivity.class.getDeclaredField("loginLaunched");
		launched.setAccessible(true);
		launched.set(null, false);
		// Timers 1 to 3 are cleared so a start time moved back by one test cannot time out the
		// next.
		for (int i = 1; i <= 3; i++)
			CacheTimer.reset(i);
	}

	/** Drops the session object as a restart does; saved credentials stay in the preferences. */
	static void forgetSession() throws Exception {
		// The instance is private, hence reflection; the two flags below are public and set
		// directly.
		Field instance = UserSession.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		UserSession.profileLoaded = false;
		UserSession.verified = false;
	}

	/** Home, then the account button: signed out, the account screen opens the sign-in screen. */
	LoginActivity openLogin() {
		home = host.home();
		return reopenLogin();
	}

	/** The account button again, on the home screen already open. */
	LoginActivity reopenLogin() {
		// The click must be taken; otherwise the screens read next would not be the ones this
		// button opens.
		assertTrue(host.click(home, R.id.button_home_account));
		account = host.next(home);
		// Signed out, the account screen starts the sign-in itself, so the sign-in is the next
		// screen after it.
		return host.next(account);
	}

	/**
	 * Types the credentials, sets the remember box, signs in and expects the sign-in screen to
	 * close; returns the account screen beneath.
	 */
	AccountActivity signIn(LoginActivity login, String username, String password, boolean remember) {
		host.type(login, R.id.form_account_login_edittext_username, username);
		host.type(login, R.id.form_account_login_edittext_password, password);
		((CheckBox) login.findViewById(R.id.form_account_login_checkbox)).setChecked(remember);
		host.click(login, R.id.button_login);
		// If a dialog stayed up instead, its message becomes the failure text.
		assertTrue(String.valueOf(host.dialogMessage()), login.isFinishing());
		host.finish(login);
		return account;
	}

	/** Home, account button, sign in: the account screen showing the profile. */
	AccountActivity signedIn(String username, String password) {
		return signIn(openLogin(), username, password, false);
	}

	void signOut() {
		host.click(account, R.id.button_logout);
		// Lets the account screen close before the next step looks at the screens.
		host.settle();
	}

	/** Clicks and expects the dialog to say {@code message}, then closes it. */
	void submit(Activity a, int button, String message) {
		host.click(a, button);
		assertEquals(message, host.dialogMessage());
		// Closing the dialog lets the next click reach the form.
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
	}

	/** A complete registration form, without a card. */
	void fillRegistration(LoginActivity login, String username) {
		// Every value passes the form's checks: matching emails and passwords, a ten digit phone,
		// a chosen state and a chosen security question.
		host.type(login, R.id.form_account_register_edittext_email, "amy@example.com");
		host.type(login, R.id.form_account_register_edittext_cemail, "amy@example.com");
		host.type(login, R.id.form_account_register_edittext_fname, "Amy");
		host.type(login, R.id.form_account_register_edittext_lname, "Jones");
		host.type(login, R.id.form_account_register_edittext_phone, "3125550111");
		host.type(login, R.id.form_account_register_edittext_address1, "5 Pine Rd");
		host.type(login, R.id.form_account_register_edittext_city, "Chicago");
		host.select(login, R.id.form_account_register_spinner_state, "ILLINOIS");
		host.type(login, R.id.form_account_register_edittext_zip, "60601");
		host.type(login, R.id.form_account_register_edittext_username, username);
		host.type(login, R.id.form_account_register_edittext_password, "amypass123");
		host.type(login, R.id.form_account_register_edittext_cpassword, "amypass123");
		host.select(login, R.id.form_account_register_spinner_securityq, "In what city were you born?");
		host.type(login, R.id.form_account_register_edittext_securitya, "Peoria");
	}

	/** The list's reservation cells (those a click opens), in order. */
	List<View> reservationCells(AccountReservationsActivity list) {
		ViewGroup wrapper = (ViewGroup) list.findViewById(R.id.wrapper_reservations);
		List<View> cells = new ArrayList<>();
		// Header rows carry no tag; a cell's tag is the reservation it opens, such as
		// "30000001&brandId=LDG".
		for (int i = 0; i < wrapper.getChildCount(); i++)
			if (wrapper.getChildAt(i).getTag() != null)
				cells.add(wrapper.getChildAt(i));
		return cells;
	}

	/**
	 * The section header texts in order; rows without a header view give null from findViewById
	 * and are skipped.
	 */
	List<String> headers(AccountReservationsActivity list) {
		List<String> texts = new ArrayList<>();
		ViewGroup wrapper = (ViewGroup) list.findViewById(R.id.wrapper_reservations);
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			TextView header = (TextView) wrapper.getChildAt(i).findViewById(R.id.text_reservation_list_cell_header);
			if (header != null)
				texts.add(header.getText().toString());
		}
		return texts;
	}
}
