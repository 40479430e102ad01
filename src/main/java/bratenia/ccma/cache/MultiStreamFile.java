/*
 * Reads named streams of characters out of one read-only file, opened through the static open
 * factory. PagedChannel reads the file one 1024-byte page at a time and undoes a
 * position-dependent character encoding. StreamReader walks a stream, follows its continuation
 * jumps and stops at its end marker. The constructor first loads the index stream at position 0
 * into a name-to-position map, and openReader then uses that map. Only one StreamReader may be
 * open at a time; currentReader records it until its close runs.
 */
package bratenia.ccma.cache;

import bratenia.utils.fxthread.FxThreads;
import bratenia.utils.log.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * A read-only file holding multiple named streams of character data, each of which
 * can be read through a {@link Reader}. Only one reader can be open at a time.
 *
 */
public final class MultiStreamFile {

    private final Path path;
    /**
     * The single channel that all reads go through; every StreamReader moves its shared position
     * by seeking.
     */
    private final PagedChannel pageFile;
    /**
     * Maps each stream name to its Long start position, sorted by name; it also holds the index
     * stream's own entry.
     */
    private final Map index = Maps.newTreeMap();
    private boolean open = false;
    /**
     * The one open StreamReader, or null when none is open; openReader refuses to open a second
     * reader while it is set.
     */
    private Object currentReader;

    private MultiStreamFile(final Path path) {
        FxThreads.assertThread(false);
        Preconditions.checkNotNull(path);
        this.path = path;
        this.pageFile = new PagedChannel(path);
        // Must be set before loadIndex, because openReader returns null for a closed file.
        this.open = true;
        boolean ok = true;
        if (ok) {
            ok = this.loadIndex();
        }
        // A failed index load ends construction with an exception, which open catches and turns
        // into a null result.
        if (!ok) {
            throw new IllegalStateException("Initialization error occured.");
        }
        assert this.index.containsKey("--==index==--");
    }

    /**
     * Constructs a MultiStreamFile from the given path.
     * @param path the file to open
     * @return the MSF, or null if the path does not exist or can't be read
     */
    public static MultiStreamFile open(final Path path) {
        FxThreads.assertThread(false);
        MultiStreamFile output = null;
        // A null or missing path yields null without trying to read anything.
        if (path != null && Files.exists(path)) {
            try {
                output = new MultiStreamFile(path);
            } catch (final Exception ex) {
                Log.logWithThrowable("Couldn't create a MultiStreamFile out of " + path, ex);
                output = null;
            }
        }
        return output;
    }

    /**
     * Close the file (if open)
     * @throws IOException on error.
     */
    public void close() throws IOException {
        if (!this.open) {
            return;
        }
        // Closing the reader clears currentReader, which the assert below relies on.
        if (this.currentReader != null) {
            ((StreamReader) this.currentReader).close();
        }
        assert this.currentReader == null : "stream should be null now";
        this.pageFile.close();
        this.open = false;
    }

    // Each stream starts with \u001c and ends with \u001e.
    // \u001d is followed by a 64-bit position where the stream continues.
    // The index stream at position 0 holds, line by line, each stream name followed by its start position.

    private boolean loadIndex() {
        boolean ok = true;
        if (this.currentReader != null) {
            Log.logObject("Can't loadStreamIndex if a reader/writer is open");
            ok = false;
        } else {
            // attempt to load index (might fail)
            try (final Reader reader = this.openReader("--==index==--")) {
                if (reader != null) {
                    final LineNumberReader lReader = new LineNumberReader(reader);
                    this.index.clear();
                    // Entries come in pairs of lines, a name and then its decimal start position,
                    // e.g. "notes" then "4096".
                    while (true) {
                        final String name = lReader.readLine();
                        final String posString = lReader.readLine();
                        Long pos = null;
                        try {
                            pos = Long.valueOf(posString);
                        } catch (NumberFormatException ex) {
                            pos = null;
                        }
                        // A missing name line marks the normal end of the index; any other bad
                        // pair counts as corruption.
                        if (name == null) {
                            // we're done, end of stream
                            break;
                        } else if (posString == null || pos == null || name == null || "".equals(name.trim())
                                || pos < 0 || pos > this.pageFile.size()) {
                            // Rejects a missing or non-numeric position, a blank name, or a
                            // position outside 0..file size; the thrown IOException is caught
                            // below and makes the load fail.
                            this.throwCorrupt();
                        } else if (this.index.containsKey(name)) {
                            // A duplicate name is treated as corruption rather than overwriting
                            // the first entry.
                            this.throwCorrupt();
                        } else {
                            this.index.put(name, pos);
                        }
                    }
                    // A valid index always lists itself, which the constructor's assert also
                    // expects.
                    if (!this.index.containsKey("--==index==--")) {
                        this.throwCorrupt();
                    }
                } else {
                    Log.logObject("Couldn't obtain index stream reader");
                    ok = false;
                }
            } catch (final IOException ex) {
                Log.logThrowable(ex);
                ok = false;
            }
        }
        return ok;
    }

