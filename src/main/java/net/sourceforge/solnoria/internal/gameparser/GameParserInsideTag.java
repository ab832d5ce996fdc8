/*
 * Collects one PGN tag pair, from the name to the closing bracket, into one string of the form
 * name%value, then passes it to the importer and returns to the starter state. The fields live on
 * the shared instance between tags, and reset clears them after each tag and before each error.
 */
package net.sourceforge.solnoria.internal.gameparser;

import net.sourceforge.solnoria.domain.TagPair;

final class GameParserInsideTag extends AbstractPgnParser {

    /**
     * Holds the tag name, then "%", then the words of the value.
     */
    private final StringBuilder sb = new StringBuilder();
    private boolean firstDoubleQuote = true;
    private boolean isDate = false;
    private boolean isEvent = false;
    private boolean isSite = false;
    private boolean insideParentheses = false;

    /**
     * Counts quotes; a count of two means the value is closed.
     */
    private int numberOfDoubleQuotes = 0;

    private void reset() {
        sb.delete(0, sb.length());
        firstDoubleQuote = true;
        isDate = false;
        isEvent = false;
        isSite = false;
        insideParentheses = false;
        numberOfDoubleQuotes = 0;
    }

    @Override
    protected void Import() {

        getSg().read();
        switch (getSg().getType()) {
            case TagStarter :
                // A bracket before the value opens is an error; inside or after the value it is
                // kept as text.
                if (numberOfDoubleQuotes == 0) {
                    // Cleared before throwing, because parse goes on with the same instance.
                    reset();
                    throw new Error("Unexpected content in pgn file".concat(this.toString()).concat(" ").concat(
                          getSg().toString()));
                }
                sb.append(getSg().getContent());
                break;

            case TagEnder :
                handleTagEnder();
                break;

            case DoubleQuote :
                // "%" separates the tag name from its value
                if (firstDoubleQuote) {
                    sb.append("%");
                    firstDoubleQuote = false;
                }
                numberOfDoubleQuotes++;
                break;

            default :

                // Once the name is stored, every further symbol belongs to the value.
                if (sb.length() > 0) {

                    // The symbol after a backslash is read at once, so an escaped quote never
                    // reaches the DoubleQuote case and does not close the value. The backslash is
                    // kept, a following quote or backslash is appended as read, and any other
                    // symbol gets a second backslash before it.
                    if (getSg().getContent().equals("\\")) {
                        sb.append(getSg().getContent());
                        getSg().read();
                        Object obj = getSg().getContent();
                        if (obj.equals("\"")) {
                            sb.append(obj);
                            break;
                        }
                        if (obj.equals("\\")) {
                            sb.append(obj);
                            break;
                        }
                        sb.append("\\").append(obj);
                        break;
                    }

                    // Date tags join their parts without spaces.
                    if (isDate) {
                        sb.append(getSg().getContent());
                        break;
                    }

                    // Event and Site words each get a trailing space, except within parentheses,
                    // where the parts are joined without spaces up to ")".
                    if (isEvent || isSite) {
                        if (insideParentheses) {
                            if (getSg().getContent().equals(")")) {
                                insideParentheses = false;
                                sb.append(getSg().getContent());
                                sb.append(" ");
                                break;
                            }
                            sb.append(getSg().getContent());
                            break;
                        }
                        if (getSg().getContent().equals("(")) {
                            insideParentheses = true;
                            sb.append(getSg().getContent());
                            break;
                        }
                        sb.append(getSg().getContent());
                        sb.append(" ");
                        break;
                    }
                    // Other values separate symbols with spaces; handleTagEnder trims the last
                    // one.
                    sb.append(getSg().getContent()).append(" ");

                    break;
                }
                // The first symbol is the tag name, and it decides which spacing rules above
                // apply.
                sb.append(getSg().getContent());
                String tagName = sb.toString();
                isDate = tagName.endsWith("Date");
                isSite = tagName.equals("Site");
                isEvent = tagName.equals("Event");
                break;
        }
    }

    /**
     * Example for [Round "3"]: "Round", a quote giving "Round%", "3 ", a second quote, then this
     * method trims the text to "Round%3" and stores it.
     */
    private void handleTagEnder() {
        // More than two quotes is rejected.
        if (numberOfDoubleQuotes > 2) {
            reset();
            throw new Error(getSg().toString());
        }
        if (numberOfDoubleQuotes >= 2) {
            String s = sb.toString().trim();
            try {
                // Text that TagPair cannot parse is stored as a raw name and value, split at the
                // first "%".
                TagPair t = TagPair.valueOf(s);
                if (t != null) {
                    getPdb().pgnImportSetTag(t.getName(), t.getValue());
                }
            } catch (IllegalArgumentException e) {
                String[] nameAndValue = s.split("%", 2);
                getPdb().pgnImportSetTag(nameAndValue[0], nameAndValue[1]);
            }

            reset();
            setNextState(getPgnConverterStarter());

            SwitchState(this, getNextState());

        } else {
            // With fewer than two quotes the bracket lies inside the value and is kept as text.
            sb.append(getSg().getContent());
        }
    }

}
