/*
 * An EditText that catches the back key before the input method sees it, and closes its bound
 * SVKeyboard.
 */
package com.pelredor.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/** The text input's editor: the back key, pressed while it has the soft keyboard, closes the input. */
public class SFixEditor extends EditText {
    private SVKeyboard keyboard;

    public SFixEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this is called, the back key keeps its default handling.
     */
    void bind(SVKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP lets the down event pass; returning true stops the input method
        // from also handling it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboard != null) {
            keyboard.dismiss();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
