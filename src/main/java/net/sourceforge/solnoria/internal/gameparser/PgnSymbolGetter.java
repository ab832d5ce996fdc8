package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.plugin.api.GameSymbolType;
import net.sourceforge.solnoria.plugin.api.ICharGetter;
import net.sourceforge.solnoria.plugin.api.IPgnSymbolGetter;

/**
 * Splits PGN text into symbols; the content of a symbol is its text. Inside a tag pair (from "["
 * to "]") only the tag delimiters, "(" and ")" are split off, so that tag values such as
 * dates keep their words whole. In the move section "1." and "1..." are split from a move
 * written against them, a move suffix "!", "?", "!!", "??", "!?" or "?!" is delivered as the NAG
 * $1 to $6 after the move, "{...}" is a text comment with the text between the braces, and ";..."
 * to the end of the line or a line starting with "%" is an unquoted comment. In a word of a tag,
 * "\"" and "\\" stand for a quote and a backslash.
 */
final class PgnSymbolGetter implements IPgnSymbolGetter {

    /**
     * The order sets the numbers: index plus one is the NAG, so "!" is $1 and "?!" is $6.
     */
    private static final String[] SUFFIX_ANNOTATIONS = {"!", "?", "!!", "??", "!?", "?!"};

    private final ICharGetter cg;
    private GameSymbolType type;
    private String content;
    /**
     * The character count just past the symbol's last character; a split NAG shares its move's
     * position.
     */
    private long bytePosition;
    private int lineNumber = 1;
    /**
     * True at the start, so a "%" on the very first line opens a comment.
     */
    private boolean atLineStart = true;
    private boolean insideTag = false;
    /**
     * A NAG split from the end of the move just read, delivered by the next read.
     */
    private String pendingNag;

    PgnSymbolGetter(ICharGetter cg) {
        this.cg = cg;
    }

    @Override
    public boolean read() {
        // A NAG split from the previous move goes out before any more text is read.
        if (pendingNag != null) {
            set(GameSymbolType.NAG, pendingNag);
            pendingNag = null;
            return true;
        }
        skipWhitespace();
        int c = cg.peek();
        if (c == -1) {
            set(GameSymbolType.EndOfSource, "");
            return false;
        }
        // Only the first symbol after a line break may open a "%" comment, so the flag is kept and
        // then cleared.
        boolean lineStart = atLineStart;
        atLineStart = false;
        switch (c) {
            case '[':
                insideTag = true;
                return single(GameSymbolType.TagStarter);
            case ']':
                insideTag = false;
                return single(GameSymbolType.TagEnder);
            case '"':
                return single(GameSymbolType.DoubleQuote);
            case '(':
                return single(GameSymbolType.VariationStarter);
            case ')':
                return single(GameSymbolType.VariationEnder);
            default:
                break;
        }
        // Inside a tag "{", ";", "$" and digits belong to the word; only the delimiters end it.
        if (insideTag) {
            set(GameSymbolType.Move, readWord());
            return true;
        }
        if (c == '{') {
            cg.next();
            StringBuilder sb = new StringBuilder();
            // An unclosed comment runs to the end of the source; the next call after the loop then
            // just returns -1.
            while (!cg.isAtEnd() && cg.peek() != '}') {
                // nextChar counts the line breaks inside a comment, so later line numbers stay
                // right.
                sb.append(nextChar());
            }
            cg.next();
            set(GameSymbolType.TextComment, sb.toString());
            return true;
        }
        if (c == ';' || (c == '%' && lineStart)) {
            StringBuilder sb = new StringBuilder();
            // The line break is left for skipWhitespace, which counts it and marks the start of a
            // line.
            while (!cg.isAtEnd() && cg.peek() != '\n') {
                sb.append((char) cg.next());
            }
            set(GameSymbolType.UnquotedComment, sb.toString());
            return true;
        }
        if (c == '$') {
            // A "$" without digits is delivered as the NAG "$".
            StringBuilder sb = new StringBuilder().append((char) cg.next());
            while (Character.isDigit(cg.peek())) {
                sb.append((char) cg.next());
            }
            set(GameSymbolType.NAG, sb.toString());
            return true;
        }
        readMoveSectionWord();
        return true;
    }

    private boolean single(GameSymbolType symbolType) {
        set(symbolType, String.valueOf((char) cg.next()));
        return true;
    }

    private void set(GameSymbolType symbolType, String text) {
        type = symbolType;
        content = text;
        bytePosition = cg.getPosition();
    }

