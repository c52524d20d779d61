/*
 * Checks Utils' hex conversion: mixed-case hex parses to bytes, and bytes format back as lowercase
 * text. Text of odd length, a non-hex digit or null gives null.
 */
package com.obmemex.fuelguard.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void hexTextOfEitherCaseRoundTripsAndMalformedTextGivesNull() {
        byte[] bytes = Utils.hexToBytes("09Fd00fD");
        assertArrayEquals(new byte[]{0x09, (byte) 0xFD, 0x00, (byte) 0xFD}, bytes);
        assertEquals("09fd00fd", Utils.bytesToHexFun(bytes));
        assertNull(Utils.hexToBytes("09f"));
        assertNull(Utils.hexToBytes("0g"));
        assertNull(Utils.hexToBytes(null));
    }
}
