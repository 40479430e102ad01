package bratenia.utils;

import bratenia.utils.files.FileUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

/** Various utility methods for working with {@link String} values */
public final class StringUtils2 {
    
    // --------------------------------------------------------------------------------
    // Static
    // --------------------------------------------------------------------------------
    
    private static final StringWriter sharedBuffer;
    private static final PrintWriter sharedPrinter;
    private static final Comparator versionOrder;
    
    private static final Collator collator;
    private static final Collator secondaryCollator;
    
    static {
        sharedBuffer = new StringWriter();
        sharedPrinter = new PrintWriter(sharedBuffer);
        
        versionOrder = (Comparator<String>) (s1, s2) -> StringUtils2.compareVersions(s1, s2);
        
        collator = Collator.getInstance();
        // IDENTICAL strength is the final tie-break in compareVersions. Both collators use the
        // default locale as it is when the class loads.
        collator.setStrength(Collator.IDENTICAL);
        
        secondaryCollator = Collator.getInstance();
        // SECONDARY strength ignores case but not accents, so "a" and "A" compare equal here.
        secondaryCollator.setStrength(Collator.SECONDARY);
    }
    
    // --------------------------------------------------------------------------------
    // Utility methods
    // --------------------------------------------------------------------------------
    
    /**
     * A thread safe method that delegates the work to 
     * {@link java.io.PrintWriter#printf(String, Object...)}.
     * If any exceptions are thrown, this will return the
     * error string "*printf args error!*".
     * 
     *  @param expr        Format expression
     *  @param args        Any evaluation arguments
     *  @return            Result of printf statement
     */
    public static String format(String expr, Object... args) {
        // One StringWriter is shared by all callers, so writing and clearing must happen under the
        // same lock. The buffer is emptied on both paths so the next call starts with nothing left
        // over.
        synchronized (sharedPrinter) {
            try {
                sharedPrinter.printf(expr, args);
                StringBuffer buff = sharedBuffer.getBuffer();
                String result = buff.toString();
                buff.setLength(0);
                return result;
            }
            catch (Throwable ignored) {
                sharedBuffer.getBuffer().setLength(0);
                return "*printf args error!*";
            }
        }
    }
    
    /**
     * Centers a string padded on each side with dashes.
     * 
     * @param str       String to center pad
     * @return          String centered and padded 
     */
    public static String centerWithDashes(String str) {
        return centerPadded(str, 80, '-');
    }

    /**
     * Center a string inside 80 spaces, padding it
     * with the given fill character.
     * 
     * @param str       String to center pad
     * @param ch        The fill (i.e. pad) character
     * @return          String centered and padded 
     * @see #centerPadded(String, int, char)
     */
    public static String center(String str, char ch) {
        return centerPadded(str, 80, ch);
    }
    
    /**
     * Centers and pads a string. If the string is longer than spaces
     * parameter, then it is simply returned as is. If it is shorter 
     * than the spaces parameter, it is centered by placing an equal
     * number of pad characters on its left and right side. If there
     * aren't enough characters to distribute equally, then the remaining
     * pad goes on the right side.
     * 
     * @param str       String to center pad
     * @param spaces    Total number of spaces to center inside
     * @param ch        The fill (i.e. pad) character
     * @return          String centered and padded 
     */
    public static String centerPadded(String str, int spaces, char ch) {
        if (str == null)
            str = "";
        
        // A negative width is treated as 0, so the string comes back unpadded.
        int pad = Math.max(0, spaces);
        // Integer division puts any odd leftover on the right: "abc" in 8 gives 2 pad chars, the
        // text, then 3 pad chars. If str is longer than spaces, pad goes negative and nothing more
        // is appended.
        int centerPad = Math.max(0, (pad - str.length()) / 2);
        
        StringBuffer buff = new StringBuffer();
        int i = 0;
        for (i = 0; i < centerPad; i++) {
            buff.append(ch);
            pad--;
        }
        
        char[] currChars = str.toCharArray();
        for (char currChar : currChars) {
            buff.append(currChar);
            pad--;
        }
            
        for (i = 0; i < pad; i++)
            buff.append(ch);
        return buff.toString();
    }
    
