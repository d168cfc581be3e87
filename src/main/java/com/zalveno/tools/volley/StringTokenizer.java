/*
 * Splits a string into substrings at delimiter characters, with advance as the single scanner:
 * each call moves position and the returningDelimiter flag one step and reports whether a token
 * boundary was reached. nextToken repeats advance until a boundary, then cuts the text between the
 * step's start and the new position, or returns an empty string when the step set the flag.
 * hasMoreTokens runs the same loop and then restores position and returningDelimiter, the only
 * state advance changes, so it can be called any number of times before nextToken. Both stop when
 * a step leaves position and the flag unchanged.
 */
package com.zalveno.tools.volley;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a string into tokens, optionally returning delimiters as tokens.
 */
public class StringTokenizer implements Enumeration {
    /**
     * Current position in the String
     */
    protected int position;

    /**
     * Length of string being tokenizing
     */
    protected int length;

    /**
     * String being tokenized
     */
    protected String input;

    /**
     * Delimiters being used
     */
    protected String delimiters;

    /**
     * Return the delimiters?
     */
    protected boolean returnDelimiters;

    /**
     * Doing delimiters?
     */
    protected boolean returningDelimiter;

    /**
     * Count of tokens remaining, if cheap to compute
     */
    protected int remainingTokens;

    /**
     * Largest character in delimiters, set by the constructor; a character above it is rejected
     * before any indexOf search.
     */
    protected char maxDelimiterChar;

    /**
     * Additional delimiter characters, null unless assigned elsewhere; a match at the current
     * position is returned by nextToken as its own one-character token instead of being skipped.
     */
    protected String extraDelimiters;
    /**
     * Index compared with position to detect a delimiter, or an empty input, at the very start.
     */
    protected int startIndex;

    /**
     * Tokenizes input at any character of delimiters; with returnDelimiters, an empty field, as
     * between two delimiters, comes back as an empty token.
     */
    public StringTokenizer(String input, String delimiters, boolean returnDelimiters) {
        this.input = input;
        this.length = input.length();
        // -1 means no characters remain; an empty input starts exhausted, so it yields no token,
        // or one empty token when returnDelimiters is set.
        this.position = length == 0 ? -1 : 0;
        this.delimiters = delimiters;
        this.returnDelimiters = returnDelimiters;
        // unknown until counted
        this.remainingTokens = -1;
        // For delimiters ", ;" this leaves ';', the highest of the three characters.
        for (int i = 0; i < delimiters.length(); i++) {
            maxDelimiterChar = (char) Math.max(maxDelimiterChar, delimiters.charAt(i));
        }
    }

