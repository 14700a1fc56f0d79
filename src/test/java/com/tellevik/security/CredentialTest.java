/*
 * Checks the equality and the string form of the two credential classes. SimpleCredential compares
 * by user and password and masks the password, while CertCredential prints the user and both data
 * fields but not its last argument.
 */
package com.tellevik.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CredentialTest {

    @Test
    public void simpleCredentialEqualsByUserAndPasswordAndHidesPassword() {
        SimpleCredential credential = new SimpleCredential("alice", "pw1");
        assertTrue(credential.equals(new SimpleCredential("alice", "pw1")));
        // The same user with another password, and another user with the same password, must both
        // be unequal.
        assertFalse(credential.equals(new SimpleCredential("alice", "pw2")));
        assertFalse(credential.equals(new SimpleCredential("bob", "pw1")));
        assertEquals("<SimpleCredential userId=alice,password=******>", credential.toString());
    }

    @Test
    public void certCredentialPrintsWhatItHolds() {
        CertCredential credential = new CertCredential("alice", "plain", "signed", "CN=Signer");
        assertEquals("<CertCredential userId=alice,plainData=plain,signedData=signed>", credential.toString());
    }
}
