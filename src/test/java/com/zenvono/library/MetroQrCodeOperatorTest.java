/*
 * Exercises MetroQrCodeOperator's 84-byte ride record through its static data field: building it
 * from a MetroQrCodeInfo, local refresh, reloading from stored hex, a QR image round trip, and the
 * gate's 0x33 and 0x31 frames. Tests read fields by offset through record() and count(), recompute
 * the trailing MAC with mac() and the shared KEY, and shift time by rewriting the request time
 * inside data. Because data is static, clear() resets it before each test, and later steps within
 * a test depend on the record left by earlier ones.
 */
package com.zenvono.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenvono.library.baen.MetroQrCodeInfo;
import com.zenvono.library.exception.MetroQrCodeException;
import com.zenvono.library.exception.MetroQrCodeExcetpionType;
import com.zenvono.library.util.FlagConstants;
import com.zenvono.library.util.HexUtil;
import com.zenvono.library.util.QrCodeUtil;
import com.zenvono.library.util.TripleDesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

/** The ride record: built from the server's data, signed, refreshed by its rules, shown as a QR image, and the gate frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MetroQrCodeOperatorTest {
    /**
     * KEY is 16 bytes of hex, handed to the operator as the process key and used by mac() to
     * recompute MACs; TOKEN (10 bytes) and CERT (4 bytes) match the record fields they fill.
     */
    static final String KEY = "00112233445566778899AABBCCDDEEFF";
    static final String TOKEN = "0102030405060708090A";
    static final String CERT = "A1B2C3D4";

    @Before
    public void clear() {
        MetroQrCodeOperator.data = null;
    }

    /**
     * The factor is 8 big-endian bytes: the request time, the short 7, then the validity in
     * minutes, so info(t, 60) yields an expiry of t + 3600 at 0x44.
     */
    static MetroQrCodeInfo info(int requestTime, int minutes) {
        MetroQrCodeInfo info = new MetroQrCodeInfo();
        info.setQrInterval(30);
        info.setProcessKey(KEY.toLowerCase());
        info.setOperatorOS((byte) 0);
        info.setBluetoothAddress("13800138000" + "0");
        info.setUserToken(TOKEN);
        info.setCertCode(CERT);
        info.setCardMac("11223344");
        info.setLocation("ffff");
        info.setCardType("01");
        info.setProcessDataMac("55667788");
        info.setFactor(HexUtil.bytesToHexString(ByteBuffer.allocate(8).putInt(requestTime).putShort((short) 7).putShort((short) minutes).array()));
        return info;
    }

    private static byte[] record() {
        return HexUtil.hexStringToBytes(MetroQrCodeOperator.getDataHex());
    }

    /**
     * The refresh count is the big-endian short at 0x39..0x3A; the bytes 00 02 read as 2.
     */
    private static int count() {
        return ((record()[0x39] & 0xFF) << 8) | (record()[0x3A] & 0xFF);
    }

    /** Moves the factor's request time, as if the phone's clock had gone on. */
    private static void requestTime(int seconds) {
        // Offset 72 (0x48) holds the request time in the live record; writing an earlier value
        // makes the record as old as if the clock had moved on by the difference.
        System.arraycopy(ByteBuffer.allocate(4).putInt(seconds).array(), 0, MetroQrCodeOperator.data, 72, 4);
    }

    private static byte[] mac(byte[] data) {
        return TripleDesUtil.desEncrypt(HexUtil.hexStringToBytes(KEY), new byte[8], data);
    }

    /**
     * fail throws an AssertionError, not a MetroQrCodeException, so it escapes the catch when
     * nothing is thrown; other exception types escape too.
     */
    private static void expect(MetroQrCodeExcetpionType type, Runnable call) {
        try {
            call.run();
            fail("expected " + type);
        } catch (MetroQrCodeException e) {
            assertEquals(type, e.getType());
        }
    }

    @Test
    public void serverDataBecomesASignedRecordShownAsQrImage() throws Exception {
        int requestTime = HexUtil.currentTimestamp();
        String hex = MetroQrCodeOperator.buildQrCode(info(requestTime, 60));

        byte[] record = HexUtil.hexStringToBytes(hex);
        assertEquals(84, record.length);
        // The 12-digit address, 11 digits plus "0", is stored as 6 bytes at 0x01..0x06.
        assertEquals("138001380000", HexUtil.bytesToHexString(Arrays.copyOfRange(record, 0x01, 0x07)));
        assertEquals(TOKEN, HexUtil.bytesToHexString(Arrays.copyOfRange(record, 0x07, 0x11)));
        assertEquals(CERT, HexUtil.bytesToHexString(Arrays.copyOfRange(record, 0x11, 0x15)));
        // The card MAC, location and card type sit back to back at 0x15..0x1B; the hex output is
        // upper case.
        assertEquals("11223344FFFF01", HexUtil.bytesToHexString(Arrays.copyOfRange(record, 0x15, 0x1C)));
        assertEquals("55667788", HexUtil.bytesToHexString(Arrays.copyOfRange(record, 0x35, 0x39)));
        assertEquals(1, count());
        assertEquals(requestTime + 60 * 60, ByteBuffer.wrap(record, 0x44, 4).getInt());
        // The last 4 bytes, at 0x50, are the MAC over the first 80 bytes.
        assertArrayEquals(mac(Arrays.copyOfRange(record, 0, 0x50)), Arrays.copyOfRange(record, 0x50, 0x54));

        byte[] png = QrCodeUtil.createQrCode(hex, 300, 300, null);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[300 * 300];
        image.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // PURE_BARCODE is given because the generated image holds nothing but the code.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(hex, read);
    }

    @Test
    public void malformedServerFieldsAreRefused() {
        MetroQrCodeInfo badAddress = info(HexUtil.currentTimestamp(), 60);
        // A 10-digit address gives QRCODE_DATA_ERROR, while a 2-byte factor and an empty process
        // key each give QRCODE_REFERSH.
        badAddress.setBluetoothAddress("1380013800");
        expect(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, () -> MetroQrCodeOperator.buildQrCode(badAddress));

        MetroQrCodeInfo badFactor = info(HexUtil.currentTimestamp(), 60);
        badFactor.setFactor("0102");
        expect(MetroQrCodeExcetpionType.QRCODE_REFERSH, () -> MetroQrCodeOperator.buildQrCode(badFactor));

        MetroQrCodeInfo noKey = info(HexUtil.currentTimestamp(), 60);
        noKey.setProcessKey("");
        expect(MetroQrCodeExcetpionType.QRCODE_REFERSH, () -> MetroQrCodeOperator.buildQrCode(noKey));
    }

    @Test
    public void localRefreshKeepsCountAndResignsUntilValidityEnds() {
        int now = HexUtil.currentTimestamp();
        MetroQrCodeOperator.buildQrCode(info(now - 60, 10));
        byte[] before = record();
        // The MAC byte is damaged before a local refresh; the refreshed record equals the saved
        // one, so the refresh re-signs it, and the count stays 1.
        MetroQrCodeOperator.data[0x50] ^= 1;
        MetroQrCodeOperator.buildQrCode(null);
        assertEquals(1, count());
        assertArrayEquals(before, record());

        // the validity ends one refresh interval before the factor's minutes run out
        requestTime(now - 10 * 60 + 25);
        // 575 of the 600 s have passed; with a 30 s interval the local limit is 570 s, so the
        // refresh is refused.
        expect(MetroQrCodeExcetpionType.QRCODE_REFERSH, () -> MetroQrCodeOperator.buildQrCode(null));

        // a phone clock more than a minute behind the server's request time
        expect(MetroQrCodeExcetpionType.QRCODE_PHONE_TIME_ERROR,
                () -> MetroQrCodeOperator.buildQrCode(info(now + 120, 10)));
    }

    @Test
    public void storedRecordIsReloadedAndItsRefreshCountIsLimited() {
        MetroQrCodeOperator.buildQrCode(info(HexUtil.currentTimestamp(), 60));
        byte[] record = record();
        MetroQrCodeOperator.data = null;
        // A lower-case hex record and key are accepted, and the interval argument 20 replaces the
        // 30 used at build.
        MetroQrCodeOperator.initialize(HexUtil.bytesToHexString(record).toLowerCase(), KEY.toLowerCase(), 20);
        assertArrayEquals(record, record());
        assertEquals(20, MetroQrCodeOperator.qrInterval);

        // 0xEA60 is a count of 60000; loading a record that holds it must fail with
        // QRCODE_REFERSH.
        record[0x39] = (byte) 0xEA;
        record[0x3A] = (byte) 0x60;
        expect(MetroQrCodeExcetpionType.QRCODE_REFERSH,
                () -> MetroQrCodeOperator.initialize(HexUtil.bytesToHexString(record), KEY, 20));
    }

    /** A gate's 0x31 write-back frame: 60 bytes, MAC over bytes 3..0x38 at 0x38. */
    static byte[] frame31(byte type, int refreshCount, boolean entering) {
        // Byte 1 counts the bytes after the first two (0x3A = 58 for 60). Byte 2 is the command,
        // 0x10 holds 0x40 when entering or 0x80 otherwise, and 0x2D..0x2E hold the big-endian
        // refresh count.
        byte[] frame = new byte[60];
        frame[1] = 0x3A;
        frame[2] = 0x31;
        frame[3] = type;
        frame[4] = 0x01;
        frame[5] = 0x18;
        frame[7] = 0x02;
        frame[0x10] = (byte) (entering ? 0x40 : 0x80);
        frame[0x2D] = (byte) (refreshCount >> 8);
        frame[0x2E] = (byte) refreshCount;
        byte[] mac = mac(Arrays.copyOfRange(frame, 3, 0x38));
        System.arraycopy(mac, 0, frame, 0x38, 4);
        return frame;
    }

    @Test
    public void gateAuthenticatesWithTheRecordsAuthCode() {
        MetroQrCodeOperator.buildQrCode(info(HexUtil.currentTimestamp(), 60));
        byte[] auth = Arrays.copyOfRange(record(), 0x50, 0x54);
        // The 0x33 frame carries the record's last 4 bytes, its MAC, as the auth code; byte 1 is
        // 5, the number of bytes after the first two.
        byte[] frame33 = {0x00, 0x05, 0x33, auth[0], auth[1], auth[2], auth[3]};

        byte[] reply = MetroQrCodeOperator.verifyAuthResponse(false, frame33);
        byte[] cert = HexUtil.hexStringToBytes(CERT);
        // The 0x34 answer is length 9, command 0x34, CERT, then mac() of CERT.
        assertEquals("000934" + CERT + HexUtil.bytesToHexString(mac(cert)), HexUtil.bytesToHexString(reply));

        byte[] pending = {0x00, 0x06, 0x33, auth[0], auth[1], auth[2], auth[3], 0x01};
        // With the first argument true, a frame with one extra trailing byte yields the same
        // answer.
        assertArrayEquals(reply, MetroQrCodeOperator.verifyAuthResponse(true, pending));

        frame33[6] ^= 1;
        expect(MetroQrCodeExcetpionType.QRCODE_DATA_ERROR, () -> MetroQrCodeOperator.verifyAuthResponse(false, frame33));
    }

    @Test
    public void gateWriteBackIsCheckedAnsweredAndApplied() {
        int now = HexUtil.currentTimestamp();
        MetroQrCodeOperator.buildQrCode(info(now, 60));
        byte[] frame = frame31((byte) 0x6A, 1, true);

        byte[] reply = MetroQrCodeOperator.handle31Command(frame);
        assertEquals(0x0C, reply[1]);
        assertEquals(0x32, reply[2]);
        // Byte 3 is 0 for this accepted frame, and the type 0x6A is echoed at byte 4.
        assertEquals(0, reply[3]);
        assertEquals(0x6A, reply[4]);
        // The phone time at bytes 5..8 must be within 5 s of now; the count at 9..10 is 2, one
        // more than the 1 held by both record and frame.
        assertEquals(now, ByteBuffer.wrap(reply, 5, 4).getInt(), 5);
        assertEquals(2, ByteBuffer.wrap(reply, 9, 2).getShort());
        assertEquals(true, MetroQrCodeOperator.isInitFlagSet(frame));

        // Frame bytes 0x10..0x2C are copied to record bytes 0x1C..0x38, the count becomes 2, and
        // the MAC at 0x50 is recomputed.
        MetroQrCodeOperator.updateFromServer(frame);
        byte[] record = record();
        assertArrayEquals(Arrays.copyOfRange(frame, 0x10, 0x2D), Arrays.copyOfRange(record, 0x1C, 0x39));
        assertEquals(2, count());
        assertArrayEquals(mac(Arrays.copyOfRange(record, 0, 0x50)), Arrays.copyOfRange(record, 0x50, 0x54));

        // Each frame below is refused with FLAG_DEFAULT at byte 3: one with a flipped MAC byte,
        // one with a count of 1 while the record now holds 2, and one of type 0x6D.
        byte[] badMac = frame31((byte) 0x6A, 2, true);
        badMac[0x3B] ^= 1;
        byte[] stale = frame31((byte) 0x6A, 1, true);
        byte[] unknownType = frame31((byte) 0x6D, 2, true);
        for (byte[] refused : new byte[][]{badMac, stale, unknownType}) {
            assertEquals(FlagConstants.FLAG_DEFAULT, MetroQrCodeOperator.handle31Command(refused)[3]);
        }
        // Without this check, a FLAG_DEFAULT of 0 would let the refusals pass as acceptances.
        assertNotEquals(0, FlagConstants.FLAG_DEFAULT);
    }

    @Test
    public void writeBackIsAcceptedUntilTheFactorRunsOut() {
        int now = HexUtil.currentTimestamp();
        MetroQrCodeOperator.buildQrCode(info(now, 10));
        // 580 of the 600 s have passed, which is past the 570 s limit for a local refresh.
        requestTime(now - 10 * 60 + 20);
        expect(MetroQrCodeExcetpionType.QRCODE_REFERSH, () -> MetroQrCodeOperator.buildQrCode(null));

        // A 0x6B write-back with entering false is still applied then, and it raises the count to
        // 2.
        MetroQrCodeOperator.updateFromServer(frame31((byte) 0x6B, 1, false));
        assertEquals(2, count());

        // Once the full 600 s have passed, write-back is refused as well.
        requestTime(now - 10 * 60);
        expect(MetroQrCodeExcetpionType.QRCODE_REFERSH,
                () -> MetroQrCodeOperator.updateFromServer(frame31((byte) 0x6B, 1, false)));
    }
}
