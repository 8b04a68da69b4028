/*
 * Callback fired on a language change, receiving the saved instance state.
 */
package com.almedor.zajel.listeners;

import android.os.Bundle;

public interface LanguageChangedEvent {
    void onLanguageChanged(Bundle savedInstanceState);
}
