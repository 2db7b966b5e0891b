/*
 * Tests how QNBleDevice.parseScanData and ScaleBleUtils read a scale's BLE advertisement, and how
 * ScanRecord splits raw advertisement bytes into AD structures. advert builds a record from a name
 * structure followed by manufacturer data, so each case varies only the company id and the layout
 * bytes. The same bytes go to parseScanData and, wrapped in a ScanResult, to isQNScale and
 * checkScaleType. This checks that the readers agree on what they accept.
 */
package com.dravanex.scale.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;

import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.qn.device.out.QNBleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The advertisement layout written down in ScaleBleUtils, and the AD parsing under it. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementLayoutTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    private static BluetoothDevice device() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class)
                .getAdapter().getRemoteDevice(MAC);
    }

    /** A name structure, then manufacturer data: company id (little-endian) and layout bytes. */
    private static byte[] advert(int companyId, int... layout) {
        // Length 5 covers the 0x09 type byte and the four name characters "Scal".
        byte[] name = {5, 0x09, 'S', 'c', 'a', 'l'};
        byte[] out = new byte[name.length + 4 + layout.length];
        System.arraycopy(name, 0, out, 0, name.length);
        int p = name.length;
        // The manufacturer-data length counts the 0xFF type byte, the two company-id bytes and the
        // layout: 3 plus the layout length.
        out[p++] = (byte) (3 + layout.length);
        out[p++] = (byte) 0xFF;
        // The low byte comes first and then the high byte, since the company id is little-endian.
        out[p++] = (byte) companyId;
        out[p++] = (byte) (companyId >> 8);
        for (int b : layout) {
            out[p++] = (byte) b;
        }
        return out;
    }

    @Test
    public void layoutGivesTypeDecoderModelAlgorithmAndFlags() {
        // type 140, decoder 128 (VA), model 0x00A1, algorithm 4, flags: Wi-Fi (2), bow (12), read SN (13)
        byte[] bytes = advert(0xFFFF, 140, 128, 0x00, 0xA1, 4, 0x30, 0x04, 0xEE);
        // The model id is read as the hex of its two bytes, so 0x00 and 0xA1 give "00A1".
        QNBleDevice device = new QNBleDevice().parseScanData(device(), -60, bytes);

        assertEquals(MAC, device.getMac());
        assertEquals("Scal", device.getBluetoothName());
        assertEquals(140, device.getDeviceType());
        assertEquals(128, device.getDecoderDeviceType());
        assertEquals("00A1", device.getModeId());
        assertEquals(4, device.getAlgorithm());
        assertTrue(device.isUserScale());
        assertTrue(device.isSupportWifi() && device.isSupportBow() && device.isSupportReadSN());
        // Capabilities whose flags are not set read as false.
        assertFalse(device.getOneToOne() || device.isSupportBuzzer() || device.isNormalPregnantScale());
        ScanResult result = new ScanResult(device(), ScanRecord.parseFromBytes(bytes), -60, null);
        assertTrue(ScaleBleUtils.isQNScale(result));
        assertEquals(140, ScaleBleUtils.checkScaleType(result));
    }

    @Test
    public void decoderTypePicksVaOldOrNewWsp() {
        // Each row gives a decoder type, then whether it should read as VA, old WSP or new WSP;
        // 130 matches none of them.
        int[][] cases = {{128, 1, 0, 0}, {129, 1, 0, 0}, {134, 1, 0, 0}, {143, 1, 0, 0},
                {131, 0, 1, 0}, {132, 0, 0, 1}, {130, 0, 0, 0}};
        for (int[] c : cases) {
            // Only the decoder byte varies; type 140 and the remaining five layout bytes stay
            // fixed, seven layout bytes in all.
            QNBleDevice d = new QNBleDevice().parseScanData(device(), 0, advert(0xFFFF, 140, c[0], 0, 1, 0, 0, 0));
            assertEquals("va " + c[0], c[1] == 1, d.isVaScale());
            assertEquals("old wsp " + c[0], c[2] == 1, d.isOldWspScale());
            assertEquals("new wsp " + c[0], c[3] == 1, d.isNewWspScale());
        }
    }

    @Test
    public void otherAdvertisementsAreRefused() {
        // Each row differs from an accepted advert in one way. The short layout has six bytes
        // where seven pass in the test above.
        byte[][] refused = {
                advert(0x004C, 100, 127, 0, 1, 0, 0, 0),   // another company id
                advert(0xFFFF, 99, 127, 0, 1, 0, 0, 0),    // unknown type
                advert(0xFFFF, 100, 127, 0, 1, 0, 0),      // layout one byte short
                {2, 0x01, 0x06}                            // flags only
        };
        for (byte[] bytes : refused) {
            // A refused record gives null from parseScanData, false from isQNScale and -1 from
            // checkScaleType.
            assertNull(new QNBleDevice().parseScanData(device(), 0, bytes));
            ScanResult result = new ScanResult(device(), ScanRecord.parseFromBytes(bytes), 0, null);
            assertFalse(ScaleBleUtils.isQNScale(result));
            assertEquals(-1, ScaleBleUtils.checkScaleType(result));
        }
    }

    @Test
    public void scanRecordKeepsWholeStructuresOnly() {
        assertNull(ScanRecord.parseFromBytes(null));
        // A name, then manufacturer data whose length runs past the end.
        byte[] truncated = {3, 0x09, 'A', 'B', 10, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 100};
        ScanRecord record = ScanRecord.parseFromBytes(truncated);
        // The whole name structure before the broken one is still read.
        assertEquals("AB", record.getDeviceName());
        // The manufacturer structure claims 10 bytes where only 4 remain, so it is dropped, while
        // getBytes still returns the raw input.
        assertNull(record.getManufacturerSpecificData(0xFFFF));
        assertArrayEquals(truncated, record.getBytes());
        // A zero length ends the significant part; what follows is padding.
        byte[] padded = {4, (byte) 0xFF, 0x34, 0x12, 7, 0, 3, 0x09, 'X', 'Y'};
        record = ScanRecord.parseFromBytes(padded);
        // Company id 0x1234 is read little-endian from 0x34 and 0x12, with data {7}; the name
        // after the zero byte is ignored.
        assertArrayEquals(new byte[]{7}, record.getManufacturerSpecificData(0x1234));
        assertNull(record.getDeviceName());
        // Manufacturer data too short to hold a company id, and an empty record.
        assertEquals(0, ScanRecord.parseFromBytes(new byte[]{2, (byte) 0xFF, 1}).getManufacturerSpecificData().size());
        assertNull(ScanRecord.parseFromBytes(new byte[0]).getDeviceName());
    }
}