    @Override
    public String toString() {
        return "[MultiStreamFile: " + this.path + "]";
    }

    private void throwCorrupt() throws IOException {
        throw new IOException("Found Corrupt MultiStreamFile");
    }

    /**
     * Open a {@link Reader} for a named stream.
     * @param streamName stream to read
     * @return the stream's reader, or null if it can't be opened.
     */
    public Reader openReader(final String streamName) {
        Reader output;
        if (streamName == null || "".equals(streamName.trim())) {
            throw new IllegalArgumentException("Can't use empty identifier");
        }

        if (!this.open) {
            Log.logObject("Warning: can't create reader from closed MSF.");
            output = null;
        } else if (this.currentReader != null) {
            Log.logObject("Tried to create reader when this MultiStreamFile" + "already has a CharacterStream open: "
                    + this.currentReader);
            Log.logObject("Close " + this.currentReader + " first.");
            output = null;
        } else {
            Long pos;
            // The index stream is always at position 0, whatever the map holds.
            if ("--==index==--".equals(streamName)) {
                pos = 0L;
            } else {
                pos = (Long) this.index.get(streamName);
            }
            if (pos != null) {
                // throws if the stream start is corrupt
                try {
                    // Becomes the current reader only if the start marker checks out; otherwise
                    // the slot stays free.
                    this.currentReader = new StreamReader(pos, streamName);
                    output = (Reader) this.currentReader;
                } catch (final IOException ex) {
                    Log.logWithThrowable("Couldn't get MSFReader \"" + streamName + "\"", ex);
                    output = null;
                }
            } else {
                Log.logObject("Warning: \"" + streamName + "\" is not a valid character"
                        + " stream in " + this.toString());
                output = null;
            }
        }
        return output;
    }

    public Set getStreamNames() {
        // A sorted copy, so callers never see the index stream's own entry or change the map.
        final Set out = Sets.newTreeSet();
        out.addAll(this.index.keySet());
        out.remove("--==index==--");
        return out;
    }

    public boolean hasStream(final String name) {
        // Also true for the index stream's own name; a null name makes the TreeMap throw
        // NullPointerException.
        return this.index.containsKey(name);
    }

    /**
     * Inner class so that it shares the outer file's channel and its single-reader slot.
     */
    private final class StreamReader extends Reader {
        // use utf-16 everything
        private final String name;
        private boolean eof = false;

        /**
         * Opens the stream whose start character is at knownPosition.
         * @param knownPosition A valid starting position; the first position read by the constructor
         * @param name The name of the current stream
         *
         * @throws IOException Throws when an IO error occurs or the start character is wrong.
         */
        public StreamReader(final long knownPosition, final String name) throws IOException {
            super();
            if (knownPosition < 0) {
                throw new IllegalArgumentException("MSFReader can't have negative starting location");
            }
            if (name == null || "".equals(name.trim())) {
                throw new IllegalArgumentException("Can't have empty name");
            }
            this.name = name;
            // Seeking leaves the channel positioned on the stream's first encoded character.
            MultiStreamFile.this.pageFile.seek(knownPosition);
            final char start = MultiStreamFile.this.pageFile.readChar();
            // Every stream must begin with the 0x1C start marker; anything else is corruption.
            if (start != 0x1C) {
                Log.logObject("BAD START?: " + Integer.toHexString(start));
                MultiStreamFile.this.throwCorrupt();
            }
        }

        @Override
        public void close() {
            // Only the current reader clears the slot, so closing a stale reader twice cannot
            // release another reader's slot.
            if (MultiStreamFile.this.currentReader == this) {
                MultiStreamFile.this.currentReader = null;
            }
        }

        @Override
        public boolean ready() {
            // Always true, since reads come from the local file.
            return true;
        }

        @Override
        public int read(final char[] chars, int offset, final int length) throws IOException {
            int charsRead = 0;
            if (offset < 0) {
                throw new IllegalArgumentException("Can't write this array!");
            }
            // Fills chars from offset until length characters are stored or the stream ends; the
            // bounds of chars are not checked against offset + length.
            for (int i = offset; i < offset + length && !this.eof; i++) {
                final char c;
                try {
                    c = MultiStreamFile.this.pageFile.readChar();
                } catch (final EOFException ex) {
                    this.eof = true;
                    break;
                }
                // Breaking out of this labelled block skips storing a marker while the surrounding
                // loop keeps running.
                nextChar : {
                    if (c == (char) 0x1E) {
                        this.eof = true;
                        // This unlabelled break leaves the for loop, not just the block, so
                        // reading stops at the 0x1E end marker.
                        break;
                    } else if (c == (char) 0x1D) {
                        // After 0x1D an 8-byte position follows, read without the character
                        // decoding, and the stream continues there.
                        final long offs = MultiStreamFile.this.pageFile.readLong();
                        if (offs < 0 || offs > MultiStreamFile.this.pageFile.size()) {
                            MultiStreamFile.this.throwCorrupt();
                        }
                        MultiStreamFile.this.pageFile.seek(offs);
                        // The jump stores no character, so the same array slot is filled by the
                        // next character read.
                        i--;
                        break nextChar;
                    } else if (c == (char) 0x1C) {
                        // A start marker can only appear at a stream's first position; inside a
                        // stream it means corruption.
                        MultiStreamFile.this.throwCorrupt();
                    }
                    chars[i] = c;
                    charsRead++;
                }
            }
            if (this.eof) {
                this.eof = true;
                // Returns the characters stored before the end, e.g. 2 for "ab" followed by 0x1E;
                // the next call stores nothing and returns -1.
                if (charsRead == 0) {
                    charsRead = -1;
                }
            }
            return charsRead;
        }

