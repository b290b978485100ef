/*
 * Checks SystemDraw's text rendering: drawTextToImage returns pixel bytes with a width and height,
 * and measureTextImage returns the size alone. Helpers fold test flags into the long argument list
 * and read single bytes from row-major data, four bytes per pixel. Tests compare sizes, alpha
 * coverage and the relative strength of colour channels rather than exact pixels.
 */
package com.sylarix.lib;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text rendered into ARGB images for the engine. */
@RunWith(RobolectricTestRunner.class)
public class SystemDrawTest {
    /**
     * Passed as is as the clip argument.
     */
    private static final int CLIP_START = 0, CLIP_END = 2, CLIP_END_ELL = 3, CLIP_MULTILINE = 4, CLIP_NONE = 6;
    private static final int LEFT = 0, RIGHT = 1;
    /**
     * Bits combined in one int; draw turns each into its own boolean argument.
     */
    private static final int SHRINK = 1, GRADIENT = 2, FIX_WIDTH = 4, CURSOR = 8;
    private static final String LONG = "The harvest fair opens at the town hall tomorrow";

    private static SystemDraw.TextImage draw(String s, float size, int maxW, int maxH, int color, float stroke, int flags,
                                             int clip, int align) {
        // The stroke colour (black) and the gradient's second colour (blue) are fixed here.
        return SystemDraw.drawTextToImage(s, 0, 0, size, maxW, maxH, (flags & SHRINK) != 0, color, stroke,
                0xFF000000, (flags & GRADIENT) != 0, 0xFF0000FF, (flags & FIX_WIDTH) != 0, false, clip,
                (flags & CURSOR) != 0, align, 1f);
    }

    private static SystemDraw.TextImage plain(String s, int maxW, int clip) {
        return draw(s, 20, maxW, 0, -1, 0, 0, clip, LEFT);
    }

    private static int channel(SystemDraw.TextImage img, int x, int y, int c) {
        // & 0xFF turns a signed byte into 0..255. Alpha (c = 3) of pixel (2, 1) in a 10-wide image
        // sits at index (1*10 + 2)*4 + 3 = 51.
        return img.data[(y * img.width + x) * 4 + c] & 0xFF;
    }

    private static int firstInkColumn(SystemDraw.TextImage img) {
        // Scans column by column from the left and returns the first column with any nonzero
        // alpha, or -1 if the image has no ink.
        for (int x = 0; x < img.width; x++)
            for (int y = 0; y < img.height; y++)
                if (channel(img, x, y, 3) != 0) return x;
        return -1;
    }

    @Test
    public void lineIsDrawnAndMeasuredAlike() {
        SystemDraw.TextImage img = plain("Township", 0, CLIP_NONE);
        assertEquals(img.width * img.height * 4, img.data.length);
        // Measuring with the same text and size yields the drawn size but no pixel data.
        SystemDraw.TextImage size = SystemDraw.measureTextImage("Township", 0, 0, 20, 0, 0, false, CLIP_NONE, 0, false, 1f);
        assertEquals(img.width, size.width);
        assertEquals(img.height, size.height);
        assertNull(size.data);

        // An empty string gives no pixel data.
        assertNull(plain("", 0, CLIP_NONE).data);
    }

    @Test
    public void longTextIsClippedOrWrappedToTheWidth() {
        for (int clip : new int[] {CLIP_START, CLIP_END, CLIP_END_ELL}) {
            int width = plain(LONG, 120, clip).width;
            // The lower bound keeps an empty or near-empty result from passing.
            assertTrue(width <= 120 && width > 40);
        }
        SystemDraw.TextImage wrapped = plain(LONG, 120, CLIP_MULTILINE);
        // Wrapping to 120 gives more than three single-line heights.
        assertTrue(wrapped.width <= 120 && wrapped.height > plain(LONG, 0, CLIP_NONE).height * 3);
    }

    @Test
    public void textShrinksIntoTheHeight() {
        // Unshrunk, 40 px text is taller than the 30 px limit; with SHRINK it fits, but by at most
        // a third.
        assertTrue(draw("Town", 40, 0, 30, -1, 0, 0, CLIP_NONE, LEFT).height > 30);
        int shrunk = draw("Town", 40, 0, 30, -1, 0, SHRINK, CLIP_NONE, LEFT).height;
        assertTrue(shrunk <= 30 && shrunk > 20);
        assertTrue(draw(LONG, 40, 200, 60, -1, 0, SHRINK, CLIP_MULTILINE, LEFT).height <= 60);
    }

    @Test
    public void strokeUnderFillAndGradient() {
        SystemDraw.TextImage stroked = draw("HHH", 20, 0, 0, -1, 4, 0, CLIP_NONE, LEFT);
        boolean white = false, black = false;
        // Among fully opaque pixels (byte -1 is 255), the byte before alpha is 255 in the white
        // fill and 0 in the black stroke, so both show up.
        for (int i = 3; i < stroked.data.length; i += 4)
            if (stroked.data[i] == -1) {
                white |= stroked.data[i - 1] == -1;
                black |= stroked.data[i - 1] == 0;
            }
        assertTrue(white && black);

        // Red at the top running to blue at the bottom; the host decides the byte order of red.
        SystemDraw.TextImage red = draw("HHH", 40, 0, 0, 0xFFFF0000, 0, 0, CLIP_NONE, LEFT);
        SystemDraw.TextImage grad = draw("HHH", 40, 0, 0, 0xFFFF0000, 0, GRADIENT, CLIP_NONE, LEFT);
        // One column in from the first ink is taken, to stay inside the glyph; top and bottom are
        // its first and last fully opaque rows.
        int x = firstInkColumn(grad) + 1, top = -1, bottom = -1;
        for (int y = 0; y < grad.height; y++)
            if (channel(grad, x, y, 3) == 255) {
                if (top < 0) top = y;
                bottom = y;
            }
        // Plain red decides whether red sits in byte 0 or byte 2, and blue is the other one.
        int r = channel(red, x, top, 0) == 255 ? 0 : 2, b = 2 - r;
        assertTrue(channel(grad, x, top, r) > channel(grad, x, top, b));
        assertTrue(channel(grad, x, bottom, b) > channel(grad, x, bottom, r));
    }

    @Test
    public void alignmentAndCursor() {
        // FIX_WIDTH keeps the full 300 px width, so right alignment puts the first ink past 200.
        SystemDraw.TextImage right = draw("Town", 20, 300, 0, -1, 0, FIX_WIDTH, CLIP_NONE, RIGHT);
        assertEquals(300, right.width);
        assertTrue(firstInkColumn(right) > 200);
        assertTrue(firstInkColumn(draw("Town", 20, 300, 0, -1, 0, FIX_WIDTH, CLIP_NONE, LEFT)) < 10);

        int textWidth = plain("Town", 0, CLIP_NONE).width;
        // The cursor widens the image past the text, and its position lies inside the image.
        SystemDraw.TextImage cursor = draw("Town", 20, 0, 0, -1, 0, CURSOR, CLIP_NONE, LEFT);
        assertTrue(cursor.width > textWidth);
        assertTrue(cursor.cursorX > textWidth / 2 && cursor.cursorX <= cursor.width);
        assertTrue(cursor.cursorY > 0 && cursor.cursorY <= cursor.height);
    }
}
