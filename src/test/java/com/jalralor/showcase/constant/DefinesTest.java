/*
 * Checks that Defines.isClientApps() returns true in the build under test.
 */
package com.jalralor.showcase.constant;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DefinesTest {

    @Test
    public void buildWithClientKeyIsClientApp() {
        assertTrue(Defines.isClientApps());
    }
}
