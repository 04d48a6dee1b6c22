/*
 * Builds NV21 camera frames with zxing codes drawn into the luma plane, starts the engine's OCR
 * with empty model files from a temporary folder, and feeds frames through ImageReceiver until a
 * response lands in a blocking queue. The queue is the engine's callback, so responses produced
 * off the test thread are taken with timed polls. Tests cover the region of interest, rotation, a
 * restart with another mode and frame size, and the error codes for missing models; @After stops
 * the engine so a session never runs into the next test.
 */
package com.ant.phone.xmedia.algorithm;

import android.graphics.Bitmap;

import com.ant.phone.xmedia.XMediaEngine;
import com.ant.phone.xmedia.params.XMediaOcrEastResult;
import com.ant.phone.xmedia.params.XMediaOcrResult;
import com.ant.phone.xmedia.params.XMediaResponse;
import com.ant.phone.xmedia.receiver.ImageReceiver;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The xmedia engine runs the OCR algorithm on camera frames and hands back what it read. */
@RunWith(RobolectricTestRunner.class)
public class OcrAlgorithmTest {
    /**
     * Mode values passed to startOcr and echoed back in each response's mMode.
     */
    private static final int MODE_OCR = 0x10;
    private static final int MODE_OCR_EAST = 0x20;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final XMediaEngine engine = new XMediaEngine();
    private final BlockingQueue<XMediaResponse> responses = new LinkedBlockingQueue<>();
    private String model;
    private String[] extraModels;

    @Before
    public void models() throws Exception {
        // The files are created empty; dropping the last extra path or pointing at an absent main
        // file makes the start fail, as reportsMissingModels checks.
        model = folder.newFile("det.xnn").getPath();
        extraModels = new String[] {folder.newFile("rec.xnn").getPath(), folder.newFile("lstm.xnn").getPath(),
                folder.newFile("lexicon.txt").getPath()};
    }

    @After
    public void stop() {
        engine.stopOcr();
    }

