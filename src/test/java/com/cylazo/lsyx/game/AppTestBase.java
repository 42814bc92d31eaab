/*
 * Base for app tests: after each test, the paid setting goes back to false and any app that was
 * started is killed.
 */
package com.cylazo.lsyx.game;

import mm.purchasesdk.b_2;

import org.junit.After;

/** The app under test, ended after each test; billing back to unpaid. */
abstract class AppTestBase {
    AppHost host;

    @After
    public void tearDown() {
        b_2.setPaidForTest(false);
        if (host != null) {
            host.kill();
        }
    }
}