    /**
     * This is a nice alternative to using {@link String#isEmpty()} since
     * the string might be null, but must also be all space too.
     * 
     * @param str       String to check
     * @return          {@code true} if null or only whitespace; {@code false} if not
     */
    public static boolean isBlank(String str) {
        boolean blank = true;
        // trim only removes characters up to U+0020, so other Unicode spaces count as text.
        if (str != null)
            blank = "".equals(str.trim());
        return blank;
    }
    
    /**
     * The opposite of {@link #isBlank(String)}.
     * 
     * @param str       String to check
     * @return          {@code true} if not null and not only whitespace
     */
    public static boolean hasText(String str) {
        return !isBlank(str);
    }
    
    /**
     * If the given string has no more than {@code maxLength} characters, then 
     * it is simply returned as is. If more than the given number of characters, 
     * then this method returns the first {@code maxLength} characters. If
     * the {@code useEllipsis} parameter is {@code true}, then (if possible) the
     * last three characters of the returned string will be the "..." String.
     * 
     * @param s                 String to truncate
     * @param maxLength         The maximum number of characters to return
     * @param useEllipsis       Substitute last characters with "..."
     * @return                  Truncated string 
     */
    public static String truncate(String s, int maxLength, boolean useEllipsis) {
        String result = s;
        
        if (s != null && s.length() > maxLength) {
            // The ellipsis is used only when at least one original character can remain:
            // "abcdefgh" with 5 gives "ab...", while with 3 it gives "abc".
            useEllipsis = useEllipsis & maxLength >= 4;
            result = s.substring(0, useEllipsis ? maxLength - 3 : maxLength) + 
                    ((useEllipsis) ? "..." : "");
        }
        return result;
    }
    
    /**
     * Splits a string into multiple strings separated by newlines. If the 
     * string doesn't neatly divide into multiple "lines" (i.e., then 
     * string is not long enough) then only those remaining characters 
     * will be placed into the last string. If the {@code maxLines} is 
     * greater than 0 and there are more lines, then the string will be 
     * <b>ellipsed</b>. 
     * 
     * @param s                 String to truncate
     * @param maxLength         The maximum number of characters to return
     * @param maxLines          The maximum number lines to return
     * @return                  Truncated string 
     * @throws IllegalArgumentException if string is null, or {@code maxLength} is not positive.
     */
    public static String wrapLines(String s, int maxLength, int maxLines) {
        if (s == null)
            throw new IllegalArgumentException("received null argument");
        if (maxLength <= 0)
            throw new IllegalArgumentException("invalid maxLength");
        if (s.isEmpty())
            return s;        
        
        boolean sizeInLines = maxLines > 0;
        String NL = "\n";
        // After this, only \n has to be searched for as a separator.
        s = s.replaceAll(FileUtils.LINE_BREAKS, NL);
        
        int first = 0;
        int last = 0;
        int lastSpace = -1;
        int lastNewline = -1;
        final int slen = s.length();
        String[] items;
        {
            List linesList = Lists.newArrayList();
            while (first < slen) {
                lastSpace = s.indexOf(" ", last);
                lastNewline = s.indexOf(NL, last);
                // An explicit newline ends the line when the text up to and including it fits in
                // maxLength. The newline stays in the line.
                if (lastNewline >= 0 && (lastNewline + 1 - first <= maxLength)) {
                    last = lastNewline + 1;
                    linesList.add(s.substring(first, last));
                    first = last;
                    continue;
                }
                
                // 
                // If a space is present, then break by words.
                // 
                if (lastSpace >= 0) { 
                    // A space only extends the candidate line while the text through it is shorter
                    // than maxLength - 1. This leaves room for the appended newline, so an emitted
                    // line never exceeds maxLength characters.
                    if (lastSpace + 1 - first < maxLength - 1)
                        last = lastSpace + 1;
                    else if (lastSpace + 1 - first == maxLength - 1) {
                        last = lastSpace + 1;
                        String sub = s.substring(first, last);
                        // If there's more text after this line, then we need to insert a new line.
                        sub = (last < slen) ? sub + NL : sub;
                        linesList.add(sub);
                        first = last;
                    }
                    else {
                        // No earlier space fitted, so hard-cut maxLength - 1 characters. At least
                        // one character is taken so the loop still advances when maxLength is 1.
                        if (last == first)
                            last = Math.min(first + Math.max(1, maxLength - 1), slen);
                        
                        String sub = s.substring(first, last);
                        // If there's more text after this line, then we need to insert a new line.
                        sub = (last < slen) ? sub + NL : sub;
                        linesList.add(sub);
                        first = last;
                    }
                }
                // break into maxLength increments.
                else {
                    // With no spaces left, the rest is taken whole if it fits. Otherwise the cut
                    // is at the last fitting space found earlier, or a hard cut if there was none.
                    if (slen - first <= maxLength)
                        last = slen;
                    else if (last == first)
                        last = Math.min(first + Math.max(1, maxLength - 1), slen);
                    
                    // Every pass must advance first or the loop never ends.
                    assert last > first;
                    
                    String sub = s.substring(first, last);
                    // If there's more text after this line, then we need to insert a new line.
                    sub = (last < slen) ? sub + NL : sub;
                    linesList.add(sub);
                    first = last;
                }
            }
            items = (String[])linesList.toArray(new String[linesList.size()]);
        }

        String result = "";
        // maxLines of 0 or less means no limit. With more lines than maxLines, the last allowed
        // line becomes "...". Because the previous line ends in \n, it stands alone: 5 lines with
        // maxLines 3 give two lines then "...".
        for (int i = 0; i < items.length; i++) {
            if (!sizeInLines)
                result += items[i];
            else if (i < maxLines - 1) 
                result += items[i];
            else if (i == maxLines - 1) {
                if (items.length > maxLines)
                    return result + "...";
                else
                    result += items[i];
            }
        }
        return result;
    }

