/*
 * Checks the word filter built from a newline-separated list: detecting words, collecting the
 * words found, and masking them, under the MIN and MAX match types. The cases pin down words that
 * are prefixes of others, partial matches, one-character words, overlaps and lists with no words.
 */
package com.cyledor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyledor.util.SensitivewordFilter.MatchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SensitivewordFilterTest {

    /**
     * Feeds the words as a UTF-8 stream, one word per line, the way the constructor reads a list.
     */
    private static SensitivewordFilter filter(String words) {
        return new SensitivewordFilter(new ByteArrayInputStream(words.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void filtersTheWordsOfTheList() {
        SensitivewordFilter filter = filter("坏蛋\n笨蛋\n");
        assertTrue(filter.isContainSensitiveWord("你这个坏蛋"));
        assertFalse(filter.isContainSensitiveWord("你这个好人"));
        assertEquals(new HashSet<>(Arrays.asList("坏蛋", "笨蛋")), filter.getSensitiveWord("坏蛋和笨蛋", MatchType.MAX));
        // Each matched character becomes one copy of the mask, so two two-character words give
        // "**和**".
        assertEquals("**和**", filter.replaceSensitiveWord("坏蛋和笨蛋", MatchType.MAX, "*"));
    }

    @Test
    public void minStopsAtTheShortestWordAndMaxTakesTheLongest() {
        SensitivewordFilter filter = filter("中国\n中国人\n");
        // With both "中国" and "中国人" listed, MIN stops at the first complete word at a position, and
        // MAX keeps going to the longest one.
        assertEquals(Collections.singleton("中国"), filter.getSensitiveWord("我是中国人", MatchType.MIN));
        assertEquals(Collections.singleton("中国人"), filter.getSensitiveWord("我是中国人", MatchType.MAX));
        assertEquals("我是**人", filter.replaceSensitiveWord("我是中国人", MatchType.MIN, "*"));
        // MAX masks all three characters of "中国人", while MIN leaves the trailing "人" visible.
        assertEquals("我是###", filter.replaceSensitiveWord("我是中国人", MatchType.MAX, "#"));
    }

    @Test
    public void aMatchIsAlwaysAListedWord() {
        SensitivewordFilter filter = filter("farmer\nab\nabcd\n蛋糕店\n");
        // "farm" and "蛋糕" are only the beginnings of listed words, and a beginning alone never
        // counts.
        assertTrue(filter.getSensitiveWord("farmhouse", MatchType.MIN).isEmpty());
        assertTrue(filter.getSensitiveWord("买蛋糕", MatchType.MIN).isEmpty());
        // In "abcx" the word "abcd" fails at "x", so MAX falls back to "ab", the longest word
        // completed on the way.
        assertEquals(Collections.singleton("ab"), filter.getSensitiveWord("abcx", MatchType.MAX));
        assertEquals("**cx", filter.replaceSensitiveWord("abcx", MatchType.MAX, "*"));
    }

    @Test
    public void aOneCharacterWordCountsOnlyUnderMin() {
        SensitivewordFilter filter = filter("滚\n");
        assertTrue(filter.isContainSensitiveWord("快滚吧", MatchType.MIN));
        // The single-character word "滚" is found under MIN but not under MAX.
        assertFalse(filter.isContainSensitiveWord("快滚吧", MatchType.MAX));
        assertEquals("快*吧", filter.replaceSensitiveWord("快滚吧", MatchType.MIN, "*"));
    }

    @Test
    public void overlappingWordsReportOnlyTheFirstAndEveryOccurrenceIsReplaced() {
        SensitivewordFilter filter = filter("abc\ncde\n");
        // Scanning resumes after "abc", so "cde", which shares its "c", is never started.
        assertEquals(Collections.singleton("abc"), filter.getSensitiveWord("abcde", MatchType.MAX));
        assertEquals("***de", filter.replaceSensitiveWord("abcde", MatchType.MAX, "*"));
        // Repeated words are all masked, even though getSensitiveWord returns them as a set.
        assertEquals("*** *** ***", filter.replaceSensitiveWord("abc cde abc", MatchType.MAX, "*"));
    }

    @Test
    public void aListWithoutWordsMakesTheConstructorThrow() {
        // Empty text and blank lines alone both count as a list without words.
        assertThrows(IllegalArgumentException.class, () -> filter(""));
        assertThrows(IllegalArgumentException.class, () -> filter("\n\n"));
    }
}