    /**
     * An NV21 frame, white, with a QR code of each text side by side in its middle and, when given,
     * a bar code above them.
     */
    private static byte[] frame(int width, int height, String barcode, String... texts) throws Exception {
        // NV21 is a full-size luma plane followed by quarter-size interleaved chroma, 1.5 bytes
        // per pixel: 320 by 240 gives 76800 luma bytes and 115200 in all.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, 0, width * height, (byte) 0xff);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        // Centers the 160-pixel QR row vertically: 240 rows give a top of 40; 300 rows give 70, so
        // the 50-row bar code sits at 10 and ends 10 rows above the QR codes.
        int top = (height - 160) / 2;
        if (barcode != null) {
            draw(nv21, width, new Code128Writer().encode(barcode, BarcodeFormat.CODE_128, 240, 50), (width - 240) / 2, top - 60);
        }
        // Centers the QR codes side by side: one code in a 320-wide frame starts at 80, two codes
        // in a 400-wide frame start at 40 and 200.
        int left = (width - 160 * texts.length) / 2;
        for (String text : texts) {
            draw(nv21, width, new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160), left, top);
            left += 160;
        }
        return nv21;
    }

    private static void draw(byte[] nv21, int width, BitMatrix code, int left, int top) {
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules become luma 0 on the white background; there is no bounds
                    // check, so callers must place each code inside the frame.
                    nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
    }

    /** Feeds the frame as a camera does until the engine answers. */
    private XMediaResponse feed(byte[] frame, int width, int height, int rotation) throws InterruptedException {
        // Resends the same frame each round for up to 100 rounds of 50 ms, about 5 s, and returns
        // null if the engine never answers.
        for (int i = 0; i < 100; i++) {
            ImageReceiver.onCameraFrame(frame, width, height, rotation);
            XMediaResponse response = responses.poll(50, TimeUnit.MILLISECONDS);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    @Test
    public void readsTheTextInTheRegionOfEachFrameUntilStopped() throws Exception {
        // The region is given as fractions of the frame; the asserted 256 by 240 is 0.8 of 320 and
        // 1 of 240.
        engine.startOcr("biz", MODE_OCR, "model-1", model, 0, extraModels, null,
                new float[] {0.1f, 0f, 0.8f, 1f}, responses::add);
        byte[] frame = frame(320, 240, null, "NJMETRO-0001");

        XMediaResponse response = feed(frame, 320, 240, 0);
        assertNotNull(response);
        assertEquals(0, response.mErrInfo.mCode);
        assertEquals(MODE_OCR, response.mMode);
        XMediaOcrResult result = (XMediaOcrResult) response.mResult.get(0);
        assertEquals("NJMETRO-0001", result.ocrResult);
        assertEquals(256, result.roiWidth);
        assertEquals(240, result.roiHeight);
        assertTrue(response.mExtraData.get("cardImage") instanceof Bitmap);

        engine.stopOcr();
        responses.clear();
        ImageReceiver.onCameraFrame(frame, 320, 240, 0);
        assertNull(responses.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void takesTheRegionFromThePictureTurnedUpright() throws Exception {
        engine.startOcr("biz", MODE_OCR, "model-1", model, 0, extraModels, null,
                new float[] {0.5f, 0f, 0.5f, 1f}, responses::add);
        // The frame's top left corner is in the right half of the picture turned by 90 or by 180.
        byte[] frame = frame(320, 240, null);
        // The 110-pixel code spans columns 20 to 129, inside the left half of the unturned frame,
        // so it is read only if the region is applied after turning.
        draw(frame, 320, new QRCodeWriter().encode("NJMETRO-0004", BarcodeFormat.QR_CODE, 110, 110), 20, 5);
        for (int rotation : new int[] {90, 180}) {
            responses.clear();
            XMediaResponse response = feed(frame, 320, 240, rotation);
            assertNotNull(response);
            assertEquals("NJMETRO-0004", ((XMediaOcrResult) response.mResult.get(0)).ocrResult);
        }
    }

    @Test
    public void startsAgainAfterStopOnFramesOfAnotherSize() throws Exception {
        engine.startOcr("biz", MODE_OCR, "model-1", model, 0, extraModels, null, null, responses::add);
        assertNotNull(feed(frame(320, 240, null, "NJMETRO-0001"), 320, 240, 0));
        engine.stopOcr();
        responses.clear();

        engine.startOcr("biz", MODE_OCR_EAST, "model-1", model, 0, extraModels, null, null, responses::add);
        XMediaResponse response = feed(frame(400, 300, "NJ-2024-0042", "NJMETRO-0002", "NJMETRO-0003"), 400, 300, 0);
        assertNotNull(response);
        assertEquals(MODE_OCR_EAST, response.mMode);
        assertEquals(3, response.mResult.size());
        Set<String> read = new HashSet<>();
        for (Object each : response.mResult) {
            XMediaOcrEastResult result = (XMediaOcrEastResult) each;
            read.add(result.ocrResult);
            for (float coord : result.boxCoord) {
                // Box coordinates are fractions of the frame, strictly inside 0 to 1.
                assertTrue(coord > 0f && coord < 1f);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("NJ-2024-0042", "NJMETRO-0002", "NJMETRO-0003")), read);
        // With no region given, the card image keeps the full frame width of 400.
        assertEquals(400, ((Bitmap) response.mExtraData.get("cardImage")).getWidth());
    }

    @Test
    public void reportsMissingModels() throws Exception {
        // Drops the last extra model, leaving two of three; the engine answers with error 1001
        // within 2 s.
        engine.startOcr("biz", MODE_OCR, "model-1", model, 0, Arrays.copyOf(extraModels, 2), null, null,
                responses::add);
        assertEquals(1001, responses.poll(2, TimeUnit.SECONDS).mErrInfo.mCode);

        // No stop in between: a second start with an absent main model answers 10003 and still
        // reports its mode.
        engine.startOcr("biz", MODE_OCR, "model-1", model + ".missing", 0, extraModels, null, null,
                responses::add);
        XMediaResponse response = responses.poll(2, TimeUnit.SECONDS);
        assertEquals(10003, response.mErrInfo.mCode);
        assertEquals(MODE_OCR, response.mMode);
    }
}