    /**
     * Strip most HTML tags, comments and escaped characters from a string
     * starting with {@code <html>}. Br tags are turned into newlines.
     * 
     * @param html              A string potentially marked up with HTML
     * @return                  HTML-stripped string
     */
    public static String stripHtml(String html) {
        // Only strings that start with <html> after trimming, in any case, are changed. Others,
        // including null, are returned as is.
        if (html != null && html.trim().toLowerCase().startsWith("<html>")) {
            // Line breaks are removed before br tags are converted, so the only newlines left in
            // the result come from br tags. Comments are stripped before tags so their contents
            // are not parsed as tags.
            html = html
                .replaceAll("[\\n\\r]+", "")                          // newlines
                .replaceAll("[\\s]{2,}", " ")                         // repetitive whitespace to one space
                .replaceAll("(?i)<!--.*-->", "")                      // HTML comments
                .replaceAll("(?i)<\\s*br\\s*\\/?>", "\n")              // Br tags
                .replaceAll("(?i)<[a-zA-Z\\/][^>]*>", "")              // other tags
                .replaceAll("(?i)&amp;", "&")                          // &amp;
                .replaceAll("(?i)&lt;", "<")                           // &lt;
                .replaceAll("(?i)&gt;", ">")                           // &gt;
                .replaceAll("(?i)&quot;", "\"")                        // &quot;
                .replaceAll("(?i)&nbsp;", " ")                         // &nbsp;
                .replaceAll("(?i)&#47;", "/").trim();                  // &#47;
        }
        return html;
    }
    
    /**
     * Measures the width of the received string as it would be drawn
     * with the given font. This method creates a 
     * {@link javafx.scene.text.Text} with the given font and uses 
     * the text's width to display the measured width.  
     * 
     * @param s         The text string
     * @param f         Font to measure string with
     * @return          Width in pixels of the string as drawn with the given font
     */
    public static double measureWidth(String s, Font f) {
        // A null font fails here with NullPointerException rather than inside JavaFX.
        Preconditions.checkNotNull(f);
        final Text measurer = new Text();
        measurer.setFont(f);
        measurer.setText(s);
        // Wrapping width 0 means no wrapping, so prefWidth(-1) gives the natural width of the
        // text. That width, rounded up, then becomes the wrapping width before the bounds are
        // read.
        measurer.setWrappingWidth(0d);
        measurer.setLineSpacing(0d);
        measurer.setWrappingWidth((int) Math.ceil(measurer.prefWidth(-1)));
        // Rounded up to whole pixels so the text is never reported narrower than it draws.
        return Math.ceil(measurer.getLayoutBounds().getWidth());
    }
    