    /**
     * Takes one step and returns true when a token ends here; false means a plain delimiter was
     * skipped or nothing is left, which nextToken tells apart by whether position or the flag
     * moved.
     */
    private boolean advance() {
        // If next element is a delimiter and we're looking at delimiters, return it
        if (returnDelimiters
                && !returningDelimiter
                && (startIndex == position || (position == -1 && length == startIndex))) {
            // A delimiter at the start is a leading empty field: ",a" yields "" and then "a".
            if (length == startIndex) {
                this.returningDelimiter = true;
                return true;
            } else {
                char c = this.input.charAt(this.position);
                if (c <= this.maxDelimiterChar
                        && delimiters != null && delimiters.indexOf(c) != -1) {
                    this.returningDelimiter = true;
                    return true;
                } else if (extraDelimiters != null &&
                        extraDelimiters.indexOf(c) != -1) {
                    returningDelimiter = true;
                    return true;
                }
            }
        }

        if (position != -1) {
            char c = this.input.charAt(this.position);
            if (this.returnDelimiters
                    && !returningDelimiter
                    && this.position > startIndex) {
                // Two delimiters in a row mean an empty field: with "a,,b" the scan stops on the
                // second comma, sets the flag without moving, and nextToken returns "" between "a"
                // and "b".
                char lastChar = this.input.charAt(this.position - 1);
                if (c <= maxDelimiterChar && lastChar <= maxDelimiterChar
                        && ((delimiters != null &&
                        delimiters.indexOf(c) != -1) ||
                        (extraDelimiters != null &&
                                extraDelimiters.indexOf(c) != -1))
                        && ((delimiters != null &&
                        delimiters.indexOf(lastChar) != -1) ||
                        (extraDelimiters != null &&
                                extraDelimiters.indexOf(lastChar) != -1))) {
                    this.returningDelimiter = true;
                    return true;
                }
            }

            // Found before position moves: the end of a token starting here, or -1 when no
            // delimiter follows, which makes the token run to the end of the string.
            int nextDelimitingPos = -1;
            if (this.position < this.length - 1) {
                nextDelimitingPos = nextDelimiterIndex(this.position + 1);
            }
            if (c <= maxDelimiterChar
                    && ((delimiters != null &&
                    delimiters.indexOf(c) != -1) ||
                    (extraDelimiters != null &&
                            extraDelimiters.indexOf(c) != -1))) {
                if (extraDelimiters != null &&
                        extraDelimiters.indexOf(c) != -1) {
                    returningDelimiter = false;
                    this.position = (this.position < this.length - 1
                            ? this.position + 1 : -1);
                    return true;
                } else {
                    // A regular delimiter is stepped over and false is returned, so nextToken
                    // keeps looping with the token starting after it.
                    returningDelimiter = false;
                    this.position = (this.position < this.length - 1
                            ? this.position + 1 : -1);
                    return false;
                }
            } else {
                this.position = nextDelimitingPos;
                returningDelimiter = false;
                return true;
            }
        }

        // A trailing delimiter leaves an empty last field once position is -1: "a," yields "a" and
        // then "".
        if (returnDelimiters && !returningDelimiter && length > 0) {
            char lastChar = this.input.charAt(length - 1);
            if ((lastChar <= maxDelimiterChar && delimiters != null &&
                    delimiters.indexOf(lastChar) != -1) ||
                    (extraDelimiters != null &&
                            extraDelimiters.indexOf(lastChar) != -1)) {
                this.returningDelimiter = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Requires index < length; scans forward until a delimiter or the last character.
     */
    private int nextDelimiterIndex(int index) {
        char c;
        int next_delim;
        while (true) {
            c = this.input.charAt(index);
            if (!(c <= this.maxDelimiterChar
                    && ((this.delimiters != null &&
                    this.delimiters.indexOf(c) != -1) ||
                    (extraDelimiters != null &&
                            extraDelimiters.indexOf(c) != -1)))
                    && index != this.length - 1) {
                index++;
            } else {
                break;
            }
        }
        // Stopping on a last character that is not a delimiter gives -1, meaning the token runs to
        // the end.
        if (c > this.maxDelimiterChar
                || (this.delimiters == null
                || this.delimiters.indexOf(c) == -1)
                && (extraDelimiters == null ||
                extraDelimiters.indexOf(c) == -1)) {
            next_delim = -1;
        } else {
            next_delim = index;
        }
        return next_delim;
    }

    @Override
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    /**
     * Does this string have more tokens?
     */
    public boolean hasMoreTokens() {
        // remainingTokens starts at -1, so this falls through to the scan below.
        if (remainingTokens == 0) {
            return false;
        } else if (remainingTokens > 0) {
            return true;
        } else {
            // Scan ahead for a token, then restore the scanner state.
            int savedPosition = position;
            boolean savedReturning = returningDelimiter;
            boolean found = advance();
            int prevPos = savedPosition;
            boolean prevReturning = savedReturning;
            while (true) {
                int currentPos = position;
                // A step that changed neither position nor the flag means the scanner is
                // exhausted.
                if (currentPos == prevPos && returningDelimiter == prevReturning) {
                    position = savedPosition;
                    returningDelimiter = savedReturning;
                    return false;
                }
                if (found) {
                    position = savedPosition;
                    returningDelimiter = savedReturning;
                    return true;
                }
                prevReturning = returningDelimiter;
                found = advance();
                prevPos = currentPos;
            }
        }
    }

    @Override
    public Object nextElement() {
        return nextToken();
    }

    /**
     * Return the next token in the String.
     */
    public String nextToken() {
        // Seek to next token
        int start = this.position;
        boolean prevReturning = returningDelimiter;
        boolean found = advance();
        while (true) {
            int currentPos = position;
            if (currentPos == start && returningDelimiter == prevReturning) {
                // Thrown when no further step is possible, as after the last token of "a,b".
                throw new NoSuchElementException();
            }
            if (found) {
                remainingTokens--;
                // For "a,b" the first call returns substring(0, 1) = "a"; the next skips the
                // comma, moves start to 2, reaches -1 and returns substring(2, 3) = "b".
                return returningDelimiter ? "" : input.substring(start, (currentPos == -1)
                        ? length
                        : currentPos);
            }
            prevReturning = returningDelimiter;
            found = advance();
            // Moving start to where the last step ended keeps a skipped delimiter out of the next
            // token.
            start = currentPos;
        }
    }
}
