/*
 * Offers string helpers that join arrays and collections with a separator, test emptiness and
 * membership, remove one value from an array and rejoin the rest with commas, and strip HTML down
 * to plain text. remove builds on the collection join, which hands off to the array join.
 */
package com.eldaren.weclassapp.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collection of String-based utility methods.
 */
public abstract class StringUtils {
    public static Random r = new Random();

    /**
     * join string by specified string.
     */
    public static String join(String[] strings, String separator) {
        String result = "";

        if (strings == null || strings.length == 0) {
            return result;
        }

        StringBuffer buf = new StringBuffer();
        for (String item : strings) {
            buf.append(item).append(separator);
        }

        // Each item is followed by the separator, so cutting at its last occurrence drops the
        // trailing one; for example, {"a","b"} with "," builds "a,b," and keeps "a,b". A null item
        // is appended as "null".
        result = buf.substring(0, buf.lastIndexOf(separator));

        return result;
    }

    /**
     * join string by specified string.
     */
    public static String join(Collection<String> strings, String separator) {
        // A null collection throws here, whereas the array version returns "" for a null array.
        return join(strings.toArray(new String[strings.size()]), separator);
    }


    public static boolean isEmpty(Object value) {
        // Only null and the exact empty string count as empty; " " does not, and a non-String
        // object is never equal to "".
        return value == null || "".equals(value);
    }

    /**
     * Determine if a value exist in strings
     */
    public static boolean isExist(String[] arr, String targetValue) {
        return Arrays.asList(arr).contains(targetValue);
    }

    /**
     * Remove a value from strings. If the key doesn't exist, it won't trigger exception and remove nothing.
     */
    public static String remove(String[] strings, String targetValue) {
        String result;
        List<String> list = Arrays.asList(strings);
        if (list.contains(targetValue)) {
            List<String> arrayList = new ArrayList<String>(list);
            // ArrayList.remove(Object) drops only the first match, so {"a","b","a"} minus "a"
            // gives "b,a". The copy is needed because Arrays.asList returns a fixed-size list that
            // rejects removal.
            arrayList.remove(targetValue);

            result = StringUtils.join(arrayList, ",");

        } else {
            result = StringUtils.join(list, ",");
        }

        return result;
    }

    private static final String REGEX_HTML = "<[^>]+>";

    private static final String REGEX_SCRIPT = "<script[^>]*?>[\\s\\S]*?</script>";

    private static final String REGEX_STYLE = "<style[^>]*?>[\\s\\S]*?</style>";

    /**
     * The \s* alternative also matches empty runs, so replaceAll removes every whitespace
     * character, including the spaces between words.
     */
    private static final String REGEX_SPACE = "\\s*|\t|\r|\n";

    private static final String STRING_SPACE = "&nbsp;";

    public static String delHTMLTag(String htmlStr) {
        if (htmlStr == null) {
            return "";
        }

        // Script and style blocks are removed first so that their inner code goes with them; the
        // generic tag pattern alone would strip only the tags and leave that code in the text.
        Pattern p_script = Pattern.compile(REGEX_SCRIPT, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll("");   //过滤script标签

        Pattern p_style = Pattern.compile(REGEX_STYLE, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll("");   //过滤style标签

        Pattern p_html = Pattern.compile(REGEX_HTML, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll("");   //过滤html标签

        Pattern p_space = Pattern.compile(REGEX_SPACE, Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(htmlStr);
        htmlStr = m_space.replaceAll("");   //过滤空格回车标签

        // &nbsp; is dropped rather than turned into a space, because whitespace has already been
        // stripped.
        Pattern p_nbsp = Pattern.compile(STRING_SPACE, Pattern.CASE_INSENSITIVE);
        Matcher m_nbsp = p_nbsp.matcher(htmlStr);
        htmlStr = m_nbsp.replaceAll("");   //&nbsp;标签

        return htmlStr.trim(); //返回文本字符串
    }
}