    /**
     * Tests whether <i>substring</i> occurs within <i>string</i>.
     * If <i>string</i> or <i>substring</i> are null, or if <i>substring</i>
     * is longer than <i>string</i>, then {@code false} is returned.
     * 
     * @param   s               A string
     * @param   s2              Another string
     * @return  {@code true} if <i>substring</i> occurs <i>string</i>, {@code false} otherwise
     */
    public static boolean containsIgnoreCase(String s, String s2) {
        if (s != null && s2 != null && s.length() >= s2.length()) {
            // An identical reference is a match without scanning. An empty s2 matches at position
            // 0.
            if (s == s2)
                return true;
            
            boolean contains = false;
            // Tries every start position with case-insensitive regionMatches, so the cost grows
            // with both lengths.
            for (int i = 0; i <= s.length() - s2.length(); i++) {
                if (s.regionMatches(true, i, s2, 0, s2.length())) {
                    contains = true;
                    break;
                }
            }
            
            return contains;
        }
        else
            return false;
    }
    
    /**
     * Similar to {@link #containsIgnoreCase(String, String)} but instead of simply testing
     * whether <i>substring</i> occurs within <i>string</i>, this will test whether <i>substring</i> 
     * occurs at the <i>beginning</i> of <i>string</i>.
     * If <i>string</i> or <i>substring</i> are null, or if <i>substring</i>
     * is longer than <i>string</i>, then {@code false} is returned.
     * 
     * @param   s               A string
     * @param   s2              Another string
     * @return  {@code true} if <i>substring</i> occurs at beginning of <i>string</i>, {@code false} otherwise
     */
    public static boolean startsWithIgnoreCase(String s, String s2) {
        if (s != null && s2 != null && s.length() >= s2.length()) {
            return (s == s2) ? true : s.regionMatches(true, 0, s2, 0, s2.length());
        }
        else
            return false;
    }
    
    /**
     * Similar to {@link #containsIgnoreCase(String, String)} but instead of simply testing
     * whether <i>substring</i> occurs within <i>string</i>, this will test whether <i>substring</i> 
     * occurs at the <i>end</i> of <i>string</i>.
     * 
     * @param   s               A string
     * @param   s2              Another string
     * @return  {@code true} if <i>substring</i> occurs at end of <i>string</i>, {@code false} otherwise
     */
    public static boolean endsWithIgnoreCase(String s, String s2) {
        if (s != null && s2 != null && s.length() >= s2.length()) {
            return (s == s2) ? true : s.regionMatches(true, s.length() - s2.length(), s2, 0, s2.length());
        }
        else
            return false;
    }
    
