package com.nortetix.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The live decoder hands each picture to its callback as NV21. The host has no H.264 decoder:
 * a registered stand-in codec "decodes" every frame into one 4x2 NV12 picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AvcDecoderTest {
    /**
     * A 4x2 picture: 8 Y bytes, then 4 bytes of interleaved U,V pairs (4*2*3/2 = 12).
     */
    private static final byte[] NV12 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21};
    private final CountDownLatch decoded = new CountDownLatch(1);
    private byte[] frame;

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void decodedFrameReachesCallback() throws Exception {
        // Input buffers are 1024 bytes, and each output is exactly the 12-byte picture.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1024, NV12.length, (in, out) -> out.put(NV12)));
        AvcDecoder decoder = new AvcDecoder(4, 2);
        decoder.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onSuccess(String path) {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onFrame(byte[] data) {
                frame = data;
                decoded.countDown();
            }

            @Override
            public void onRate() {
            }
        });
        assertTrue(decoder.checkCallback());
        decoder.initDecoder(4, 2);
        // An Annex B start code and one NAL unit, queued before the codec starts so the first
        // input has data.
        decoder.addFrame(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3});
        decoder.startMediaCodec();
        // The 5 s limit bounds a callback that never comes.
        assertTrue(decoded.await(5, TimeUnit.SECONDS));
        decoder.stopDecode();
        // Y as is, then V and U swapped into NV21 order
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, frame);
    }
}