    private char nextChar() {
        char c = (char) cg.next();
        if (c == '\n') {
            lineNumber++;
        }
        return c;
    }

    private void skipWhitespace() {
        while (!cg.isAtEnd() && Character.isWhitespace(cg.peek())) {
            if (nextChar() == '\n') {
                atLineStart = true;
            }
        }
    }

    private static boolean isDelimiter(int c) {
        return c == -1 || Character.isWhitespace(c) || c == '[' || c == ']' || c == '"' || c == '(' || c == ')';
    }

    private String readWord() {
        StringBuilder sb = new StringBuilder();
        while (!isDelimiter(cg.peek())) {
            char c = (char) cg.next();
            if (c == '\\' && (cg.peek() == '"' || cg.peek() == '\\')) {
                c = (char) cg.next();
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A word of the move section: a move number, a result, a move (with its suffix split off) or a
     * suffix standing alone.
     */
    private void readMoveSectionWord() {
        StringBuilder sb = new StringBuilder();
        // Digits come first: with a dot after them they form a move number; otherwise they begin a
        // word such as "1-0".
        while (Character.isDigit(cg.peek())) {
            sb.append((char) cg.next());
        }
        // "12." is white's move number and "12..." black's; any run of two or more dots counts as
        // black. Reading stops after the dots, so "1.e4" splits.
        if (sb.length() > 0 && cg.peek() == '.') {
            int dots = 0;
            while (cg.peek() == '.') {
                sb.append((char) cg.next());
                dots++;
            }
            set(dots == 1 ? GameSymbolType.MoveNumberIndicatorWhite : GameSymbolType.MoveNumberIndicatorBlack,
                sb.toString());
            return;
        }
        int c = cg.peek();
        // These characters also end a move, so "e4{good}" splits into a move and a comment.
        while (!isDelimiter(c) && c != '{' && c != '}' && c != ';' && c != '$') {
            sb.append((char) cg.next());
            c = cg.peek();
        }
        String word = sb.toString();
        if (word.equals("1-0")) {
            set(GameSymbolType.GameEndWhiteWin, word);
        } else if (word.equals("0-1")) {
            set(GameSymbolType.GameEndBlackWin, word);
        } else if (word.equals("1/2-1/2")) {
            set(GameSymbolType.GameEndDraw, word);
        } else if (word.equals("*")) {
            set(GameSymbolType.GameEndNoResult, word);
        } else if (word.isEmpty()) {
            // a stray "}" is skipped like a comment
            set(GameSymbolType.UnquotedComment, String.valueOf((char) cg.next()));
        } else {
            // The suffix is the run of "!" and "?" at the end: in "Nf3!?" it starts at 3, gives
            // $5, and the move is "Nf3".
            int suffixStart = word.length();
            while (suffixStart > 0 && (word.charAt(suffixStart - 1) == '!' || word.charAt(suffixStart - 1) == '?')) {
                suffixStart--;
            }
            int nag = nagOfSuffix(word.substring(suffixStart));
            // A suffix on its own, such as "!!", is the NAG $3.
            if (nag > 0 && suffixStart == 0) {
                set(GameSymbolType.NAG, "$" + nag);
            } else if (nag > 0 && Character.isLetter(word.charAt(0))) {
                set(GameSymbolType.Move, word.substring(0, suffixStart));
                pendingNag = "$" + nag;
            } else {
                set(GameSymbolType.Move, word);
            }
        }
    }

    /**
     * 0 for an empty suffix or one not in the table.
     */
    private static int nagOfSuffix(String suffix) {
        for (int i = 0; i < SUFFIX_ANNOTATIONS.length; i++) {
            if (SUFFIX_ANNOTATIONS[i].equals(suffix)) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public GameSymbolType getType() {
        return type;
    }

    @Override
    public String getContent() {
        return content;
    }

    /**
     * @return null: PGN symbols carry their text only
     */
    @Override
    public Object getAdditionalContent() {
        return null;
    }

    @Override
    public boolean isAtEnd() {
        // Not at the end while a split NAG is still waiting.
        return pendingNag == null && cg.isAtEnd();
    }

    @Override
    public long getBytePosition() {
        return bytePosition;
    }

    @Override
    public String toString() {
        // The line the reader is on after the symbol, counted from 1.
        return "line " + lineNumber + ": " + type + " \"" + content + "\"";
    }
}
