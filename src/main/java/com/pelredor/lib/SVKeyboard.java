/*
 * A translucent dialog for editing one line of text that trades its value through static fields.
 * onStart copies curVKString into the editor, then after a 200 ms delay focuses it, shows the soft
 * keyboard and sets the input type from curVKMask. Pressing the IME Done action or the button
 * writes the edited text back to curVKString before calling SUtility.triggerInput. The dismiss
 * listener hides the soft keyboard again. onCreate must run before onStart, because the editor
 * reference is only assigned there.
 */
package com.pelredor.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.midavex.bladeofgod.R;

class SVKeyboard extends Dialog {
    /**
     * Static, so the text set before show() is what onStart loads, and triggerDone overwrites it
     * with the user's edit for the caller to read.
     */
    public static String curVKString = "";
    /**
     * Bit 2 selects a numeric keyboard and bit 4 adds a password variation; onStart reads it only
     * when the dialog starts.
     */
    public static int curVKMask = 0;
    public static int curVKCursor = 0;
    /**
     * Assigned in onCreate from the vkeyboard layout and used by every later method.
     */
    SFixEditor inputCtrl;

    public SVKeyboard(Activity activity) {
        super(activity, R.style.Translucent_NoTitle_NORMAL);
        setOwnerActivity(activity);
    }

    /**
     * Handles only IME_ACTION_DONE; returning false for other actions leaves them to the editor's
     * default handling.
     */
    TextView.OnEditorActionListener editHandler = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                triggerDone();
                handled = true;
            }
            return handled;
        }

    };

    /**
     * The text is captured before SUtility.triggerInput runs, so that call sees the updated
     * curVKString; any Throwable is printed rather than propagated into the UI callback.
     */
    public void triggerDone() {
        try {
            curVKString = inputCtrl.getText().toString();
            SUtility.triggerInput();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is set at once, but focus, keyboard and input type are applied in a Runnable posted
     * 200 ms later on the Handler of the thread running onStart.
     */
    protected void onStart() {
        super.onStart();
        inputCtrl.setText(curVKString);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    inputCtrl.requestFocus();
                    InputMethodManager imm = (InputMethodManager) inputCtrl
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputCtrl, 0);
                    inputCtrl.setCursorVisible(true);
                    // Example: mask 6 gives TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD,
                    // mask 4 gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, and mask 0
                    // leaves plain text.
                    int inputtype = InputType.TYPE_CLASS_TEXT;
                    if ((curVKMask & 2) != 0) {
                        inputtype = InputType.TYPE_CLASS_NUMBER;
                    }
                    if ((curVKMask & 1) != 0) {
                    }
                    if ((curVKMask & 4) != 0) {
                        inputtype = inputtype
                                | ((curVKMask & 2) != 0 ? InputType.TYPE_NUMBER_VARIATION_PASSWORD
                                        : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    inputCtrl.setInputType(inputtype);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    inputCtrl.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
                    // Puts the cursor after the last character of the loaded text; the input type
                    // has already been set by this point.
                    inputCtrl.setSelection(curVKString.length());
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Inflates the layout, wires the Done action and the button to triggerDone, and removes the
     * dim behind the dialog so the activity stays fully visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.vkeyboard);
            inputCtrl = ((SFixEditor) findViewById(R.id.editText));
            inputCtrl.setOnEditorActionListener(editHandler);
            inputCtrl.bind(this);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            Button button = (Button) findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    triggerDone();
                }
            });
            // Hides the soft keyboard using the editor's window token whenever the dialog is
            // dismissed, however it was closed.
            setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) inputCtrl
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputCtrl.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        } catch (Exception e) {

        } catch (Error e) {
            e.printStackTrace();
        }
    }
}
