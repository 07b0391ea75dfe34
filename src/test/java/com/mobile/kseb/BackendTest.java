package com.mobile.kseb;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;

/** A test run against its own backend replacement, started before and stopped after each test. */
abstract class BackendTest {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = Backend.start();
    }

    @After
    public void stopBackend() {
        server.stop();
    }
}
