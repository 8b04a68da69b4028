/* Part of the UAE PASS SDK stand-in (see UAEPassController). */
package ae.sdg.libraryuaepass.business;

public enum Language {
    EN, AR
}
