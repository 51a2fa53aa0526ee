/*
 * An input method that shows a number pad and types each key's code into the focused field.
 * onCreateInputView inflates the keyboard view, loads the pad layout from XML and sets this
 * service as the key listener, so onKey receives every press. Delete removes the selection or one
 * character, and any other code is committed as a single character; the other listener callbacks
 * do nothing.
 */
package com.renrevia.statussaverpro;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;

public class MyInputMethodService extends InputMethodService 
implements  KeyboardView.OnKeyboardActionListener{

    @Override
    public View onCreateInputView() {
        // Get the custom keyboard view and the keyboard grid
        KeyboardView keyboardView = (KeyboardView) getLayoutInflater()
                                       .inflate(R.layout.keyboard_view, null);
        // Set the custom number pad layout for this keyboard view
        keyboardView.setKeyboard (new Keyboard(this, R.xml.number_pad));
        // Set the input view
         keyboardView.setOnKeyboardActionListener(this);
        return keyboardView;
    }

    @Override
    public void onPress(int i) {

    }

    @Override
    public void onRelease(int i) {

    }

    @Override
    public void onKey(int primaryCode, int[] ints) {
        InputConnection ic = getCurrentInputConnection();
        // With no connection there is no editor to type into, so the key is dropped.
        if (ic == null) return;
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Handle delete key
                CharSequence selectedText = ic.getSelectedText(0);
                // getSelectedText can return null as well as empty text; isEmpty treats both as no
                // selection.
                if (TextUtils.isEmpty(selectedText)) {
                    // no selection, so delete previous character
                    ic.deleteSurroundingText(1, 0);
                } else {
                    // delete the selection
                    ic.commitText("", 1);
                }
                break;
            default:
                // The code is narrowed to one UTF-16 char, e.g. 49 commits "1", and the cursor
                // lands just after it.
                char code = (char) primaryCode;
                ic.commitText(String.valueOf(code), 1);
        }


    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }
}
