/*
 * Reads a fixed byte record with BleUtil: two bytes as a hex weight string with its number value,
 * six bytes as an address, and a range of bits from one byte.
 */
package com.elvezo.hi.gngcare.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** BleUtil on a Chipsea scale's advertising record, as the weight screens read it. */
public class BleUtilTest {
    // [4..5] 63.50 kg (0x18CE), [10] lock bits, [11..16] address C8:B2:1E:12:34:56
    private static final byte[] RECORD = {0x11, (byte) 0xFF, 0, 0, 0x18, (byte) 0xCE, 0, 0, 0, 0, (byte) 0xFD,
            (byte) 0xC8, (byte) 0xB2, 0x1E, 0x12, 0x34, 0x56, 0};

    @Test
    public void weightFromRecord() {
        String hex = BleUtil.ByteArrayToHex_position(RECORD, 4, 5);
        assertEquals("18ce", hex);
        assertEquals(6350f, BleUtil.getHexToDec(hex), 0f);
        assertEquals(6350, BleUtil.getHexToInt(hex));
    }

    @Test
    public void addressFromRecord() {
        assertEquals("C8B21E123456", BleUtil.ByteArrayToHex_position(RECORD, 11, 16).toUpperCase());
    }

    @Test
    public void lockBitsAreTheLowTwoBitsOfByte10() {
        // Byte 10 is 0xFD, or 11111101 read from the highest bit, so bits 6 to 8 give 01 and bits
        // 0 to 6 give six ones; 0xFC turns the last bit off, giving 00.
        assertEquals("01", BleUtil.ByteArrayToLockBit(RECORD, 10, 6, 8));
        assertEquals("111111", BleUtil.ByteArrayToLockBit(RECORD, 10, 0, 6));
        byte[] unsettled = RECORD.clone();
        unsettled[10] = (byte) 0xFC;
        assertEquals("00", BleUtil.ByteArrayToLockBit(unsettled, 10, 6, 8));
    }
}
