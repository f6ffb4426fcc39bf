/*
 * Edits video files in three ways: merge puts a song's audio under a video's picture track, scale
 * resizes every frame to 1920x1080 and copies the sound, and saveVideo copies a content Uri's
 * bytes to a file. Each public job reads the current callback at the moment it is queued.
 * getInstance replaces the callback on every call, so it only changes jobs queued after it. merge
 * and scale count media time to fire progress calls, and every job deletes its output file when it
 * fails.
 */
package com.videooperate.utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fh.util.Dbug;
import com.videooperate.bean.Song;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Video jobs on the phone's own media APIs (MediaExtractor, MediaCodec, MediaMuxer): the chosen
 * song under a recorded video, a 1080P copy of a video, and a copy from a Uri. Jobs run one after
 * another on a worker thread; the callback given with the job hears the result on the main thread.
 */
public class VideoManager {
    private static final String TAG = "VideoManager";
    private static final int OUT_WIDTH = 1920;
    private static final int OUT_HEIGHT = 1080;
    private static final long TIMEOUT_US = 10000;
    private static VideoManager instance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Read when a job is queued; a queued job keeps that callback even if getInstance replaces it
     * later.
     */
    private Callback mCallback;

    public interface Callback {
        /** composeVideoUrl: the file made from the recording; outputVideoUrl: a file saved beside it */
        void onSuccess(String composeVideoUrl, String outputVideoUrl);

        void onFailure();

        void onProgress();
    }

    private VideoManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized VideoManager getInstance(Context context, Callback callback) {
        if (instance == null) {
            instance = new VideoManager(context);
        }
        instance.mCallback = callback;
        return instance;
    }

