/*
 * Robolectric tests of signing a letter from the For Signature folder. openSign opens the letter,
 * taps Sign, clicks ll_btn_app in the dialog that appears, and waits until the CC field and its
 * adapter are filled and the purpose picker is disabled. The tests then sign with a PIN, a
 * fingerprint or UAE PASS. signedTransfers accepts the success dialog and lists the tracking
 * entries after the first three as "user purpose;" pairs. Folder, tab and message texts come from
 * word, so the same steps work after the locale is switched to Arabic.
 */
package com.almedor.zajel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.utils.LocaleHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SignTest extends AppTestBase {
    private MainActivity main;

    private void openSign() {
        main = openDocument("ahmed", "Zajel@123", word(R.string.for_signature), "Annual budget approval 2027");
        tapTab(main, word(R.string.sign));
        latestDialog().findViewById(R.id.ll_btn_app).performClick();
        settle();
        AutoCompleteTextView cc = main.findViewById(R.id.cc_edit_text);
        NumberPicker purposes = main.findViewById(R.id.purpose_spinner);
        // A disabled purpose picker is part of the ready state the tests expect. Checking it, not
        // just the CC text, makes sure openSign returns only after the view has changed.
        waitUntil(() -> cc.getText().length() > 0 && cc.getAdapter() != null && !purposes.isEnabled());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none. The PIN field is found by its type because it is reached through the dialog's decor
     * view rather than by an id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void enterPin(String pin) {
        tapTab(main, word(R.string.pin_code));
        // The PIN tab opens a dialog. Its text box is filled, and button1, the positive button,
        // submits the PIN.
        editText(latestDialog().getWindow().getDecorView()).setText(pin);
        latestDialog().findViewById(android.R.id.button1).performClick();
    }

    /** Accepts the success dialog and returns the transfers the signing added. */
    private String signedTransfers() throws Exception {
        waitUntil(() -> dialogShows(word(R.string.sign_letter_success_message)));
        latestDialog().findViewById(android.R.id.button1).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(MainActivity.DOCUMENT_DETAILS_FRAGMENT) == null);
        JSONArray tracking = tracking(1);
        StringBuilder added = new StringBuilder();
        // The loop starts at index 3. The expected strings assume that entries 0 to 2 come before
        // signing, so one more earlier entry would shift the result.
        for (int i = 3; i < tracking.length(); i++) {
            // Each transfer adds "TOUSER TSF_PURPOSE;", so two transfers read like "A Approved;B
            // CCed;", with a trailing semicolon.
            added.append(tracking.getJSONObject(i).getString("TOUSER")).append(' ')
                    .append(tracking.getJSONObject(i).getString("TSF_PURPOSE")).append(';');
        }
        return added.toString();
    }

    @Test
    public void aWrongPinIsRefusedAndTheRightOneSigns() throws Exception {
        openSign();
        assertEquals("Fatima Al Zaabi,", ((EditText) main.findViewById(R.id.to_edit_text)).getText().toString());
        // Here the CC name arrives without a trailing comma, while the To name has one.
        assertEquals("Sara Al Nuaimi", ((EditText) main.findViewById(R.id.cc_edit_text)).getText().toString());

        // 0000 brings up the incorrect-PIN dialog, which must be dismissed before the second
        // attempt. 1234 is the PIN that signs.
        enterPin("0000");
        waitUntil(() -> dialogShows("The PIN code is incorrect."));
        latestDialog().findViewById(android.R.id.button1).performClick();

        enterPin("1234");
        assertEquals("Fatima Al Zaabi Approved;Sara Al Nuaimi CCed;", signedTransfers());
    }

    @Test
    public void signingInArabicKeepsTheApprovedPurpose() throws Exception {
        LocaleHelper.setLocale(getApplicationContext(), "ar");
        openSign();
        NumberPicker purposes = main.findViewById(R.id.purpose_spinner);
        waitUntil(() -> purposes.getDisplayedValues() != null);
        // getValue indexes into the displayed values, so this reads the purpose as shown in
        // Arabic. The transfers below still record the English Approved.
        assertEquals("معتمد", purposes.getDisplayedValues()[purposes.getValue()]);
        enterPin("1234");
        assertEquals("Fatima Al Zaabi Approved;Sara Al Nuaimi CCed;", signedTransfers());
    }

    @Test
    public void aFingerprintSigns() throws Exception {
        ShadowFingerprintManager fingerprints = fingerprints();
        // Detected hardware, an enrolled fingerprint and a secure keyguard are all set before
        // openSign. authenticationSucceeds is called only after the tab has started
        // authentication, so a callback is there to answer.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf((KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        openSign();
        tapTab(main, "Fingerprint");
        fingerprints.authenticationSucceeds();
        assertEquals("Fatima Al Zaabi Approved;Sara Al Nuaimi CCed;", signedTransfers());
    }

    @Test
    public void aDeviceWithoutAFingerprintReaderSaysSo() {
        // Only hardware detection is turned off. The dialog appears when the Fingerprint tab is
        // tapped.
        fingerprints().setIsHardwareDetected(false);
        openSign();
        tapTab(main, "Fingerprint");
        assertTrue(dialogShows("This device has no fingerprint reader."));
    }

    @Test
    public void uaePassSignsTheDocumentAndSavesTheSignedCopy() {
        main = openDocument("ahmed", "Zajel@123", "For Signature", "Annual budget approval 2027");
        // The write permission is granted before the Sign tap that saves the file into Downloads.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapTab(main, "Sign");
        latestDialog().findViewById(R.id.ll_btn_uae_pass).performClick();
        // The toast must name exactly this path. A length above 0 shows the file was really
        // written, not just announced.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "document-1.pdf");
        assertEquals("The signed document was saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(saved.length() > 0);
    }

    /** The app's text in its saved language. */
    private static String word(int id) {
        // The context is built on each call, so a locale set at the start of a test is already in
        // effect.
        return LocaleHelper.onAttach(getApplicationContext()).getString(id);
    }

    private static Context getApplicationContext() {
        return RuntimeEnvironment.getApplication();
    }

    private static ShadowFingerprintManager fingerprints() {
        // Shadow.extract gives Robolectric's shadow of the fingerprint service, whose hardware and
        // enrolment the tests set before openSign.
        return Shadow.extract(getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE));
    }
}
