/*
 * Gives access to the games of a PGN file by their byte offsets. open must come before any other
 * call: it checks that the file is readable, wraps it in a character getter and a PGN symbol
 * getter, and builds the indexer by reflection. It then has the indexer scan the file and opens
 * the file again for random reads. readGameString copies the bytes between two neighbouring game
 * offsets. The bookmark and classification calls pass straight to the indexer. close releases the
 * random-access file first and then the indexer.
 */
package net.sourceforge.solnoria.internal.gameparser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.common.DatabaseFormatException;
import net.sourceforge.solnoria.plugin.api.GameIndexAndTrack;
import net.sourceforge.solnoria.plugin.api.IPgnFileIndexer;
import net.sourceforge.solnoria.plugin.api.IPgnSymbolGetter;

/**
 * Reads the games of a PGN file through the byte positions found by the simple PGN file indexer.
 * The text is read one byte per character (ISO-8859-1), as the indexer counts it.
 */
public final class PgnFileAccessor implements IPgnFileAccessor {

    private static final String INDEXER_CLASS_NAME = "net.sourceforge.solnoria.plugin.pgnfileaccessor.simple.SimplePgnFileIndexer";

    private File file;
    private IPgnFileIndexer indexer;
    private RandomAccessFile raf;

    @Override
    public void open(String fileName) throws DatabaseFormatException {
        file = new File(fileName);
        if (!file.canRead()) {
            throw new DatabaseFormatException(DatabaseFormatException.ReasonCode.DATABASE_READ_ERROR);
        }
        // This sequential reader serves only the indexer's pass over the whole file. Its character
        // getter closes the file when the end is reached.
        IPgnSymbolGetter psg = new PgnSymbolGetter(new BufferedReaderFileCharGetter(file));
        // The indexer's class and constructor are hidden, so it is made by its name.
        try {
            // The constructor that is looked up takes the symbol getter and the file name, in that
            // order. setAccessible lets a non-public constructor be called.
            java.lang.reflect.Constructor<?> ctor = Class.forName(INDEXER_CLASS_NAME)
                    .getDeclaredConstructor(IPgnSymbolGetter.class, String.class);
            ctor.setAccessible(true);
            indexer = (IPgnFileIndexer) ctor.newInstance(psg, fileName);
        } catch (ReflectiveOperationException e) {
            // Any lookup or construction failure surfaces as an unchecked IllegalStateException,
            // not as a DatabaseFormatException.
            throw new IllegalStateException("cannot make " + INDEXER_CLASS_NAME, e);
        }
        // Indexing must finish before game counts or game offsets are asked for.
        indexer.indexate();
        try {
            // This second, independent handle serves seeks, so reading one game does not disturb
            // the indexer's reader.
            raf = new RandomAccessFile(file, "r");
        } catch (IOException e) {
            throw new DatabaseFormatException(DatabaseFormatException.ReasonCode.DATABASE_READ_ERROR, e);
        }
    }

    @Override
    public void close() {
        try {
            // A failed close is only printed, so the indexer is still closed afterwards.
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        indexer.close();
    }

    @Override
    public long getGameCount() {
        return indexer.getGameCount();
    }

    @Override
    public String readGameString(int i) {
        long start = indexer.getGameBytePosition(i);
        // The game's length is the next game's offset minus this one's. For example, offsets 100
        // and 350 give 250 bytes, read starting at byte 100.
        byte[] bytes = new byte[(int) (indexer.getGameBytePosition(i + 1) - start)];
        try {
            raf.seek(start);
            raf.readFully(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read game " + i + " of " + file, e);
        }
        // ISO-8859-1 maps each byte to one character, which matches how the indexer counted
        // offsets.
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * @return the file's path, size in bytes, number of games and time of its last change (in
     *         milliseconds)
     */
    @Override
    public Map<String, String> getFileProperties() {
        // A LinkedHashMap keeps the keys in insertion order: path, size, count, modification time.
        Map<String, String> properties = new LinkedHashMap<String, String>();
        properties.put("fileName", file.getPath());
        properties.put("fileSize", String.valueOf(file.length()));
        properties.put("gameCount", String.valueOf(getGameCount()));
        properties.put("lastModified", String.valueOf(file.lastModified()));
        return properties;
    }

    @Override
    public boolean canBookmarkCurrentPosition() {
        // This and the methods below only forward to the indexer, which decides what bookmarking
        // and classification support.
        return indexer.canBookmarkPosition();
    }

    @Override
    public void bookmark(int gameIndex, String gameTrack, boolean bookmark) {
        indexer.bookmark(gameIndex, gameTrack, bookmark);
    }

    @Override
    public void bookmark(int gameIndex, String gameTrack, boolean bookmark, String description) {
        indexer.bookmark(gameIndex, gameTrack, bookmark, description);
    }

    @Override
    public boolean isPositionBookmarked(int gameIndex, String gameTrack) {
        return indexer.isPositionBookmarked(gameIndex, gameTrack);
    }

    @Override
    public int getIndexInBookmarks(int gameIndex, String gameTrack) {
        return indexer.getIndexInBookmarks(gameIndex, gameTrack);
    }

    @Override
    public int getBookmarkedPositionCount() {
        return indexer.getBookmarkedPositionCount();
    }

    @Override
    public GameIndexAndTrack getBookmarkedPositionIndexes(int i) {
        return indexer.getBookmarkedPositionIndexes(i);
    }

    @Override
    public String getBookmarkDescription(int i) {
        return indexer.getBookmarkedPositionDescription(i);
    }

    @Override
    public void setBookmarkDescription(int i, String description) {
        indexer.setBookmarkedPositionDescription(i, description);
    }

    @Override
    public void clearBookmarks() {
        indexer.clearBookmarks();
    }

    @Override
    public void removeBookmark(int i) {
        indexer.removeBookmark(i);
    }

    @Override
    public boolean canClassifyPosition() {
        return indexer.canClassifyPosition();
    }

    @Override
    public void classifyPosition(int mainType, int subType) {
        indexer.classifyPosition(mainType, subType);
    }

    @Override
    public List<String> getBookmarkGameTracks(int gameIndex) {
        return indexer.getBookmarkGameTracks(gameIndex);
    }
}
