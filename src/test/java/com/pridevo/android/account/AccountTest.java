/*
 * Drives the account screens end to end under Robolectric: sign-in checks, remembered credentials,
 * registration, the forgotten-password path, the reservations list, sign-out and the session
 * timeout. Each test starts on the home screen and goes through AccountSteps, which opens screens,
 * types, clicks and reads dialogs via the shared AppHost rule. The session object, its flags, the
 * sign-in guard and the cache timers are static, so AccountSteps.reset runs before and after every
 * test. Profile values are read straight from the static UserSession maps, so they only hold once
 * a sign-in has returned.
 */
package com.pridevo.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.pridevo.android.AppHost;
import com.pridevo.android.Motel6Activity;
import com.pridevo.android.R;
import com.pridevo.android.activity.CacheTimer;
import com.pridevo.android.reserve.ReservationDetailsActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The rule gives every step its home screen, typing, clicking, dialog reading and the queue of
	 * started screens; AccountSteps is handed this same instance.
	 */
	@Rule public final AppHost host = new AppHost();
	private AccountSteps steps;

	@Before
	public void signedOut() throws Exception {
		// Reset comes before the steps object is built, so openLogin meets a signed-out session
		// with no sign-in already launched.
		AccountSteps.reset();
		steps = new AccountSteps(host);
	}

	/** Leaves no customer behind for the tests that run next in this JVM. */
	@After
	public void forget() throws Exception {
		AccountSteps.reset();
	}

	@Test
	public void signInChecksTheFormThenLoadsTheProfile() {
		LoginActivity login = steps.openLogin();
		// The dialog holds exactly this one message although the password is empty too, so the
		// password check is only reached once a username is typed.
		steps.submit(login, R.id.button_login, "Username cannot be empty");
		host.type(login, R.id.form_account_login_edittext_username, "janedoe1");
		steps.submit(login, R.id.button_login, "Password cannot be empty");
		// With both fields filled but an unknown pair, the message differs from the wrong-password
		// text checked in wrongPasswordShowsTheServersError.
		host.type(login, R.id.form_account_login_edittext_username, "jane");
		host.type(login, R.id.form_account_login_edittext_password, "password1");
		steps.submit(login, R.id.button_login, "Username/Password is invalid");

		// signIn asserts that the login screen is finishing, showing any dialog text on failure,
		// and returns the account screen captured by openLogin.
		AccountActivity account = steps.signIn(login, "janedoe1", "password1", false);
		assertEquals("Welcome back, Jane.", host.text(account, R.id.text_welcome));
		assertEquals(View.VISIBLE, account.findViewById(R.id.wrapper_profile).getVisibility());
		// The profile, payment and security-question maps are static on UserSession and are filled
		// by the sign-in itself, not read from the screen.
		assertEquals("6195550199", UserSession.getProfileMap().get("phone"));
		assertEquals("4111111111111111", UserSession.getPaymentMap().get("number"));
		assertEquals("What is your favorite color?", UserSession.getSecurityQuestionMap().get("question"));
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		LoginActivity login = steps.openLogin();
		host.type(login, R.id.form_account_login_edittext_username, "janedoe1");
		host.type(login, R.id.form_account_login_edittext_password, "password2");
		steps.submit(login, R.id.button_login, "The username or password you entered is incorrect.");
		// A rejected sign-in leaves the login screen open and the session unverified.
		assertFalse(login.isFinishing());
		assertFalse(UserSession.verified);
	}

	@Test
	public void rememberMeFillsTheFormTheNextTime() throws Exception {
		// Signing in with remember set saves the credentials; signOut clicks logout and settles
		// back to home, so reopenLogin clicks the account button on that same home screen.
		steps.signIn(steps.openLogin(), "bobsmith22", "secretpass9", true);
		steps.signOut();
		LoginActivity login = steps.reopenLogin();
		assertEquals("bobsmith22", host.text(login, R.id.form_account_login_edittext_username));
		assertEquals("secretpass9", host.text(login, R.id.form_account_login_edittext_password));
		assertTrue(((CheckBox) login.findViewById(R.id.form_account_login_checkbox)).isChecked());

		// back closes the sign-in and account screens; after a restart the saved credentials fill it
		login.onBackPressed();
		// Back closes both the login and account screens, leaving the home screen on top.
		assertTrue(host.settle() instanceof Motel6Activity);
		// Only the static session object and flags are dropped, as a restart would do; the saved
		// credentials stay and prefill the fresh login screen.
		AccountSteps.forgetSession();
		login = steps.openLogin();
		assertEquals("bobsmith22", host.text(login, R.id.form_account_login_edittext_username));
		assertEquals("Welcome back, Bob.", host.text(steps.signIn(login, "bobsmith22", "secretpass9", false), R.id.text_welcome));
		steps.signOut();
		// The last sign-in was made with remember unchecked, and after it the username field comes
		// up empty.
		assertEquals("", host.text(steps.reopenLogin(), R.id.form_account_login_edittext_username));
	}

	@Test
	public void registerChecksTheFormConfirmsThenSignsIn() {
		LoginActivity login = steps.openLogin();
		// The registration form is a panel inside the same login activity, shown in place of the
		// sign-in panel.
		host.click(login, R.id.button_create);
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_register).getVisibility());
		host.click(login, R.id.button_register);
		// An empty form reports every problem in one dialog; each expected line is checked with
		// contains, so their order and any extra lines are not pinned.
		String message = host.dialogMessage();
		for (String check : new String[] {"Email Address cannot be empty", "First Name cannot be empty", "Phone Number cannot be empty",
				"Mailing Address cannot be empty", "Must select a State/Province", "Zipcode cannot be empty", "Username cannot be empty",
				"Password cannot be empty", "Must select a Security Question", "Security Answer cannot be empty"})
			assertTrue(check, message.contains(check));
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);

		steps.fillRegistration(login, "amyjones7");
		host.type(login, R.id.form_account_register_edittext_cpassword, "different1");
		host.type(login, R.id.form_account_register_edittext_phone, "555123");
		// Two errors in one dialog, phone first and passwords second, each line ended by a
		// newline; the expected text must match character for character, spacing included.
		steps.submit(login, R.id.button_register, "Phone Number is invalid, must be  10 digits long\nPasswords do not match\n");
		host.type(login, R.id.form_account_register_edittext_phone, "3125550111");
		host.type(login, R.id.form_account_register_edittext_cpassword, "amypass123");
		host.type(login, R.id.form_account_register_edittext_username, "janedoe1");
		// A taken username is only reported once the local checks pass.
		steps.submit(login, R.id.button_register, "The username janedoe1 is already taken.");
		host.type(login, R.id.form_account_register_edittext_username, "amyjones7");
		// Success shows a confirmation panel on the login activity rather than a dialog.
		host.click(login, R.id.button_register);
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_confirmation).getVisibility());

		host.click(login, R.id.button_continue);
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_login).getVisibility());
		// The new account signs in at once, and its security question is the one fillRegistration
		// selected.
		AccountActivity account = steps.signIn(login, "amyjones7", "amypass123", false);
		assertEquals("Welcome back, Amy.", host.text(account, R.id.text_welcome));
		assertEquals("In what city were you born?", UserSession.getSecurityQuestionMap().get("question"));
	}

	@Test
	public void forgottenPasswordAsksTheSecurityQuestion() {
		LoginActivity login = steps.openLogin();
		// The forgotten-password path runs through three panels on the login activity: username,
		// security question and confirmation.
		host.click(login, R.id.button_forgot);
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_forgot_username).getVisibility());
		steps.submit(login, R.id.button_forgot_next, "Username cannot be empty");
		host.type(login, R.id.form_account_forgot_edittext_username, "nobody99");
		steps.submit(login, R.id.button_forgot_next, "No account was found with that username.");
		host.type(login, R.id.form_account_forgot_edittext_username, "janedoe1");
		host.click(login, R.id.button_forgot_next);
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_forgot_security).getVisibility());
		// The question shown for janedoe1 is the same one the first test finds in that profile.
		assertEquals("What is your favorite color?", host.text(login, R.id.form_account_forgot_edittext_securityq));

		steps.submit(login, R.id.button_forgot_submit, "Security Answer cannot be empty");
		host.type(login, R.id.form_account_forgot_edittext_securitya, "red");
		// A wrong answer keeps the security panel up for another try; the answer Blue is then
		// accepted.
		steps.submit(login, R.id.button_forgot_submit, "The security answer you entered is incorrect.");
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_forgot_security).getVisibility());
		host.type(login, R.id.form_account_forgot_edittext_securitya, "Blue");
		host.click(login, R.id.button_forgot_submit);
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_forgot_confirmation).getVisibility());
		host.click(login, R.id.button_forgot_continue);
		assertEquals(View.VISIBLE, login.findViewById(R.id.wrapper_login).getVisibility());
	}

	@Test
	public void myReservationsListsUpcomingAndCancelledAndOpensEach() {
		AccountActivity account = steps.signedIn("janedoe1", "password1");
		host.click(account, R.id.button_reservations);
		AccountReservationsActivity list = host.next(account);
		// reservationCells keeps only tagged children, so header rows are left out; one upcoming
		// and one cancelled reservation give two cells.
		List<View> cells = steps.reservationCells(list);
		assertEquals(2, cells.size());
		assertEquals("Upcoming reservations", steps.headers(list).get(0));
		assertEquals("Cancelled reservations", steps.headers(list).get(1));
		// Each tag joins the confirmation number and a brandId parameter with an ampersand.
		assertEquals("30000001&brandId=LDG", cells.get(0).getTag());
		assertEquals("30000002&brandId=LDG", cells.get(1).getTag());

		host.click(cells.get(0));
		ReservationDetailsActivity details = host.next(list);
		assertEquals("30000001", host.text(details, R.id.text_confirmation));
		// The list stays the launching screen, so host.next(list) is asked again after the second
		// click; only the cancelled one shows a cancellation number.
		host.click(cells.get(1));
		details = host.next(list);
		assertEquals("30000002", host.text(details, R.id.text_confirmation));
		assertEquals("80000000", host.text(details, R.id.text_cancellation));
	}

	@Test
	public void aReservationWithNoCancellationNumberIsUpcoming() {
		// The list is built straight from an intent, without signing in. The extra is JSON text
		// with unquoted keys: one entry has a null cancellationNumber and the other has none, and
		// both must land under the upcoming header alone.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountReservationsActivity.class)
				.putExtra("upcoming_reservations", "[{confirmNumber: '1', brand_id: 'LDG', property_name: 'A', check_in_date: '', cancellationNumber: null},"
						+ " {confirmNumber: '2', brand_id: 'LDG', property_name: 'B', check_in_date: ''}]");
		AccountReservationsActivity list = Robolectric.buildActivity(AccountReservationsActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Upcoming reservations"), steps.headers(list));
		assertEquals(2, steps.reservationCells(list).size());
	}

	@Test
	public void signOutForgetsTheProfile() {
		AccountActivity account = steps.signedIn("janedoe1", "password1");
		// Logout finishes the account screen and settles on home, clearing the loaded flag and the
		// profile map; the next account visit shows the sign-in panel.
		host.click(account, R.id.button_logout);
		assertTrue(account.isFinishing());
		assertTrue(host.settle() instanceof Motel6Activity);
		assertFalse(UserSession.profileLoaded);
		assertNull(UserSession.getProfileMap().get("firstName"));
		assertEquals(View.VISIBLE, steps.reopenLogin().findViewById(R.id.wrapper_login).getVisibility());
	}

	@Test
	public void profileLeftForThirtyMinutesIsSignedOut() {
		AccountActivity account = steps.signedIn("janedoe1", "password1");
		// startTime2 is the static start of the timer the profile screens check; moving it back
		// 1,799,000 ms, one second short of 30 minutes, still lets the trip to the contact editor
		// keep the profile loaded.
		CacheTimer.startTime2 -= 1799000L;
		host.click(account, R.id.button_contact);
		host.<AccountEditActivity>next(account).onBackPressed();
		host.settle();
		assertTrue(UserSession.profileLoaded);

		// A further 1,800,001 ms, over 30 minutes on its own, makes the next button click time the
		// session out.
		CacheTimer.startTime2 -= 1800001L;
		host.click(account, R.id.button_reservations);
		// The timeout toasts, clears the verified flag and the profile, shows the not-signed-in
		// panel and starts the login screen.
		assertEquals("Your session has timed out.", ShadowToast.getTextOfLatestToast());
		assertFalse(UserSession.verified);
		assertNull(UserSession.getProfileMap().get("firstName"));
		assertEquals(View.VISIBLE, account.findViewById(R.id.wrapper_not).getVisibility());
		assertTrue(host.next(account) instanceof LoginActivity);
	}
}
