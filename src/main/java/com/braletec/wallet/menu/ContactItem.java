package com.braletec.wallet.menu;

/**
 * A device contact's name, normalized number and photo thumbnail URI (null when it has none)
 */
public final class ContactItem {

    private String name;
    private String number;
    private String photoUri;

    public ContactItem(String name, String number, String photoUri) {
        this.name = name;
        this.number = number;
        this.photoUri = photoUri;
    }

    public final String getName() {
        return name;
    }

    public final String getNumber() {
        return number;
    }

    public final String getPhotoUri() {
        return photoUri;
    }
}
