/*
 * Keeps the activity, the input listener, and one lazily made keyboard dialog and wait dialog in
 * static fields. init must run first, because every other method uses the activity or the
 * listener. showVKeyboard and showWait build or reuse their dialog on the UI thread, and
 * triggerInput hands SVKeyboard.curVKString to the listener.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.text.TextUtils;

/** The engine's static bridge to the text input and the wait screen. */
public class SUtility {

    /** The game's side: receives the text that the player typed. */
    public interface InputListener {
        void onInput(String text);
    }

    private static Activity activity;
    private static InputListener inputListener;
    private static SVKeyboard keyboard;
    private static SWait wait;

    public static void init(Activity gameActivity, InputListener listener) {
        activity = gameActivity;
        inputListener = listener;
        // Cleared so that dialogs made for an earlier activity are not reused with this one.
        keyboard = null;
        wait = null;
    }

    /** Opens the text input with text; mask 2 asks for a number, 4 for a password. */
    public static void showVKeyboard(final String text, final int mask) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before show, so the keyboard opens with the new text and mask; the dialog
                // itself is made once and then reused.
                SVKeyboard.curVKString = text;
                SVKeyboard.curVKMask = mask;
                if (keyboard == null) {
                    keyboard = new SVKeyboard(activity);
                }
                keyboard.show();
            }
        });
    }

    /** Closes the text input and hands its text to the game. */
    public static void triggerInput() {
        // Runs on the caller's thread, not posted. The listener gets whatever curVKString holds at
        // this moment, even if no keyboard was shown.
        if (keyboard != null) {
            keyboard.dismiss();
        }
        inputListener.onInput(SVKeyboard.curVKString);
    }

    /** Shows the wait screen: blank with no text, else with the text and a progress bar. */
    public static void showWait(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wait == null) {
                    wait = new SWait(activity);
                }
                // Shown first, then its views are set up for either blank or text.
                wait.show();
                if (TextUtils.isEmpty(text)) {
                    wait.configureForBlank();
                } else {
                    wait.setTxt(text);
                }
            }
        });
    }

    public static void hideWait() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding before any showWait does nothing.
                if (wait != null) {
                    wait.dismiss();
                }
            }
        });
    }
}
