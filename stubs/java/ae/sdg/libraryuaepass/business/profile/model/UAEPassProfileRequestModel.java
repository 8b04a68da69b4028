/* Part of the UAE PASS SDK stand-in (see UAEPassController): what a sign-in asks for. */
package ae.sdg.libraryuaepass.business.profile.model;

import ae.sdg.libraryuaepass.business.Language;

public class UAEPassProfileRequestModel {
    private final String redirectUrl;
    private final Language language;

    public UAEPassProfileRequestModel(String redirectUrl, Language language) {
        this.redirectUrl = redirectUrl;
        this.language = language;
    }
}
