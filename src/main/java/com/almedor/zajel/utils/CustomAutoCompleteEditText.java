/*
 * Extends an autocomplete text field so that a registered KeyBoardClearListener is told when text
 * is removed from the end while some text remains. The listener is set through
 * setKeyBoardClearListener and called from onTextChanged.
 */
package com.almedor.zajel.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteEditText extends AutoCompleteTextView {

    private int lenghtAfter;
    private KeyBoardClearListener keyBoardClearListener;

    public CustomAutoCompleteEditText(Context context) {
        super(context);
    }

    public CustomAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        Log.d("edit text" , "text = "+text+ " start= "+ start +" bef= "+ before +" aft="+after);
        // start equals the new length only when the change ended at the tail with nothing
        // inserted. For example, "abcd" becoming "abc" gives start 3, before 1, after 0 and length
        // 3, so it fires. Typing at the end leaves start below the new length, and clearing to
        // empty is filtered out below, so neither fires.
        if (start == text.length()) {
            if (text.length() > 0){
                keyBoardClearListener.onClearPressed();
            }
        }
    }
    public interface KeyBoardClearListener{
        public void onClearPressed();
    }

    public void setKeyBoardClearListener(KeyBoardClearListener keyBoardClearListener) {
        this.keyBoardClearListener = keyBoardClearListener;
    }
}