    /**
     * Compare two strings like a version number. Only the part of each string
     * before its last dot is compared piece by piece: runs of digits are compared
     * as numbers with leading zeros skipped (the count of leading zeros breaks
     * ties), and runs of other characters are compared with a secondary-strength
     * collator. A {@code null} string sorts first. If no difference is found, the
     * whole strings are compared with an identical-strength collator.
     * 
     * @param s1    A String
     * @param s2    A String to comparer to the first
     * @return      -1 if {@code s1 &lt; s2}, 0 if {@code s1 = s2}, and 1 if {@code s1 &gt; s2}
     */
    public static int compareVersions(String s1, String s2) {
        if (s1 == s2)
            return 0;
        
        if (s1 == null)
            return -1;
        else if (s2 == null)
            return 1;
        
        float signum = 0f;
        int i0 = 0;
        int i1 = 0;
        // Only the text before the last dot is compared piece by piece. "1.2.3" and "1.2.4" both
        // reduce to "1.2", so the final collator decides between them.
        int len0 = lastDotIndex(s1);
        int len1 = lastDotIndex(s2);

        outer:
        for (;;) {
            
            // The side whose compared part runs out first sorts first: "1.2" compares only "1",
            // which ends before "1.2" from "1.2.5".
            if (i0 == len0 || i1 == len1) {
                signum = (i0 == len0 && i1 == len1) ? 0f : 
                    ((i0 == len0) ? -1f : 1f);
                break;
            }
            
            char c0 = s1.charAt(i0);
            char c1 = s2.charAt(i1);
            boolean digit0 = Character.isDigit(c0);
            boolean digit1 = Character.isDigit(c1);
            
            if (digit0 && digit1) {
                int cnt = 0;
                // Leading zeros are skipped but counted, so "007" and "7" compare as equal numbers
                // with counts 2 and 0.
                while (c0 == '0') {     
                    cnt++;
                    i0++;
                    if (i0 == len0)
                        break;
                    c0 = s1.charAt(i0);
                }
                
                int cnt1 = 0;
                while (c1 == '0') {
                    cnt1++;
                    i1++;
                    if (i1 == len1)
                        break;
                    c1 = s2.charAt(i1);
                }
                
                // A negative value means s1 had more leading zeros and sorts first when the digits
                // are otherwise equal.
                int lz_diff = cnt1 - cnt;
                boolean zeros0 = i0 == len0 || !Character.isDigit(c0);
                boolean zeros1 = i1 == len1 || !Character.isDigit(c1);

                if (zeros0 && zeros1) {
                    if (lz_diff == 0)
                        continue;
                    else {
                        signum = lz_diff;
                        break;
                    }
                }
                else if (zeros0 && !zeros1) {
                    // A run made only of zeros sorts before any run containing a nonzero digit.
                    signum = -1;
                    break;
                }
                else if (!zeros0 && zeros1) {
                    signum = 1;
                    break;
                }
                
                // The first differing digit is remembered, but a run that continues with digits
                // after the other stops is larger: "12" versus "9" gives 1, despite '1' < '9'.
                int diff = 0;
                for (;;) {
                    if (diff == 0)
                        diff = c0 - c1;
                    
                    i0++;
                    i1++;
                    
                    if (i0 == len0 && i1 == len1) {
                        signum = (diff == 0) ? lz_diff : diff;
                        break;
                    }
                    
                    if (i0 == len0) {
                        signum = (diff == 0) ? -1 : (Character.isDigit(s2.charAt(i1)) ? -1 : diff);
                        break;
                    }
                    
                    if (i1 == len1) {
                        signum = (diff == 0) ? 1 : (Character.isDigit(s1.charAt(i0)) ? 1 : diff);
                        break;
                    }
                    
                    c0 = s1.charAt(i0);
                    c1 = s2.charAt(i1);
                    boolean digit2 = Character.isDigit(c0);
                    boolean digit3 = Character.isDigit(c1);
                    
                    if (!digit2 && !digit3) {
                        // Equal numbers with equal zero counts continue with the non-digit text
                        // that follows.
                        if (diff == 0 && lz_diff == 0)
                            continue outer;
                        else {
                            signum = (diff == 0) ? lz_diff : diff;
                            break;
                        }
                    }
                    
                    if (!digit2) {
                        signum = -1;
                        break;
                    }
                    
                    if (!digit3) {
                        signum = 1;
                        break;
                    }
                }
                break;
            }
            
            // At the same position, a digit sorts before a non-digit.
            if (digit0 && !digit1) {
                signum = -1f;
                break;
            }
            
            if (!digit0 && digit1) {
                signum = 1f;
                break;
            }
            
            int before = i0;
            int before2 = i1;
           
            // Consumes the whole run of non-digits on each side so they are compared as strings.
            i0++;
            while (i0 < len0 && (Character.isDigit(s1.charAt(i0)) == false))
                i0++;
            
            i1++;
            while (i1 < len1 && (Character.isDigit(s2.charAt(i1)) == false))
                i1++;

            String str1 = s1.substring(before, i0);
            String str2 = s2.substring(before2, i1);
            int str_diff = StringUtils2.secondaryCollator.compare(str1, str2);
            
            if (str_diff != 0) {
                signum = (int)Math.signum(str_diff);
                break;
            }
        }
        
        // If nothing was decided piece by piece, the whole strings are compared, so strings
        // differing only in case or after the last dot still get an order.
        if (signum == 0f)
            signum = collator.compare(s1, s2);
        // Float holds raw differences such as digit or zero-count gaps. The result is always -1, 0
        // or 1.
        return (int)Math.signum(signum);
    }
    
    /** 
     * Finds the index of the string's last "dot" character after the first 
     * character, or {@code length} instead 
     */
    private static int lastDotIndex(String str) {
        // Stops before index 0 so a leading dot is not used: ".5" gives 2 and the whole string is
        // compared.
        for (int i = str.length() - 1; i > 0; i--) {
            if (str.charAt(i) == '.')
                return i;
        }
        return str.length();
    }
}
