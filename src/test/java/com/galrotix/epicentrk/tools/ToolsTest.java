/*
 * Two plain JUnit tests of helpers: a value encrypted and decrypted with one key verifies against
 * its body, and a non-JSON string prints unchanged.
 */
package com.galrotix.epicentrk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Helpers that need no Android runtime. */
public class ToolsTest {

    @Test
    public void aCheckValueDecryptsBackToItsBodysDigest() throws Exception {
        String check = AESSimmetric.encrypt("reg_req_2380671112233", "123456");
        assertTrue(AESSimmetric.verify(AESSimmetric.decrypt(check, "123456"), "reg_req_2380671112233"));
    }

    @Test
    public void textThatIsNoObjectOrArrayComesBackAsItIs() {
        // A bare digit string is no JSON object or array.
        assertEquals("4006381333931", JSONToStringPrinter.jsonToPrintedString("4006381333931"));
    }
}
