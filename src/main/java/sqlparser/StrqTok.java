package sqlparser;

import java.util.ArrayList;

/**
 * Splits input on whitespace, keeping quoted text and its quotes together as one token.
 */
public class StrqTok {
    private ArrayList<String> tokens = new ArrayList<String>();
    private int lastPos = 0;

    public StrqTok(String input) {
    	char ESCAPE_CHAR = '\\';
        String token = "";
        for (int i = 0; i < input.length(); i++) {
            char ch = input.charAt(i);
            // The character after a dropped backslash is then handled like any other character.
            if (ch == ESCAPE_CHAR) { // escape chars outside quotes are dropped
                continue;
            } else if ((ch == '\'') || (ch == '"')) {
                // Any unquoted text just before the quote becomes part of the quoted token.
                token += ch;
                int x = i + 1;
                while (x < input.length()) {
                    char ch2 = input.charAt(x);
                    // Inside quotes the backslash is dropped and the next character is kept, so
                    // 'it\'s' becomes 'it's'.
                    if (ch2 == ESCAPE_CHAR) { // escape char - take the next char literally
                        x++;
                        // A backslash that ends the input has no next char.
                        if (x < input.length()) token += input.charAt(x);
                    } else if (ch2 == ch) { // end of quote
                        token += ch2;
                        i = x;
                        break;
                    } else {
                        token += ch2;
                    }
                    x++;
                }
                // An unterminated quote takes the rest of the input.
                i = x;
                tokens.add(token);
                token = "";
            } else if (!Character.isWhitespace(ch)) {
                token += ch;
            } else {
                if (token.length() > 0) {
                    tokens.add(token);
                }
                token = "";
            }
        }
        if (token.length() > 0) {
            tokens.add(token);
        }
    }

    // Total number of tokens
    public int countTokens() {
        return tokens.size();
    }

    public boolean hasMoreTokens() {
        // Tokens are consumed once; there is no way to rewind.
        if (lastPos < tokens.size()) return true;
        return false;
    }

    // Enumeration-style alias
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    // Enumeration-style alias
    public Object nextElement() {
        return nextToken();
    }

    public Object[] toArray() {
        return tokens.toArray();
    }

    public String nextToken() {
        // Call only while hasMoreTokens() is true; otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        String token = tokens.get(lastPos);
        lastPos++;
        return token;
    }
}
