/*
 * Holds a user id and password fixed at construction, prints them with the password masked, and
 * counts two instances equal when both strings match.
 */
package com.tellevik.security;

public class SimpleCredential implements Credential {

    private static final long serialVersionUID = -7064132926324832706L;

    private String userId;

    private String password;

    public SimpleCredential(String userId, String password) {

        this.userId = userId;
        this.password = password;
    }

    /**
     * Prints six asterisks in place of the password, so neither its value nor its length shows,
     * e.g. <SimpleCredential userId=bob,password=******>.
     */
    public String toString() {

        return new StringBuffer().append("<").append(
            "SimpleCredential").append(" ").append("userId").append(
            "=").append(userId).append(",").append("password").append("=")
            .append("******").append(">").toString();
    }

    public String getUserId() {

        return userId;
    }

    public String getPassword() {

        return password;
    }

    public boolean equals(Object obj) {

        // A null argument or any other type returns false here.
        if (!(obj instanceof SimpleCredential)) {
            return false;
        }
        SimpleCredential that = (SimpleCredential) obj;
        // A null field on this side throws NullPointerException.
        if (!this.userId.equals(that.userId)) {
            return false;
        }
        if (!this.password.equals(that.password)) {
            return false;
        }
        return true;
    }

}
