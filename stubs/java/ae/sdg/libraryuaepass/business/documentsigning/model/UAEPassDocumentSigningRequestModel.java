/* Part of the UAE PASS SDK stand-in (see UAEPassController): a document to sign. */
package ae.sdg.libraryuaepass.business.documentsigning.model;

import java.io.File;

public class UAEPassDocumentSigningRequestModel {
    private final File document;
    private final DocumentSigningRequestParams params;

    public UAEPassDocumentSigningRequestModel(File document, DocumentSigningRequestParams params) {
        this.document = document;
        this.params = params;
    }

    public File getDocument() {
        return document;
    }

    public DocumentSigningRequestParams getParams() {
        return params;
    }
}
