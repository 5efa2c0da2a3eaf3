/*
 * Starts the app against the local server and checks that the welcome screen sends GET
 * admin/v2/account/token, finishes itself and hands over to LoginActivity.
 */
package com.zenbeto.mango_operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenbeto.mango.auth.activities.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeRoutingTest {

    /**
     * JUnit runs this after the test whether it passed or failed, so AppHarness.settle always runs
     * before the next test.
     */
    @After
    public void settle() throws Exception {
        AppHarness.settle();
    }

    @Test
    public void withoutATokenTheTokenCheckIsRefusedAndTheLoginScreenOpens() throws Exception {
        Activity welcome = AppHarness.startOnLocalServer();
        Activity next = AppHarness.follow(welcome);
        assertEquals(LoginActivity.class, next.getClass());
        assertTrue(AppHarness.server().requests.contains("GET admin/v2/account/token"));
        assertTrue(welcome.isFinishing());
    }
}