    /**
     * Writes outputPath with the video track of videoPath and the song's audio as its sound, cut to
     * the video's length. isUri: videoPath is a content Uri rather than a file path.
     */
    public void mergeLocationVideo(final Song song, final String videoPath, final String outputPath, final boolean isUri) {
        final Callback callback = mCallback;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = merge(song.getPath(), videoPath, isUri, outputPath, callback);
                // The merged file is reported as composeVideoUrl, with outputVideoUrl null.
                report(callback, ok, outputPath, null);
            }
        });
    }

    /** Re-encodes the video of inPath at 1920x1080 into outPath, keeping its sound. */
    public void exec(final String inPath, final String outPath) {
        final Callback callback = mCallback;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = scale(inPath, outPath, callback);
                report(callback, ok, outPath, null);
            }
        });
    }

    /** Copies the video behind the Uri into outPath. */
    public void saveVideo(final Uri in, final String outPath) {
        final Callback callback = mCallback;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try (InputStream input = mContext.getContentResolver().openInputStream(in);
                     OutputStream output = new FileOutputStream(outPath)) {
                    byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = input.read(buf)) > 0) {
                        output.write(buf, 0, n);
                    }
                    ok = true;
                } catch (Exception e) {
                    Dbug.e(TAG, "saveVideo " + in + ": " + e);
                    // A partly written file is removed when the copy fails.
                    new File(outPath).delete();
                }
                // The copy is reported as outputVideoUrl, with composeVideoUrl null.
                report(callback, ok, null, outPath);
            }
        });
    }

    private boolean merge(String songPath, String videoPath, boolean isUri, String outputPath, Callback callback) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            if (isUri) {
                video.setDataSource(mContext, Uri.parse(videoPath), null);
            } else {
                video.setDataSource(videoPath);
            }
            audio.setDataSource(songPath);
            // Each extractor selects one track, so each reads only video samples or only audio
            // samples.
            int videoTrack = selectTrack(video, "video/");
            int audioTrack = selectTrack(audio, "audio/");
            if (videoTrack < 0 || audioTrack < 0) {
                Dbug.e(TAG, "merge: no video track in " + videoPath + " or no audio track in " + songPath);
                // Returning inside try still runs finally, which releases the extractors and
                // deletes the output path.
                return false;
            }
            MediaFormat videoFormat = video.getTrackFormat(videoTrack);
            // Without a duration tag the song is copied whole. For a 10 s video, videoUs is
            // 10,000,000, so a 3 minute song stops before its first sample past 10 s.
            long videoUs = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                    ? videoFormat.getLong(MediaFormat.KEY_DURATION) : Long.MAX_VALUE;
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Both tracks are added before start, as the muxer accepts no tracks after it.
            int outVideo = muxer.addTrack(videoFormat);
            int outAudio = muxer.addTrack(audio.getTrackFormat(audioTrack));
            muxer.start();
            // Video is copied whole first, with progress, then audio without it; a song shorter
            // than the video simply ends early.
            copySamples(video, muxer, outVideo, Long.MAX_VALUE, callback);
            copySamples(audio, muxer, outAudio, videoUs, null);
            muxer.stop();
            ok = true;
        } catch (Exception e) {
            Dbug.e(TAG, "merge " + videoPath + " + " + songPath + ": " + e);
        } finally {
            video.release();
            audio.release();
            release(muxer);
            if (!ok) {
                // Any failure, including a muxer that failed to stop, deletes the partial output.
                new File(outputPath).delete();
            }
        }
        return ok;
    }

    /** Copies the selected track's samples up to endUs; onProgress each second of media when callback is given. */
    private void copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long endUs, Callback callback) {
        ByteBuffer buf = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Media time in µs that fires the next onProgress; samples at 0.4, 1.0, 1.7 and 2.1 s give
        // calls at 1.0 and 2.1 s.
        long nextProgressUs = 1000000;
        while (true) {
            buf.clear();
            int size = extractor.readSampleData(buf, 0);
            if (size < 0) {
                break;
            }
            long timeUs = extractor.getSampleTime();
            if (timeUs > endUs) {
                break;
            }
            // Position and limit frame exactly the sample's bytes, so the muxer writes no more and
            // no less.
            buf.position(0);
            buf.limit(size);
            info.set(0, size, timeUs, extractor.getSampleFlags());
            muxer.writeSampleData(track, buf, info);
            if (callback != null && timeUs >= nextProgressUs) {
                nextProgressUs += 1000000;
                progress(callback);
            }
            if (!extractor.advance()) {
                break;
            }
        }
    }

    /** Decodes the video track, scales each frame to 1920x1080 and encodes it as H.264; the sound is copied. */
    private boolean scale(String inPath, String outPath, Callback callback) {
        MediaExtractor extractor = new MediaExtractor();
        MediaExtractor audio = new MediaExtractor();
        MediaCodec decoder = null;
        MediaCodec encoder = null;
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            extractor.setDataSource(inPath);
            // A second extractor on the same file keeps the sound's own read position; the sound
            // is copied after all video is encoded.
            audio.setDataSource(inPath);
            int track = selectTrack(extractor, "video/");
            int audioTrack = selectTrack(audio, "audio/");
            if (track < 0) {
                Dbug.e(TAG, "exec: no video track in " + inPath);
                // No video means nothing to scale; a file without sound goes on with audioTrack
                // -1.
                return false;
            }
            MediaFormat inFormat = extractor.getTrackFormat(track);
            // 30 frames per second is assumed when the source gives no rate; the value only sets
            // the encoder's rate.
            int frameRate = inFormat.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? inFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : 30;
            decoder = MediaCodec.createDecoderByType(inFormat.getString(MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo encInfo = new MediaCodec.BufferInfo();
            // 4:2:0 YUV at 1920x1080 takes 2,073,600 luma bytes plus two chroma quarters of
            // 518,400 each, 3,110,400 bytes in all.
            byte[] frame = new byte[OUT_WIDTH * OUT_HEIGHT * 3 / 2];
            int srcWidth = inFormat.getInteger(MediaFormat.KEY_WIDTH);
            int srcHeight = inFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // Stride and slice height start as width and height, and are replaced when the decoder
            // reports its output format.
            int stride = srcWidth;
            int sliceHeight = srcHeight;
            // Frames are read as planar (I420) unless the decoder reports semi-planar (NV12).
            boolean semiPlanar = false;
            // Muxer indexes of the video and audio tracks, set by drainEncoder at the encoder's
            // first format; both are -1 until then, and audio stays -1 when there is no sound.
            int[] outTrack = {-1, -1};
            boolean inputDone = false;
            boolean decodeDone = false;
            long nextProgressUs = 1000000;
            // Each turn feeds the decoder one sample, moves at most one decoded frame to the
            // encoder and writes what the encoder has ready; only the encoder's end of stream ends
            // the loop.
            while (true) {
                if (!inputDone) {
                    int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buf = decoder.getInputBuffer(in);
                        int size = extractor.readSampleData(buf, 0);
                        if (size < 0) {
                            // An empty buffer with the end flag tells the decoder that no more
                            // input is coming.
                            decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
                    // Padding and color layout arrive only with the output format, and later
                    // frames are read with these values.
                    if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat f = decoder.getOutputFormat();
                        srcWidth = f.getInteger(MediaFormat.KEY_WIDTH);
                        srcHeight = f.getInteger(MediaFormat.KEY_HEIGHT);
                        stride = f.containsKey(MediaFormat.KEY_STRIDE) ? f.getInteger(MediaFormat.KEY_STRIDE) : srcWidth;
                        sliceHeight = f.containsKey(MediaFormat.KEY_SLICE_HEIGHT) ? f.getInteger(MediaFormat.KEY_SLICE_HEIGHT) : srcHeight;
                        int color = f.containsKey(MediaFormat.KEY_COLOR_FORMAT) ? f.getInteger(MediaFormat.KEY_COLOR_FORMAT)
                                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                        semiPlanar = color == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                    } else if (out >= 0) {
                        boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        // Made at the first decoded frame, after the format change has set
                        // semiPlanar, so the encoder takes the same layout the frames are copied
                        // in.
                        if (encoder == null) {
                            encoder = createEncoder(frameRate, semiPlanar);
                        }
                        int in;
                        // While the encoder has no free input buffer, its output is drained to
                        // make room.
                        while ((in = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                            drainEncoder(encoder, muxer, encInfo, outTrack, audio, audioTrack);
                        }
                        int size = 0;
                        // A buffer without data, such as a bare end-of-stream buffer, goes on
                        // empty so the end flag still reaches the encoder.
                        if (info.size > 0) {
                            scaleFrame(decoder.getOutputBuffer(out), info.offset, srcWidth, srcHeight, stride,
                                    sliceHeight, semiPlanar, frame);
                            ByteBuffer buf = encoder.getInputBuffer(in);
                            buf.clear();
                            buf.put(frame);
                            size = frame.length;
                        }
                        encoder.queueInputBuffer(in, 0, size, info.presentationTimeUs,
                                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        decoder.releaseOutputBuffer(out, false);
                        if (info.presentationTimeUs >= nextProgressUs) {
                            nextProgressUs += 1000000;
                            progress(callback);
                        }
                        decodeDone = end;
                    }
                }
                // drainEncoder returns true only once the encoder's end-of-stream buffer has been
                // handled.
                if (encoder != null && drainEncoder(encoder, muxer, encInfo, outTrack, audio, audioTrack)) {
                    break;
                }
            }
            if (audioTrack >= 0) {
                // The muxer started with both tracks, so the sound can be written whole now that
                // the video is done.
                copySamples(audio, muxer, outTrack[1], Long.MAX_VALUE, null);
            }
            muxer.stop();
            ok = true;
        } catch (Exception e) {
            Dbug.e(TAG, "exec " + inPath + ": " + e);
        } finally {
            extractor.release();
            audio.release();
            if (decoder != null) {
                decoder.release();
            }
            if (encoder != null) {
                encoder.release();
            }
            release(muxer);
            if (!ok) {
                new File(outPath).delete();
            }
        }
        return ok;
    }

    private MediaCodec createEncoder(int frameRate, boolean semiPlanar) throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, OUT_WIDTH, OUT_HEIGHT);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, semiPlanar
                ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        // 8 × 1024 × 1024 = 8,388,608 bits per second, with a key frame every second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 8 * 1024 * 1024);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        return encoder;
    }

    /**
     * Writes what the encoder has ready; its first format starts the muxer (with the sound track
     * when there is one: outTrack[0] video, outTrack[1] audio). Returns true at the end of stream.
     */
    private boolean drainEncoder(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo info, int[] outTrack,
                                 MediaExtractor audio, int audioTrack) {
        while (true) {
            // A timeout of 0 returns at once when nothing is ready, so draining never stalls the
            // loop.
            int out = encoder.dequeueOutputBuffer(info, 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The first format change adds the video track and, when the source has sound, the
                // audio track, then starts the muxer; sample writes need the muxer started.
                outTrack[0] = muxer.addTrack(encoder.getOutputFormat());
                if (audioTrack >= 0) {
                    outTrack[1] = muxer.addTrack(audio.getTrackFormat(audioTrack));
                }
                muxer.start();
            } else if (out >= 0) {
                // Codec config buffers are skipped; that data reaches the muxer in the format
                // given to addTrack.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(outTrack[0], encoder.getOutputBuffer(out), info);
                }
                encoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            } else {
                return false;
            }
        }
    }

    /** Nearest-neighbour scale of a YUV 4:2:0 frame (I420 or NV12) into a packed 1920x1080 frame of the same layout. */
    private static void scaleFrame(ByteBuffer src, int offset, int srcWidth, int srcHeight, int stride, int sliceHeight,
                                   boolean semiPlanar, byte[] dst) {
        for (int y = 0; y < OUT_HEIGHT; y++) {
            // Nearest source row: for a 1280x720 source, output row 540 reads row 540 × 720 / 1080
            // = 360, and output column 960 reads 960 × 1280 / 1920 = 640.
            int row = offset + (y * srcHeight / OUT_HEIGHT) * stride;
            for (int x = 0; x < OUT_WIDTH; x++) {
                dst[y * OUT_WIDTH + x] = src.get(row + x * srcWidth / OUT_WIDTH);
            }
        }
        // Source chroma starts after stride × sliceHeight luma bytes, padding included; the packed
        // output's chroma starts after exactly 1920 × 1080.
        int srcChroma = offset + stride * sliceHeight;
        int dstChroma = OUT_WIDTH * OUT_HEIGHT;
        int halfW = OUT_WIDTH / 2;
        int halfH = OUT_HEIGHT / 2;
        for (int y = 0; y < halfH; y++) {
            // Each chroma sample covers 2x2 pixels, so the mapping uses halved sizes: for
            // 1280x720, row 270 reads 270 × 360 / 540 = 180.
            int sy = y * (srcHeight / 2) / halfH;
            for (int x = 0; x < halfW; x++) {
                int sx = x * (srcWidth / 2) / halfW;
                if (semiPlanar) {
                    // NV12 is one interleaved plane of stride-wide rows with U and V pairs at 2 ×
                    // sx; output rows are 1920 bytes, or 960 pairs.
                    int s = srcChroma + sy * stride + 2 * sx;
                    int d = dstChroma + y * OUT_WIDTH + 2 * x;
                    dst[d] = src.get(s);
                    dst[d + 1] = src.get(s + 1);
                } else {
                    // I420 has a U plane with rows of stride / 2 bytes, then a V plane (stride /
                    // 2) × (sliceHeight / 2) bytes later; the output's V plane follows its U plane
                    // after 960 × 540 bytes.
                    int s = sy * (stride / 2) + sx;
                    int d = y * halfW + x;
                    dst[dstChroma + d] = src.get(srcChroma + s);
                    dst[dstChroma + halfW * halfH + d] = src.get(srcChroma + (stride / 2) * (sliceHeight / 2) + s);
                }
            }
        }
    }

    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                // Selecting makes readSampleData return this track's samples; the first match
                // wins, and -1 means no track's type starts with the prefix.
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static void release(MediaMuxer muxer) {
        if (muxer == null) {
            return;
        }
        try {
            // A release error is logged, not thrown, so the caller's finally still deletes a
            // failed output.
            muxer.release();
        } catch (Exception e) {
            Dbug.e(TAG, "muxer release: " + e);
        }
    }

    private void progress(final Callback callback) {
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onProgress();
            }
        });
    }

    private void report(final Callback callback, final boolean ok, final String composeVideoUrl, final String outputVideoUrl) {
        if (callback == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onSuccess(composeVideoUrl, outputVideoUrl);
                } else {
                    callback.onFailure();
                }
            }
        });
    }
}
