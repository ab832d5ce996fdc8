package net.sourceforge.solnoria.internal.gameparser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.sourceforge.solnoria.plugin.api.ICharGetter;

/**
 * Reads the characters of a file. The file is read as ISO-8859-1, the PGN character set, so one
 * character is one byte and the position is a byte offset. The file is closed when its end is
 * reached. Input/output failures are thrown as UncheckedIOException.
 */
final class BufferedReaderFileCharGetter implements ICharGetter {

    private final BufferedReader reader;
    private int lookAhead;
    private long position;

    BufferedReaderFileCharGetter(File file) {
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        position = 0;
        // The first character is read at once, so peek and isAtEnd answer before any next; an
        // empty file is at its end from the start.
        lookAhead = readFromFile();
    }

    private int readFromFile() {
        try {
            int c = reader.read();
            if (c == -1) {
                // The file closes itself at its end, as no close method is offered; after -1 next
                // stops reading, so a closed reader is never read.
                reader.close();
            }
            return c;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public int peek() {
        return lookAhead;
    }

    @Override
    public int next() {
        int c = lookAhead;
        // At the end next keeps returning -1 and the position stops growing.
        if (c != -1) {
            position++;
            lookAhead = readFromFile();
        }
        return c;
    }

    @Override
    public boolean isAtEnd() {
        return lookAhead == -1;
    }

    @Override
    public long getPosition() {
        return position;
    }
}
