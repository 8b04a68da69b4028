/*
 * Extends an AppCompat edit text to report the back key to a KeyBoardBackListener set through
 * setKeyBoardBackListener. Back is caught in two places: in onKeyPreIme, before an open keyboard
 * handles it, and in dispatchKeyEvent. Both paths call the listener.
 */
package com.almedor.zajel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText{

    private KeyBoardBackListener keyBoardBackListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back event that reaches here notifies the listener, whether key down or key up.
        // Returning false marks it unhandled, so it keeps travelling to parent views.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("Test", "Back Pressed");
            keyBoardBackListener.onBackPressed();
            return false;
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the key release is taken here, and returning true keeps it from the keyboard. The
        // key press goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            keyBoardBackListener.onBackPressed();
            return true; // consume the event
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyBoardBackListener{
        public void onBackPressed();
    }

    public void setKeyBoardBackListener(KeyBoardBackListener keyBoardBackListener) {
        this.keyBoardBackListener = keyBoardBackListener;
    }



}
