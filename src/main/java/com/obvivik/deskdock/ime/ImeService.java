package com.obvivik.deskdock.ime;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.obvivik.deskdock.helpers.MetaState;

/**
 * Minimal input method service without an input or candidates view.
 */
public class ImeService extends InputMethodService {
    private MetaState session = new MetaState();

    /**
     * There is no keyboard layout, so subtype changes need no handling.
     */
    @Override
    public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype newSubtype) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public View onCreateInputView() {
        // Returning null means no keyboard is ever drawn. The service only acts as the input
        // method target.
        return null;
    }

    @Override
    public View onCreateCandidatesView() {
        // No candidates strip is shown either.
        return null;
    }

    @Override
    public void onInitializeInterface() {

    }

    @Override
    public void onDisplayCompletions(CompletionInfo[] completions) {

    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
    }

    @Override
    public void onUpdateExtractingVisibility(EditorInfo attribute) {
        // Setting IME_FLAG_NO_EXTRACT_UI before calling super means the framework sees the flag
        // and never switches to the fullscreen extract editor, for example in landscape.
        attribute.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        super.onUpdateExtractingVisibility(attribute);
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
                                  int newSelEnd, int candidatesStart,
                                  int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
    }
}
