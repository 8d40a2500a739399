/*
 * Drives SUtility as the game would, with the Host rule providing GameActivity as the input
 * listener, and uses ShadowDialog to check the dialogs that SVKeyboard and SWait put up. Typed
 * text must reach the launcher's screen as an "input:" line only when the player confirms it.
 */
package com.pelredor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.midavex.bladeofgod.Host;
import com.midavex.bladeofgod.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The engine's text input and wait screen, through SUtility as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	@Rule
	public final Host host = new Host();

	/** Opens the input as the game does and lets its delayed setup run. */
	private SFixEditor open(String text, int mask) {
		SUtility.showVKeyboard(text, mask);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// The newest dialog is the keyboard, which holds the editor as R.id.editText.
		return ShadowDialog.getLatestDialog().findViewById(R.id.editText);
	}

	@Test
	public void inputOpensWithTheTextAndDoneHandsTheTypedTextToTheGame() {
		SFixEditor editor = open("Hero", 0);
		assertEquals("Hero", editor.getText().toString());
		editor.setText("Arthur");
		// The button confirms the input: the dialog closes and the typed text reaches the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("input: Arthur\n", host.screen());

		// The second open reuses the keyboard that SUtility kept, and the DONE editor action
		// confirms as well; the screen keeps both lines.
		editor = open("Arthur", 0);
		editor.setText("Lancelot");
		editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("input: Arthur\ninput: Lancelot\n", host.screen());
	}

	@Test
	public void backKeyInTheEditorClosesTheInputWithoutHandingText() {
		SFixEditor editor = open("Hero", 0);
		// Back on key up closes the dialog; the empty screen shows that no text was handed on.
		editor.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", host.screen());
	}

	@Test
	public void numberAndPasswordMasksSetTheInputType() {
		assertEquals(InputType.TYPE_CLASS_NUMBER, open("", 2).getInputType());
		// Closes the number input before the password input opens.
		SUtility.triggerInput();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
				open("", 4).getInputType());
	}

	@Test
	public void waitScreenShowsItsTextAndProgressOrNothing() {
		SUtility.showWait("Loading");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// With text, its label and the progress bar show while n_mainTxt stays hidden.
		assertEquals("Loading", ((TextView) wait.findViewById(R.id.textView)).getText().toString());
		assertEquals(View.VISIBLE, wait.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.INVISIBLE, wait.findViewById(R.id.n_mainTxt).getVisibility());

		// null takes the blank path, and SUtility reuses the dialog it kept, so the same wait
		// object is checked with all five views hidden.
		SUtility.showWait(null);
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] {R.id.textView, R.id.progressBar, R.id.n_mainTxt, R.id.n_process, R.id.n_imageView}) {
			assertEquals(View.INVISIBLE, wait.findViewById(id).getVisibility());
		}
		SUtility.hideWait();
		shadowOf(Looper.getMainLooper()).idle();
		// hideWait dismisses that same dialog.
		assertFalse(wait.isShowing());
	}
}
