/* Part of the UAE PASS SDK stand-in (see UAEPassController): the signed-in UAE PASS account. */
package ae.sdg.libraryuaepass.business.profile.model;

public class ProfileModel {
    private final String uuid;
    private final String firstnameEN;
    private final String lastnameEN;
    private final String email;
    private final String userType;
    private final String idn;
    private final String photo;

    public ProfileModel(String uuid, String firstnameEN, String lastnameEN, String email, String userType, String idn, String photo) {
        this.uuid = uuid;
        this.firstnameEN = firstnameEN;
        this.lastnameEN = lastnameEN;
        this.email = email;
        this.userType = userType;
        this.idn = idn;
        this.photo = photo;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirstnameEN() {
        return firstnameEN;
    }

    public String getLastnameEN() {
        return lastnameEN;
    }

    public String getEmail() {
        return email;
    }

    public String getUserType() {
        return userType;
    }

    public String getIdn() {
        return idn;
    }

    public String getPhoto() {
        return photo;
    }
}
