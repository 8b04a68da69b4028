/* Part of the UAE PASS SDK stand-in (see UAEPassController): the signing parameters. */
package ae.sdg.libraryuaepass.business.documentsigning.model;

public class DocumentSigningRequestParams {
    public String title;
}
