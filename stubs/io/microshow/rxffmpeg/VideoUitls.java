package io.microshow.rxffmpeg;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Replacement for RxFFmpeg's video helper (no registry serves it): a video's duration, read from
 * the movie header (moov/mvhd) of its MP4 file.
 */
public class VideoUitls {

    /** The duration in milliseconds, 0 when the file is not a readable MP4. */
    public static long getDuration(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long[] moov = findBox(file, 0, file.length(), "moov");
            if (moov == null) {
                return 0;
            }
            long[] mvhd = findBox(file, moov[0], moov[1], "mvhd");
            if (mvhd == null) {
                return 0;
            }
            file.seek(mvhd[0]);
            int version = file.readUnsignedByte();
            file.skipBytes(3);
            long timescale;
            long duration;
            if (version == 1) {
                file.skipBytes(16);
                timescale = file.readInt() & 0xffffffffL;
                duration = file.readLong();
            } else {
                file.skipBytes(8);
                timescale = file.readInt() & 0xffffffffL;
                duration = file.readInt() & 0xffffffffL;
            }
            return timescale == 0 ? 0 : duration * 1000 / timescale;
        } catch (IOException e) {
            return 0;
        }
    }

    /** {start of the box's content, end of the box} of the first box of the type in [from, to). */
    private static long[] findBox(RandomAccessFile file, long from, long to, String type) throws IOException {
        long pos = from;
        byte[] name = new byte[4];
        while (pos + 8 <= to) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            file.readFully(name);
            long header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = to - pos;
            }
            if (size < header) {
                return null;
            }
            if (type.equals(new String(name, "ISO-8859-1"))) {
                return new long[]{pos + header, Math.min(pos + size, to)};
            }
            pos += size;
        }
        return null;
    }
}
