package com.mobile.kseb;

import org.junit.Before;

/** A test that starts with the seed user signed in, so the server has issued its token. */
abstract class SignedInTest extends BackendTest {
    @Before
    public void signIn() throws Exception {
        Backend.signIn();
    }
}
