/*
 * Drives each edit page from the account screen of a signed-in user. Each result is checked in
 * three places: RESULT_OK on the closed screen, the UserSession maps, and what the stub server
 * returns after signing out and in again. The last test covers the local validation messages, a
 * server error and the privacy dialog. AccountSteps.reset is called both before and after each
 * test.
 */
package com.pridevo.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.pridevo.android.AppHost;
import com.pridevo.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountEditTest {
	@Rule public final AppHost host = new AppHost();
	private AccountSteps steps;
	private AccountActivity account;

	@Before
	public void signedIn() throws Exception {
		AccountSteps.reset();
		steps = new AccountSteps(host);
		account = steps.signedIn("janedoe1", "password1");
	}

	@After
	public void forget() throws Exception {
		AccountSteps.reset();
	}

	/**
	 * Opens a page through its button on the account screen and checks that the expected wrapper
	 * is the one shown.
	 */
	private AccountEditActivity edit(int button, int wrapper) {
		host.click(account, button);
		AccountEditActivity edit = host.next(account);
		assertEquals(View.VISIBLE, edit.findViewById(wrapper).getVisibility());
		return edit;
	}

	/** Submits the edit screen; it closes with the profile shown again. */
	private void save(AccountEditActivity edit) {
		host.click(edit, R.id.button_submit);
		// The showing dialog's text becomes the failure message, so a rejected form reports why it
		// did not close.
		assertTrue(String.valueOf(host.dialogMessage()), edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		host.finish(edit);
		// Once finish hands the result back, the account screen shows its profile section again.
		assertEquals(View.VISIBLE, account.findViewById(R.id.wrapper_profile).getVisibility());
	}

	/** Signs out and in again: the profile the server now holds. */
	private void signInAgain(String password) {
		// Values read after a fresh sign-in come from the server, not from the session the edit
		// screen updated.
		steps.signOut();
		steps.signIn(steps.reopenLogin(), "janedoe1", password, false);
	}

	@Test
	public void contactPageChangesTheProfile() {
		AccountEditActivity edit = edit(R.id.button_contact, R.id.wrapper_contact);
		assertEquals("jane.doe@example.com", host.text(edit, R.id.form_account_edit_edittext_cemail));
		// The stored state code appears as its name, because the spinner matches codes but
		// displays names.
		assertEquals("CALIFORNIA", host.selected(edit, R.id.form_account_edit_spinner_state));
		host.type(edit, R.id.form_account_edit_edittext_fname, "Janet");
		host.type(edit, R.id.form_account_edit_edittext_city, "Austin");
		host.select(edit, R.id.form_account_edit_spinner_state, "TEXAS");
		host.type(edit, R.id.form_account_edit_edittext_zip, "78701");
		save(edit);
		assertEquals("Welcome back, Janet.", host.text(account, R.id.text_welcome));
		// The session holds the code from the server's answer, not the name that was picked.
		assertEquals("TX", UserSession.getProfileMap().get("state"));

		signInAgain("password1");
		assertEquals("Welcome back, Janet.", host.text(account, R.id.text_welcome));
		assertEquals("Austin", UserSession.getProfileMap().get("city"));
		assertEquals("78701", UserSession.getProfileMap().get("zip"));
	}

	@Test
	public void passwordPageChangesThePasswordAndQuestion() throws Exception {
		// Signing in with remember set makes the password page also save the new credentials.
		steps.signOut();
		account = steps.signIn(steps.reopenLogin(), "janedoe1", "password1", true);
		AccountEditActivity edit = edit(R.id.button_password, R.id.wrapper_password);
		assertEquals("What is your favorite color?", host.selected(edit, R.id.form_account_edit_spinner_securityq));
		assertEquals("blue", host.text(edit, R.id.form_account_edit_edittext_securitya));
		host.type(edit, R.id.form_account_edit_edittext_password, "newpass123");
		host.type(edit, R.id.form_account_edit_edittext_cpassword, "newpass123");
		host.select(edit, R.id.form_account_edit_spinner_securityq, "In what city were you born?");
		host.type(edit, R.id.form_account_edit_edittext_securitya, "Paris");
		save(edit);
		assertEquals("In what city were you born?", UserSession.getSecurityQuestionMap().get("question"));
		assertEquals("Paris", UserSession.getSecurityQuestionMap().get("answer"));

		// remembered, the sign-in form offers the new password, now and after a restart
		steps.signOut();
		LoginActivity login = steps.reopenLogin();
		// The remembered credentials fill the sign-in form.
		assertEquals("newpass123", host.text(login, R.id.form_account_login_edittext_password));
		login.onBackPressed();
		host.settle();
		// The form must still offer the new password after forgetSession, which is the restart
		// case named in the comment above.
		AccountSteps.forgetSession();
		login = steps.openLogin();
		assertEquals("newpass123", host.text(login, R.id.form_account_login_edittext_password));
		steps.signIn(login, "janedoe1", "newpass123", true);
		assertEquals("In what city were you born?", UserSession.getSecurityQuestionMap().get("question"));
	}

	@Test
	public void cardPageChangesTheCard() {
		AccountEditActivity edit = edit(R.id.button_cc, R.id.wrapper_creditcard);
		assertEquals("4111111111111111", host.text(edit, R.id.form_account_edit_edittext_ccnumber));
		assertEquals("VISA", host.selected(edit, R.id.form_account_edit_spinner_cctype));
		assertEquals("12", host.selected(edit, R.id.form_account_edit_spinner_ccmonth));
		host.select(edit, R.id.form_account_edit_spinner_cctype, "MASTERCARD");
		host.type(edit, R.id.form_account_edit_edittext_ccnumber, "5555555555554444");
		save(edit);
		// MASTERCARD is sent as its code, and the session keeps the code the server returns.
		assertEquals("MC", UserSession.getPaymentMap().get("type"));

		signInAgain("password1");
		assertEquals("5555555555554444", UserSession.getPaymentMap().get("number"));
		// no number removes the card
		edit = edit(R.id.button_cc, R.id.wrapper_creditcard);
		// An empty number sends blank type, month and year; the save still succeeds and the
		// session then holds an empty number.
		host.type(edit, R.id.form_account_edit_edittext_ccnumber, "");
		save(edit);
		assertEquals("", UserSession.getPaymentMap().get("number"));
	}

	@Test
	public void editChecksTheFieldsAndShowsTheServersError() {
		AccountEditActivity edit = edit(R.id.button_contact, R.id.wrapper_contact);
		host.type(edit, R.id.form_account_edit_edittext_phone, "61955");
		host.type(edit, R.id.form_account_edit_edittext_cemail, "jane@example.org");
		// Messages arrive in check order, email before phone, each ending in a newline; "61955"
		// fails on length.
		steps.submit(edit, R.id.button_submit, "Email Addresses do not match\nPhone Number is invalid, must be  10 digits long\n");
		host.type(edit, R.id.form_account_edit_edittext_phone, "6195550100");
		host.type(edit, R.id.form_account_edit_edittext_email, "jane-at-home");
		host.type(edit, R.id.form_account_edit_edittext_cemail, "jane-at-home");
		// The local checks pass here, so this text is the server's first error entry, with no
		// trailing newline.
		steps.submit(edit, R.id.button_submit, "A valid email address is required.");
		// A server error keeps the screen open.
		assertFalse(edit.isFinishing());
		edit.onBackPressed();
		host.settle();
		// Backing out after the error leaves the session's email unchanged.
		assertEquals("jane.doe@example.com", UserSession.getProfileMap().get("email"));

		edit = edit(R.id.button_password, R.id.wrapper_password);
		host.type(edit, R.id.form_account_edit_edittext_password, "short");
		// "short" has 5 characters, below the 8 required, so the confirmation is not compared yet.
		steps.submit(edit, R.id.button_submit, "Password must be more than 8 characters long\n");
		host.type(edit, R.id.form_account_edit_edittext_password, "newpass123");
		host.type(edit, R.id.form_account_edit_edittext_cpassword, "newpass124");
		// A single differing character in the confirmation gives only the mismatch message.
		steps.submit(edit, R.id.button_submit, "Passwords do not match\n");
		edit.onBackPressed();
		host.settle();

		edit = edit(R.id.button_cc, R.id.wrapper_creditcard);
		host.type(edit, R.id.form_account_edit_edittext_ccnumber, "41111111");
		host.select(edit, R.id.form_account_edit_spinner_cctype, "- select one -");
		// An 8-digit number with the prompt as type gives both card messages, the type message
		// first.
		steps.submit(edit, R.id.button_submit, "Must select a Guarantee Type\nCredit Card Number is invalid\n");
		host.click(edit, R.id.button_privacy);
		// The privacy button opens a dialog titled "Privacy Policy" from this page too.
		assertEquals("Privacy Policy", shadowOf(host.dialog()).getTitle().toString());
	}
}
