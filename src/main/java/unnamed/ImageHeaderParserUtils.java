/*
 * Runs a list of image header parsers in order over one image source, stopping at the first that
 * gives a known answer. applyParsers does this for orientation and applyTypeParsers for image
 * type. Each returns the first result that is not the unknown value, or the unknown value when no
 * parser matches or the list is empty. The public entry points take a stream, a byte buffer or a
 * file descriptor rewinder. Streams are marked once and reset after each parser, and file
 * descriptors are rewound and reopened per parser, so each parser starts at the beginning of the
 * data. Buffering streams draw their byte arrays from the given pool.
 */
package unnamed;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils {

    /**
     * Asks one parser for an orientation. Returning UNKNOWN_ORIENTATION lets applyParsers move on
     * to the next parser.
     */
    public interface ParserCallback {
        int parse(@NonNull ImageHeaderParser parser) throws IOException;
    }

    /**
     * Asks one parser for an image type. Returning ImageType.UNKNOWN lets applyTypeParsers move on
     * to the next parser.
     */
    public interface TypeCallback {
        @NonNull ImageHeaderParser.ImageType getType(@NonNull ImageHeaderParser parser) throws IOException;
    }
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getOrientation(
            @NonNull List<ImageHeaderParser> parsers,
            @NonNull final ParcelFileDescriptorRewinder rewinder,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {

            // Every parser gets its own buffered stream on the file descriptor. In finally, the
            // stream is closed with close errors ignored, and rewinder.rewindAndGet() is called
            // again, even if parsing threw.
            return applyParsers(
                    parsers,
                    new ParserCallback() {
                        @Override
                        public int parse(@NonNull ImageHeaderParser parser) throws IOException {
                            InputStream is = null;
                            try {
                                is =
                                        new RecyclableBufferedInputStream(
                                                new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                                byteArrayPool);
                                return parser.getOrientation(is, byteArrayPool);
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {

                                    }
                                }
                                rewinder.rewindAndGet();
                            }
                        }
                    });

    }

    /**
     * Reads orientation from a stream, returning UNKNOWN_ORIENTATION straight away for a null
     * stream without calling any parser.
     */
    public static int getOrientationFromStream(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable InputStream is,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        // Streams that cannot mark are wrapped in a buffering stream so mark and reset work. From
        // here on the parsers read the wrapper, not the caller's stream.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark limit of 5 MiB, so every parser can read from the start again.
        is.mark(5242880);
        // The reassigned is cannot be captured by the anonymous class, so an unchanging copy is
        // taken for it.
        final InputStream finalIs = is;
        return applyParsers(
                parsers,
                new ParserCallback() {
                    @Override
                    public int parse(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(finalIs, byteArrayPool);
                        } finally {
                            // Resetting in finally runs even if the parser throws, and it returns
                            // the stream to the mark so the next parser starts again from the
                            // first byte.
                            finalIs.reset();
                        }
                    }
                });

    }

    /**
     * Calls the callback on each parser in list order and returns the first known orientation. For
     * parsers A, B and C, if A gives UNKNOWN_ORIENTATION and B gives 6, the result is 6 and C is
     * never called. An exception from any parser stops the loop and propagates.
     */
    public static int applyParsers(
            @NonNull List<ImageHeaderParser> parsers, ParserCallback callback) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result = callback.parse(parser);
            if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                return result;
            }
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }


    /**
     * Same search as applyParsers, but for image types. For example, with parsers A and B, if A
     * gives UNKNOWN and B gives JPEG, the result is JPEG. An empty list yields UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType applyTypeParsers(
            @NonNull List<ImageHeaderParser> parsers, TypeCallback callback) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = callback.getType(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Reads the image type from a stream, returning UNKNOWN for a null stream without calling any
     * parser. The mark and reset handling is the same as in getOrientationFromStream.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers,
            @Nullable InputStream is,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Mark limit of 5 MiB, so every parser can read from the start again.
        is.mark(5242880);
        final InputStream finalIs = is;
        return applyTypeParsers(
                parsers,
                new TypeCallback() {
                    @NonNull
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getType(finalIs);
                        } finally {
                            // Resetting here, even after an exception, puts the stream back at the
                            // mark so the next parser starts at the first byte.
                            finalIs.reset();
                        }
                    }
                });

    }

    /**
     * Reads the image type from a byte buffer, returning UNKNOWN for a null buffer. Each parser
     * receives the same ByteBuffer object, and this method does no rewinding or position reset
     * between parsers.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers, @Nullable final ByteBuffer buffer)
            throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return applyTypeParsers(
                parsers,
                new TypeCallback() {
                    @Override
                    @NonNull
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        return parser.getType(buffer);
                    }
                });

    }
    /**
     * Reads the image type from a file descriptor, opening a fresh buffered stream on the rewound
     * descriptor for each parser.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @NonNull
    public static ImageHeaderParser.ImageType getType(
            @NonNull List<ImageHeaderParser> parsers,
            @NonNull final ParcelFileDescriptorRewinder rewinder,
            @NonNull final ArrayPool byteArrayPool)
            throws IOException {

        return applyTypeParsers(
                parsers,
                new TypeCallback() {
                    @NonNull
                    @Override
                    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                        InputStream is = null;

                        // The type is only returned after the finally block, so the stream is
                        // closed and the descriptor rewound before the result leaves. If the
                        // parser throws, the exception propagates instead.
                        ImageHeaderParser.ImageType patch = ImageHeaderParser.ImageType.UNKNOWN;
                        try {
                            is =
                                    new RecyclableBufferedInputStream(
                                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                                            byteArrayPool);
                            patch = parser.getType(is);
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {

                                }
                            }
                            // Rewinding after the close leaves the descriptor at its start for the
                            // next parser or for the caller, whether or not parsing succeeded.
                            rewinder.rewindAndGet();
                        }
                        return patch;
                    }
                });

    }
}
