/*
 * Builds the request objects the UAE PASS library takes, through a shared INSTANCE.
 */
package com.almedor.zajel.utils;

import android.content.Context;

import ae.sdg.libraryuaepass.business.Language;
import ae.sdg.libraryuaepass.business.documentsigning.model.DocumentSigningRequestParams;
import ae.sdg.libraryuaepass.business.documentsigning.model.UAEPassDocumentSigningRequestModel;
import ae.sdg.libraryuaepass.business.profile.model.UAEPassProfileRequestModel;

import java.io.File;

/**
 * Builds the UAE PASS requests. UAE PASS hands the user back through the zajelapp:// link that
 * LoginActivity takes.
 */
public class UAEPassRequestModels {
    public static final UAEPassRequestModels INSTANCE = new UAEPassRequestModels();
    /**
     * Every profile request carries this redirect, so it must match the link that LoginActivity
     * takes.
     */
    private static final String REDIRECT_URL = "zajelapp://uaepass";

    public UAEPassProfileRequestModel getProfileRequestModel(Context context, Language language) {
        return new UAEPassProfileRequestModel(REDIRECT_URL, language);
    }

    /**
     * Wraps the document and the signing parameters, such as those from loadDocumentSigningJson. A
     * null params from that method is passed on as it is.
     */
    public UAEPassDocumentSigningRequestModel getDocumentRequestModel(File file, DocumentSigningRequestParams params) {
        return new UAEPassDocumentSigningRequestModel(file, params);
    }
}
