/*
 * Stand-in for the UAE PASS sign-in and signing SDK, which no registry serves. It talks to no UAE PASS
 * server and signs nothing for real: getUserProfile answers at once with the one stand-in account
 * below (the service decides whether that account is linked to a user), and signDocument keeps an
 * unchanged copy of the file under a new access token. Only the members the app calls are here.
 */
package ae.sdg.libraryuaepass;

import android.content.Context;

import ae.sdg.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel;
import ae.sdg.libraryuaepass.business.profile.model.ProfileModel;
import ae.sdg.libraryuaepass.business.profile.model.UAEPassProfileRequestModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UAEPassController {
    public static final UAEPassController INSTANCE = new UAEPassController();

    /** The stand-in's one UAE PASS account. */
    static final ProfileModel ACCOUNT = new ProfileModel("5b7d3c1e-uaepass-stand-in", "Mariam", "Hassan",
            "mariam.hassan@example.ae", "SOP3", "784-1990-1234567-1", "");

    private final Map<String, File> signedDocuments = new HashMap<>();

    public interface ProfileCallback {
        void getProfile(ProfileModel profileModel, String error, String errorMessage);
    }

    public interface SigningCallback {
        Void getDocument(String title, String accessToken, String error);
    }

    public void getUserProfile(Context context, UAEPassProfileRequestModel requestModel, ProfileCallback callback) {
        callback.getProfile(ACCOUNT, null, null);
    }

    /** Sign-in answers at once here, so a redirect back into the app has nothing to resume. */
    public void resume(String url) {
    }

    public void signDocument(Context context, UAEPassDocumentSigningRequestModel requestModel, SigningCallback callback) {
        File document = requestModel.getDocument();
        if (document == null || !document.isFile()) {
            callback.getDocument(null, null, "Document not found");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        File copy = new File(context.getCacheDir(), accessToken + ".pdf");
        try {
            Files.copy(document.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            callback.getDocument(null, null, e.getMessage());
            return;
        }
        signedDocuments.put(accessToken, copy);
        callback.getDocument(requestModel.getParams().title, accessToken, null);
    }

    /** The signed copy kept under this access token, or null. */
    public File getSignedDocument(String accessToken) {
        return signedDocuments.get(accessToken);
    }
}
