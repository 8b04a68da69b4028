/*
 * Dialog and digit helpers: one sets a dialog's layout direction from the stored app language, the
 * other turns Arabic digits in a string into ASCII digits.
 */
package com.almedor.zajel.utils;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class UIUtils {
    private final String arabic ="\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9";
    public UIUtils(){
    }

    public  static void setDialogLAyoutDirection(AlertDialog dialog){
        // appLanguage must be set first; any value other than "ar", ignoring case, gives
        // left-to-right.
        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase(SharedPreferneceSingleton.ARABIC_LANGUAGE)) {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    // Replaces Arabic-Indic and Extended Arabic-Indic digits with ASCII digits
    static public String arabicToDecimal(String arabic) {
        // Output length equals input length because each char maps to one char, and chars outside
        // both ranges are copied unchanged. For example, U+0663 becomes 0x0663 - (0x0660 - 0x30) =
        // 0x33, the digit 3.
        char[] chars = new char[arabic.length()];
        for(int i = 0;i < arabic.length();i++) {
            char ch = arabic.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }
}