        @Override
        public String toString() {
            return "[MSFReader: " + this.name + "]";
        }
    }

    /**
     * Random access over the file through one reusable page buffer; position is the absolute byte
     * offset, pageStart plus the buffer position.
     */
    private static final class PagedChannel {
        private final ByteBuffer buffer;
        private final FileChannel channel;
        /**
         * -1 until the first page is loaded; position reports 0 in that state.
         */
        private long pageStart;
        private long length;

        @SneakyThrows
        PagedChannel(final Path path) {
            Preconditions.checkNotNull(path);
            this.channel = FileChannel.open(path, StandardOpenOption.READ);
            this.pageStart = -1;
            this.length = this.channel.size();
            this.buffer = ByteBuffer.wrap(new byte[MultiStreamFile.DEFAULT_STREAM_BUFFER_SIZE]);
            this.buffer.rewind();
        }

        public static final char decodeChar(final char encoded, final long position) {
            // Undoes the encoding by subtracting DECODE_BYTE and the character's byte position
            // from the stored value.
            long decoded = encoded - MultiStreamFile.DECODE_BYTE - position;
            // correct for underflow
            if (decoded < 0) {
                // A negative result wraps into the char range, e.g. -3 becomes 65536 + (-3) =
                // 65533.
                decoded = 65536L + decoded % 65536L;
            }
            return (char) decoded;
        }

        private void ensurePage(final long bytesNeeded) throws IOException {
            assert bytesNeeded < MultiStreamFile.DEFAULT_STREAM_BUFFER_SIZE : "must read on a single page!";
            final long pos = this.position();
            // Reloads from the current position if nothing is loaded yet or the value would reach
            // the page end, e.g. pageStart 0, pos 1022, 2 bytes: 1024 >= 1024, so the page is
            // reloaded at 1022.
            if (this.pageStart == -1 || pos + bytesNeeded >= this.pageStart + MultiStreamFile.DEFAULT_STREAM_BUFFER_SIZE) {
                this.loadPage(pos);
            }
            assert this.pageStart >= 0 && this.pageStart <= pos
                    && pos <= this.pageStart + MultiStreamFile.DEFAULT_STREAM_BUFFER_SIZE :
                    "illegal boundaries for page";
        }

        private void loadPage(final long pos) throws IOException {
            assert pos >= 0 : "illegal page position";
            this.buffer.rewind();
            // Fills the buffer from file offset pos; near the end of the file fewer bytes than the
            // page size may arrive.
            this.channel.read(this.buffer, pos);
            this.buffer.rewind();
            this.pageStart = pos;
        }

        public long position() {
            return this.pageStart >= 0 ? this.buffer.position() + this.pageStart : 0;
        }

        public void seek(long pos) throws IOException {
            if (pos < 0) {
                pos = 0;
            }
            final int size = this.size();
            // Positions past the end are clamped to the last byte, and negative ones to 0.
            if (pos > size) {
                pos = size - 1;
            }
            // Inside the loaded page only the buffer position moves; anything else loads a new
            // page starting at pos.
            if (this.pageStart >= 0 && pos >= this.pageStart && pos < this.pageStart + MultiStreamFile
                    .DEFAULT_STREAM_BUFFER_SIZE) {
                this.buffer.position((int) (pos - this.pageStart));
            } else {
                this.loadPage(pos);
            }
            assert pos == this.position();
        }

        public void close() throws IOException {
            this.channel.close();
        }

        public int size() {
            assert this.length >= 0;
            assert this.length <= Integer.MAX_VALUE;
            // Positions are handled as ints, so the asserts require the file length to fit in an
            // int.
            return (int) this.length;
        }

        public char readChar() throws IOException {
            // The position is taken before reading because decoding depends on where the character
            // was stored.
            final long pos = this.position();
            this.ensurePage(2);
            return PagedChannel.decodeChar(this.buffer.getChar(), pos);
        }

        public long readLong() throws IOException {
            this.ensurePage(8);
            // Continuation positions are stored raw and big-endian, the ByteBuffer default.
            return this.buffer.getLong();
        }

    }

    /**
     * Offset used by decodeChar, together with the byte position.
     */
    private static final int DECODE_BYTE = 1337;

    /**
     * Page size in bytes; each single read must fit inside one page.
     */
    private static final int DEFAULT_STREAM_BUFFER_SIZE = 1 << 10;

}
