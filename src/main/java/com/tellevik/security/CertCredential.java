/*
 * Carries a certificate-style credential as four mutable strings: a user id, the plain data, the
 * signed form of that data and the signer name. Values come either all at once through the
 * four-argument constructor or one at a time through the setters after the no-argument
 * constructor.
 */
package com.tellevik.security;

public class CertCredential implements Credential {

    private static final long serialVersionUID = 4784792003074237869L;

    private String userId;

    private String plainData;

    private String signedData;

    private String signer;

    /**
     * Leaves every field null until the setters fill them.
     */
    public CertCredential() {
    }

    public CertCredential(String userId, String plainData, String signedData,
            String signer) {

        this.userId = userId;
        this.plainData = plainData;
        this.signedData = signedData;
        this.signer = signer;
    }

    /**
     * Lists userId, plainData and signedData but not signer, e.g. <CertCredential
     * userId=u1,plainData=abc,signedData=xyz>; a null field prints as null.
     */
    public String toString() {

        return new StringBuffer().append("<").append(
            "CertCredential").append(" ").append("userId").append(
            "=").append(userId).append(",").append("plainData").append("=")
            .append(plainData).append(",").append("signedData").append("=")
            .append(signedData).append(">").toString();
    }

    public String getPlainData() {

        return plainData;
    }

    public void setPlainData(String plainData) {

        this.plainData = plainData;
    }

    public String getSignedData() {

        return signedData;
    }

    public void setSignedData(String signedData) {

        this.signedData = signedData;
    }

    public String getSigner() {

        return signer;
    }

    public void setSigner(String signer) {

        this.signer = signer;
    }

    public String getUserId() {

        return userId;
    }

    public void setUserId(String userId) {

        this.userId = userId;
    }

}
