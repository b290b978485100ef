package com.sylarix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import androidx.core.text.TextDirectionHeuristicCompat;
import androidx.core.text.TextDirectionHeuristicsCompat;
import androidx.emoji.text.EmojiCompat;

import com.sylarix.engine.Engine;
import com.sylarix.engine.Logger;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Draw text images using Android Canvas
 */
public class SystemDraw
{
    /**
     * Size, offsets and pixels of one rendered text. The cursor is in image pixels, measured from
     * the top-left corner.
     */
    public static class TextImage
    {
        public int width; // Size of image with text from first pixel with text to last pixel with text
        public int height;
        /**
         * The image origin is at (xOffset, yOffset) from the text origin. Drawing uses the negated
         * values.
         */
        public int xOffset; // Bitmap offset relative to the text origin
        public int yOffset;
        public byte[] data; // Raw ARGB_8888 bitmap pixels
        public int cursorX;
        public int cursorY;

        public TextImage(int width, int height, int xOffset, int yOffset)
        {
            this.width = width;
            this.height = height;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            this.data = null;
            cursorX = cursorY = 0;
        }

        /**
         * Normalize cursor to [0, width/height] range
         */
        public void normalizeCursor()
        {
            if (cursorX < 0) {
                cursorX = 0;
            } else if (cursorX > width) {
                cursorX = width;
            }

            if (cursorY < 0) {
                cursorY = 0;
            } else if (cursorY > height) {
                cursorY = height;
            }
        }

        public void updateCursorPos(Paint.Align align, float spaceWidth, float textWidth, int areaWidth, int cursorHeight, boolean rtl)
        {
            // Calculate X coordinate
            switch (align)
            {
                case LEFT:
                    // rtl: cursor before the text start; ltr: cursor at the text end minus one space
                    cursorX =  rtl ? (int)Math.ceil(areaWidth - textWidth) : (int)Math.ceil(textWidth - spaceWidth);
                    break;
                case RIGHT:
                    // rtl: cursor before the text start; ltr: one space before the right edge
                    cursorX =  rtl ? (int)Math.ceil(areaWidth - textWidth) : (int)Math.ceil(areaWidth - spaceWidth);
                    break;
                case CENTER:
                    if (rtl) {
                        // Half of the free space from the left
                        cursorX = (int)Math.ceil((areaWidth - textWidth)/2);
                    } else {
                        // Right edge of the centered text minus one space
                        cursorX = (int)Math.ceil((areaWidth + textWidth)/2 - spaceWidth);
                    }
                    break;
            }

            // Y coordinate is always constant (with proper offset)
            cursorY = cursorHeight;
            if (!rtl) {
                // cursor at ltr is to the right of symbol, so +2 px
                cursorX += 2;
            }
        }
    }

    private static final String TAG = "[SystemDraw] ";

    // Integral parameters limits
    private static final int MAX_DIM = 4096;
    private static final char NBSP = '\u00A0';

    // Align type
    private static final int NATIVE_ALIGN_LEFT = 0;
    private static final int NATIVE_ALIGN_RIGHT = 1;
    private static final int NATIVE_ALIGN_CENTER = 2;

    // Typeface family
    private static final int FAMILY_DEFAULT = 0;
    private static final int FAMILY_MONOSPACE = 1;
    private static final int FAMILY_SANS_SERIF = 2;
    private static final int FAMILY_SERIF = 3;

    // Typeface style
    private static final int STYLE_NORMAL = 0;
    private static final int STYLE_BOLD = 1;
    private static final int STYLE_ITALIC = 2;
    private static final int STYLE_BOLD_ITALIC = 3;
    private static final int STYLE_HEAVY = 4;

    // Clipping mode
    private static final int CLIP_START = 0;
    private static final int CLIP_START_ELL = 1;
    private static final int CLIP_END = 2;
    private static final int CLIP_END_ELL = 3;
    private static final int CLIP_MULTILINE = 4;
    private static final int CLIP_MULTILINE_EDIT = 5;
    private static final int CLIP_NONE = 6;

    private static final String[] NORMAL_SS_FONT_LIST = {
        "Roboto-Regular.ttf",
        "DroidSans.ttf"
    };
    private static final String[] BOLD_SS_FONT_LIST = {
        "Amazon-Light-Bold.ttf",
        "Roboto-Bold.ttf",
        "DroidSans-Bold.ttf"
    };
    private static final String[] HEAVY_SS_FONT_LIST = {
        "Amazon-Regular-Bold.ttf",
        "Roboto-Black.ttf",
        "Roboto-Bold.ttf",
        "DroidSans-Bold.ttf"
    };

    // Debug parameters
    private static boolean mDebug = false;

    // Load sans-serif fonts from system font files instead of the theme font
    private static boolean mOverrideThemeFont = false;

    // Process text with EmojiCompat
    private static boolean mOverrideEmoji = false;

    // Add line-break if cursor is at the end of string
    private static boolean mEnableCursorRelayout = true;

    // Flag indicates EmojiCompat library is ready to draw emojis
    private static boolean mEmojiCompatLoaded = false;

    private static Typeface mCachedNormalFont = null;
    private static Typeface mCachedBoldFont = null;
    private static Typeface mCachedHeavyFont = null;
    private static SparseBooleanArray mStrokeMeasureState = new SparseBooleanArray();

    /**
     * Draw string as raw RGBA data
     *
     * @param str String to draw
     * @param family Typeface
     * @param style Font style flag
     * @param paramFontSize Desired font size
     * @param paramMaxWidth Maximum image width for text wrap or clip
     * @param paramMaxHeight Maximum image height for text shrink
     * @param enableShrink Auto shrink text if it will be larger than maxSize
     * @param textColor Text color
     * @param strokeSize Stroke size
     * @param strokeColor Stroke color
     * @param enableGradient Apply vertical gradient over the image height (from top)
     * @param gradientColor End of gradient color
     * @param fixWidth Use paramMaxWidth as the image width
     * @param fixHeight Use paramMaxHeight as the image height
     * @param clipMode {@see CLIP_* consts}
     * @param needCursor Measure cursor position
     * @return TextImage class with bitmap offset, size and data
     */
    public static TextImage drawTextToImage(String str, int family, int style,
                                            float paramFontSize, int paramMaxWidth, int paramMaxHeight,
                                            boolean enableShrink, int textColor,
                                            float strokeSize, int strokeColor, boolean enableGradient,
                                            int gradientColor, boolean fixWidth, boolean fixHeight,
                                            int clipMode, boolean needCursor, int align,
                                            float line_spacing)
    {
        return drawTextToImageInt(str, family, style, paramFontSize, paramMaxWidth, paramMaxHeight,
                enableShrink, true, textColor, strokeSize, strokeColor, enableGradient, gradientColor,
                fixWidth, fixHeight, clipMode, needCursor, align, line_spacing);
    }

    /**
     * Measure text image without drawing it
     */
    public static TextImage measureTextImage(String str, int family, int style,
                                             float paramFontSize, int paramMaxWidth, int paramMaxHeight,
                                             boolean bFixWidth, int clipMode, float strokeWidth,
                                             boolean drawCursor, float line_spacing )
    {
        return drawTextToImageInt(str, family, style, paramFontSize, paramMaxWidth, paramMaxHeight,
                bFixWidth, false, 0, strokeWidth, 0, false, 0, false, false, clipMode, drawCursor, 0, line_spacing);
    }

    // Load system TTF file
    private static Typeface loadSystemTtf(String fileList[])
    {
        // The list is tried in order and the first readable file that loads wins. The result is
        // null if none does.
        if (fileList == null || fileList.length == 0) {
            Logger.logError(TAG + "Invalid file list");
            return null;
        }

        File systemFontDir = new File("/system/fonts");
        if (!systemFontDir.exists() || !systemFontDir.isDirectory()) {
            Logger.logError(TAG + "System fonts directory unavailable");
            return null;
        }

        for (String fileName : fileList) {
            File file = new File(systemFontDir, fileName);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                Logger.logDebug("[SystemDraw] Font file " + fileName + " unavailable");
                continue;
            }

            try {
                Logger.logDebug(TAG + "Trying to load font file " + fileName);
                return Typeface.createFromFile(file);
            } catch (RuntimeException exception) {
                Logger.logDebug(TAG + "Can't load font file " + fileName + ": " + exception.getMessage());
            }
        }
        return null;
    }

    private static Typeface loadAssetTtf(String fileList[])
    {
        if (fileList == null || fileList.length == 0) {
            Logger.logError(TAG + "Invalid file list");
            return null;
        }

        Context appContext;
        // If there is no context, every entry is skipped and the result is null.
        for (String fileName : fileList) {
            appContext = Engine.getContext();
            if (appContext != null) {
                try {
                    Logger.logDebug(TAG + "Trying to load asset font file " + fileName);
                    return Typeface.createFromAsset(appContext.getAssets(), fileName);
                } catch (RuntimeException exception) {
                    Logger.logError(TAG + "Can't load asset font file " + fileName + ": " + exception.getMessage());
                }
            }
        }
        return null;
    }

    // Load font from native parameters
    private static Typeface loadTypeface(int family, int style)
    {
        // Map Typeface constants to calculate style
        Typeface tFamily;

        switch (family)
        {
            case FAMILY_MONOSPACE:
                tFamily = Typeface.MONOSPACE;
                break;
            case FAMILY_SERIF:
                tFamily = Typeface.SERIF;
                break;
            case FAMILY_SANS_SERIF:
                tFamily = Typeface.SANS_SERIF;
                break;
            case FAMILY_DEFAULT:
                // The default family is treated as sans-serif, so it is also affected by the
                // theme-font override.
                tFamily = Typeface.SANS_SERIF;
                break;
            default:
                Logger.logError(TAG + "Unknown typeface family (will use default): " + family);
                tFamily = Typeface.DEFAULT;
                break;
        }

        int tStyle;
        switch (style) {
            case STYLE_NORMAL:
                tStyle = Typeface.NORMAL;
                break;
            case STYLE_BOLD:
                tStyle = Typeface.BOLD;
                break;
            case STYLE_ITALIC:
                tStyle = Typeface.ITALIC;
                break;
            case STYLE_BOLD_ITALIC:
                tStyle = Typeface.BOLD_ITALIC;
                break;
            case STYLE_HEAVY:
                // no heavy style in Typeface: use bold
                tStyle = Typeface.BOLD;
                break;
            default:
                Logger.logError(TAG + "Unknown typeface style (will use normal): " + style);
                // Resetting style makes the override switch below use the normal-font cache.
                style = STYLE_NORMAL;
                tStyle = Typeface.NORMAL;
                break;
        }

        Typeface result = null;
        if (tFamily == Typeface.SANS_SERIF && mOverrideThemeFont)
        {
            // override theme font: load standard Android SansSerif font file if theme font was requested
            // cache only Normal, Bold and Heavy styles
            switch (style) {
                case STYLE_NORMAL:
                    if (mCachedNormalFont == null) {
                        mCachedNormalFont = loadSystemTtf(NORMAL_SS_FONT_LIST);
                        if (mCachedNormalFont == null) {
                            // fallback: Droid Sans
                            mCachedNormalFont = Typeface.create("Droid Sans", tStyle);
                        }
                    }
                    result = mCachedNormalFont;
                    break;
                case STYLE_BOLD:
                    if (mCachedBoldFont == null) {
                        mCachedBoldFont = loadSystemTtf(BOLD_SS_FONT_LIST);
                        if (mCachedBoldFont == null) {
                            // fallback: Droid Sans Bold
                            mCachedBoldFont = Typeface.create("Droid Sans", tStyle);
                        }
                    }
                    result = mCachedBoldFont;
                    break;
                case STYLE_ITALIC:
                    Logger.logError(TAG + "will use uncached typeface");
                    result = Typeface.create("Droid Sans", tStyle); // fallback to uncached slow path
                    break;
                case STYLE_BOLD_ITALIC:
                    Logger.logError(TAG + "will use uncached typeface");
                    result = Typeface.create("Droid Sans", tStyle); // fallback to uncached slow path
                    break;
                case STYLE_HEAVY:
                    if (mCachedHeavyFont == null) {
                        mCachedHeavyFont = loadSystemTtf(HEAVY_SS_FONT_LIST);
                        if (mCachedHeavyFont == null) {
                            // fallback: Droid Sans Bold
                            mCachedHeavyFont = Typeface.create("Droid Sans", Typeface.BOLD);
                        }
                    }
                    result = mCachedHeavyFont;
                    break;
            }

            if (result == null) {
                Logger.logError(TAG + "Can't load font");
                result = Typeface.create(tFamily, tStyle); // fallback to uncached slow path
            }
        }
        else
        {
            // Calculate typeface and get it from system cache
            result = Typeface.create(tFamily, tStyle);
        }
        return result;
    }

    // Inner call for drawTextToImage
    private static TextImage drawTextToImageInt(String str, int family, int style,
                                                float paramFontSize, int paramMaxWidth, int paramMaxHeight,
                                                boolean enableShrink, boolean bDrawBitmap, int textColor,
                                                float strokeSize, int strokeColor, boolean enableGradient,
                                                int gradientColor, boolean fixWidth, boolean fixHeight,
                                                int clipMode, boolean needCursor, int nativeAlign, float line_spacing)
    {
        // Skip processing if it's empty string, but not cursor
        if (str.isEmpty() && !needCursor) {
            TextImage empty_result;
            // Trim maxDim on fixWidth
            int safeWidth; // fixed non-zero width
            int safeHeight; // fixed non-zero height
            if (!fixWidth || paramMaxWidth <= 0) {
                safeWidth = 0;
            } else {
                safeWidth = paramMaxWidth;
            }
            if (!fixHeight || paramMaxHeight <= 0) {
                safeHeight = 0;
            } else {
                safeHeight = paramMaxHeight;
            }

            // An image is allocated only when a fixed, positive size is asked for. The other side
            // becomes 1 px. For example, width 200 with no fixed height gives a 200x1 image of 800
            // zero bytes.
            if (safeWidth <= 0 && safeHeight <= 0) {
                // width and height 0: return empty buffer
                return new TextImage(0, 0, 0, 0); // size & offsets are zero; no data
            } else {
                // allocate raw buffer for actual size or minimal-size image
                if (safeWidth <= 0) {
                    safeWidth = 1;
                }
                if (safeHeight <= 0) {
                    // height <= 0 : minimal size
                    safeHeight = 1;
                }
                empty_result = new TextImage(safeWidth, safeHeight, 0, 0);
                ByteBuffer buffer = ByteBuffer.allocate(empty_result.width * empty_result.height * 4);
                empty_result.data = buffer.array();
                return empty_result;
            }
        }

        // Create effective values from parameters
        final int font_size = (int)paramFontSize > 0 ? (int)paramFontSize : 20;
        // A width of 0 or less means no limit and uses MAX_DIM.
        final int max_width = paramMaxWidth > 0 ? paramMaxWidth : MAX_DIM;

        // Create paint and set properties
        TextPaint tPaint = new TextPaint();

        // Configure default alignment
        Paint.Align align;
        switch (nativeAlign)
        {
            case NATIVE_ALIGN_LEFT:
                align = Paint.Align.LEFT;
                break;
            case NATIVE_ALIGN_RIGHT:
                align = Paint.Align.RIGHT;
                break;
            case NATIVE_ALIGN_CENTER:
                align = Paint.Align.CENTER;
                break;
            default:
                Logger.logError("[SystemDraw] Unknown align type " + nativeAlign);
                align = Paint.Align.LEFT;
        }
        tPaint.setTextAlign(align);

        tPaint.setTypeface(loadTypeface(family, style));
        tPaint.setAntiAlias(true);
        tPaint.setColor(textColor);
        tPaint.setTextSize(font_size);

        // Apply stroke only if its size is noticeable
        if (strokeSize > 0.1) {
            tPaint.setStrokeWidth(strokeSize);
            tPaint.setStrokeJoin(Paint.Join.ROUND);
            tPaint.setStyle(Paint.Style.STROKE);
            tPaint.setColor(strokeColor);
        }

        TextImage img_size;
        if (clipMode == CLIP_MULTILINE || clipMode == CLIP_MULTILINE_EDIT)
        {
            img_size = drawTextLinesToImage(str, tPaint, max_width, paramMaxHeight,
                    enableShrink, bDrawBitmap, textColor, enableGradient, gradientColor, fixWidth,
                    fixHeight, needCursor, clipMode == CLIP_MULTILINE_EDIT, line_spacing);
        }
        else
        {
            img_size = drawTextLineToImage(str, tPaint, max_width, paramMaxHeight,
                    enableShrink, bDrawBitmap, textColor, enableGradient, gradientColor, fixWidth,
                    fixHeight, clipMode, needCursor);
        }
        // Got result; return

        return img_size;
    }

    // Size of text image with one line
    private static TextImage getLineDims(String text, TextPaint tPaint, boolean drawCursor)
    {
        if (text.isEmpty())
        {
            // No text, nothing to process; immediately return
            return new TextImage(0, 0, 0, 0);
        }

        Rect rect = new Rect(); // text bounds
        tPaint.getTextBounds(text, 0, text.length(), rect);
        final float space_width = getSpaceWidth(tPaint);

        // Add leading and trailing spaces (getTextBounds doesn't see spaces)
        final int spaces = countSpaces(text);
        if (spaces > 0) {
            rect.right += spaces * space_width;
        }
        Paint.FontMetrics metrics = tPaint.getFontMetrics();

        // Fix font bounds similar to StaticLayout (if text bounds > font bounds)
        float ascent = getAdjustedAscent(metrics);
        float descent = getAdjustedDescent(metrics);
        if (tPaint.getStrokeWidth() > 0.1) {
            // Text has stroke
            final int stroke_width = (int)Math.ceil(tPaint.getStrokeWidth() / 2);
            // Bounds are grown only when getTextBounds left the stroke out for this typeface.
            // Otherwise the stroke would be counted twice.
            if (!strokeMeasuredWithTextBounds(tPaint.getTypeface())) {
                // Stroke drawn from center of line segment => add offset from left to right
                rect.left -= stroke_width;
                rect.right += stroke_width;
                rect.top -= stroke_width;
                rect.bottom += stroke_width;
            }
            // Stroke width adds half to ascent and half to descent
            descent += stroke_width;
            ascent -= stroke_width;
        }
        final float font_height = descent - ascent;

        final int l_width = rect.width(); // Cached width
        final int height = Math.max(rect.height(), (int)Math.ceil(font_height));

        // Use text bounds if text goes beyond font bounds
        int y_offset;
        // The font box is used unless the glyph bounds stick out of it. For example, with descent
        // 10, ascent -40 and height 50, y_offset is -(50 - 10) = -40, so the baseline is drawn at
        // y = 40.
        if (descent < rect.bottom || ascent > rect.top) {
            y_offset = rect.top;
        } else {
            y_offset = -(int)Math.ceil(height - descent);
        }

        // The cursor widens the image by one space so the cursor fits after the last glyph.
        return new TextImage(l_width + (int)(drawCursor ? space_width : 0), height, rect.left, y_offset);
    }

    // Get string that fit into given width
    private static String clipText(String text, TextPaint tPaint, int max_width, int clipMode, boolean hasCursor)
    {
        // Reserve space for cursor
        if (hasCursor) {
            max_width = (int)(max_width - getSpaceWidth(tPaint));
            if (max_width < 0) {
                Logger.logError("[SystemDraw] max_width < getSpaceWidth, set to 0");
                max_width = 0;
            }
        }

        switch (clipMode)
        {
            case CLIP_END:
                // offsetByCodePoints turns the code-point count into a char index, so a surrogate
                // pair is never split. For example, 2 code points over a letter plus a pair end at
                // char index 3.
                return text.substring(0, text.offsetByCodePoints(0, breakTextCp(tPaint, text,true, max_width)));
            case CLIP_END_ELL:
                return TextUtils.ellipsize(text, tPaint, max_width, TextUtils.TruncateAt.END).toString();
            case CLIP_START:
            {
                // The Paint.breakText method works incorrectly -- sometimes it returns results longer than maxWidth
                int length = text.codePointCount(0,text.length());
                int brk = breakTextCp(tPaint, text, false, max_width);
                String ellipsized = text.substring(text.offsetByCodePoints(0, length - brk));
                int width = getLineDims(ellipsized, tPaint, false).width;
                if (width <= max_width) {
                    // breakText cut too much: add symbols while they fit
                    while (length > brk && max_width > width) {
                        ++brk;
                        String expanded = text.substring(text.offsetByCodePoints(0, length - brk));
                        width = getLineDims(expanded, tPaint, false).width;
                        if (width > max_width) {
                            return ellipsized;
                        } else if (mDebug) {
                            Logger.logWarning("[SystemDraw] invalid result from paint.breakText, expanding string to <" + expanded + ">");
                        }
                        ellipsized = expanded;
                    }
                } else {
                    // Drops leading code points until the tail fits or is empty. An empty string
                    // always ends the loop.
                    do {
                        ellipsized = ellipsized.substring(Character.charCount(ellipsized.codePointAt(0)));
                        width = getLineDims(ellipsized, tPaint, false).width;
                        if (mDebug) {
                            Logger.logWarning("[SystemDraw] invalid result from paint.breakText, trimming string to <" + ellipsized + ">");
                        }
                    } while (!(ellipsized.length() <= 0 || width <= max_width));
                }
                return ellipsized;
            }
            case CLIP_START_ELL:
                return TextUtils.ellipsize(text, tPaint, max_width, TextUtils.TruncateAt.START).toString();
            case CLIP_NONE:
                // do nothing
                return text;
            default:
                // unknown clipping mode
                Logger.logError("[SystemDraw] Unknown mode for clipText(): " + clipMode);
                return TextUtils.ellipsize(text, tPaint, max_width, TextUtils.TruncateAt.END).toString();
        }
    }

    // Draw text into one line
    private static TextImage drawTextLineToImage(String text, TextPaint tPaint, int max_width,
                                                 int paramMaxHeight, boolean enableShrink, boolean bDrawBitmap,
                                                 int textColor,
                                                 boolean enableGradient, int gradientColor,
                                                 boolean fixWidth, boolean fixHeight, int clipMode,
                                                 boolean hasCursor)
    {
        // Right-to-left check
        final boolean rtl = isRtl(text);

        // Prepare align tag and clip the string
        Paint.Align align = tPaint.getTextAlign();
        // The image is only as wide as the text unless fixWidth is set, so centering is reduced to
        // a side chosen by direction. The cursor math uses this changed align.
        if (!fixWidth && align == Paint.Align.CENTER) {
            // Without fixed width, pick left/right align just by text direction
            align = rtl ? Paint.Align.RIGHT : Paint.Align.LEFT;

            if (mDebug && hasCursor) {
                Logger.logWarning("[SystemDraw] Cursor alignment changed to " + align);
            }
        }
        // Alignment is applied through xOffset, so the paint always draws from the left origin.
        tPaint.setTextAlign(Paint.Align.LEFT);

        String clipText = clipText(text, tPaint, max_width, clipMode, hasCursor);
        TextImage line_size = getLineDims(clipText, tPaint, hasCursor); // image size for current TextPaint

        if (enableShrink && line_size.height > paramMaxHeight && tPaint.getTextSize() > 4)
        {
            // Text without shrinking won't fit into image because height is bigger than given max
            final float original_size = tPaint.getTextSize();
            // Starts the search from a proportional estimate. For example, size 40 with line
            // height 50 and max height 30 gives 40*30/50 - 1 = 23, searched up to 39.
            float target_size = original_size * paramMaxHeight /
                    line_size.height - 1;
            float max_size = original_size - 1; // still too large

            // 4 is the smallest text size tried. The shrink is also skipped when the text is
            // already at size 4 or smaller.
            if (target_size < 4) {
                target_size = 4;
            }

            // Try real text size in range [original_size; target_size]
            // Up to 1 pixel error

            boolean shrunk = false;
            TextPaint alteredPaint = new TextPaint(tPaint);

            TextImage leftSize = line_size; // cached result for preferrable size
            String leftClip = clipText;
            float best_size = original_size;

            // Binary search over the text size. The 0.5 steps on both bounds make the loop end
            // once the range is 1 or less, with at most about 1 px of error.
            while (max_size - target_size > 1)
            {
                final float cur_size = (target_size + max_size)/2;
                alteredPaint.setTextSize(cur_size);
                clipText = clipText(text, alteredPaint, max_width, clipMode, hasCursor);
                line_size = getLineDims(clipText, alteredPaint, hasCursor);

                if (line_size.height > paramMaxHeight) {
                    // new size too big -- will test smaller
                    max_size = cur_size - 0.5f;
                } else {
                    // cur_size fits; will test bigger
                    target_size = cur_size + 0.5f;

                    // line_size fits into target dims
                    // use it as source
                    shrunk = true;
                    leftSize = line_size;
                    leftClip = clipText;
                    best_size = cur_size;
                    // tPaint now points to alteredPaint, which later iterations keep resizing. Its
                    // size is therefore reset to best_size after the loop, so drawing matches
                    // leftSize.
                    tPaint = alteredPaint; // Bitmap must use same size as last returned value
                }
            }

            if (!shrunk) {
                Logger.logWarning("[SystemDraw] Can't adjust text size for " + text + ": " + line_size.height + "/" + paramMaxHeight);
                // Nothing fit: the text is drawn with the last size tried, near the lower bound,
                // and line_size keeps the dims measured at that size.
                tPaint = alteredPaint;
            } else {
                // use the largest size that fits
                alteredPaint.setTextSize(best_size);
                line_size = leftSize;
                clipText = leftClip;
            }
        }

        // Calculate cursor position

        if (hasCursor) {
            final float space_width = getSpaceWidth(tPaint);
            if (rtl) {
                // Reserve cursor space before the text
                line_size.xOffset -= space_width;

                // Also reserve space for trailing spaces after the last rtl symbol
                int spaces_count = countRtlTrailingSpaces(clipText);
                if (spaces_count > 0) {
                    line_size.xOffset -= spaces_count * space_width;
                }
            }
            Paint.FontMetrics metrics = tPaint.getFontMetrics();

            line_size.updateCursorPos(align, space_width, line_size.width, fixWidth ? max_width : line_size.width,
                    (int)Math.ceil(getAdjustedDescent(metrics) - getAdjustedAscent(metrics)), rtl);
        }

        // Fit to allowed image bounds
        if (bDrawBitmap) {
            // The size checks run only when drawing, so measuring can still report a width above
            // max_width.
            if (line_size.width > MAX_DIM || line_size.height > MAX_DIM)
            {
                // image will be discarded or truncated, so we should log a warning
                Logger.logError("[SystemDraw] Size too large (will be discarded or truncated on drawing) <" + clipText + "> " +
                        "size=" + line_size.width + "x" + line_size.height + "; paramMaxSize=" + (max_width) + "x" + paramMaxHeight +
                        "; draw=" + bDrawBitmap);
            }

            if (line_size.width > max_width)
            {
                if (mDebug) {
                    Logger.logWarning("[SystemDraw] Result width too large, reduced: " + line_size.width + "->" + max_width);
                }

                line_size.width = max_width;
            }
        }

        // if align setting is not left, adjust offset
        // do it before filling output image or will need text re-positioning
        if (fixWidth) {
            switch (align) {
                case LEFT:
                    // do nothing, text occupy exactly x+w
                    break;
                case RIGHT:
                    // Shifts the origin so the text sits at the right or in the middle of the
                    // fixed width. For example, max_width 200 and text width 150 move it 50 px for
                    // RIGHT and 25 px for CENTER.
                    line_size.xOffset -= max_width - line_size.width;
                    break;
                case CENTER:
                    line_size.xOffset -= (max_width - line_size.width) / 2;
                    break;
            }
            line_size.width = max_width;
        }

        if (fixHeight) {
            line_size.height = paramMaxHeight;
        }

        if (hasCursor) {
            line_size.normalizeCursor();
        }

        if (mDebug) {
            // Log warning in more detailed format
            Logger.logDebug("[SystemDraw] <"+ text + "> -> <" + clipText + "> draw=" + bDrawBitmap +
                    " align=" + tPaint.getTextAlign() + " oalign=" + align +
                    " fw=" + fixWidth + " fh=" + fixHeight +
                    " multi=false clip=" + clipMode + " rtl=" + rtl +
                    " w=" + line_size.width + " h=" + line_size.height +
                    " sw=" + tPaint.getStrokeWidth() + " cur=" + hasCursor +
                    " cx=" + line_size.cursorX + " cy=" + line_size.cursorY +
                    " cw=" + getSpaceWidth(tPaint));
        }

        // Drawing at minus the offsets moves the glyph box to the bitmap's top-left corner. For
        // example, rect.left 2 and yOffset -40 draw at (-2, 40).
        final int paramX = -line_size.xOffset;
        final int paramY = -line_size.yOffset;

        if (bDrawBitmap && line_size.width > 0 && line_size.height > 0)
        {
            // Create bitmap with ARGB_8888 format
            Bitmap bitmap = Bitmap.createBitmap(line_size.width, line_size.height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            // Draw parameters on bitmap

            // For first, draw stroke only (if its width more than zero, check above)
            // пока надписи с обводкой
            // если есть необходимость рисовать не только обводку,
            // то выше идет рисование обводки, а ниже рисуем сам текст

            if (mDebug) {
                debugDraw(canvas, line_size, tPaint, hasCursor);
            }

            // The stroke is drawn first and the fill is drawn over it. The paint holds strokeColor
            // until this point, which is why textColor is passed in separately.
            if (tPaint.getStrokeWidth() > 0.1) {
                canvas.drawText(clipText, paramX, paramY, tPaint);
                tPaint.setColor(textColor);
                tPaint.setStyle(Paint.Style.FILL);
            }

            // The gradient is set after the stroke pass, so only the fill gets it. It runs from
            // the current paint color (textColor) at the top to gradientColor at the bottom.
            if (enableGradient) {
                applyGradient(tPaint, gradientColor, line_size.height);
            }

            canvas.drawText(clipText, paramX, paramY, tPaint);

            // Allocate and copy bitmap data to buffer
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            line_size.data = buffer.array();
        }

        return line_size;
    }

    private static TextImage drawTextLinesToImage(String text, TextPaint tPaint, int max_width,
                                                  int max_height, boolean shrink, boolean draw_line,
                                                  int linetextColor_normal,
                                                  boolean gradient, int linegradientColor, boolean fix_width,
                                                  boolean fix_height, boolean needs_cursor, boolean line_break,
                                                  float line_spacing)
    {
        StaticLayout sl;
        String full_text = text;
        TextPaint altered_paint = tPaint;

        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        boolean rtl = isRtl(full_text);
        switch (tPaint.getTextAlign()) {
            case LEFT:
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
            case RIGHT:
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case CENTER:
                align = Layout.Alignment.ALIGN_CENTER;
                break;
        }

        Paint.Align paint_align = tPaint.getTextAlign();
        tPaint.setTextAlign(Paint.Align.LEFT);

        sl = getLayoutForText(full_text, tPaint, align, max_width, line_break, line_spacing);
        float used_height = getLayoutHeight(sl, full_text);
        final float init_size = tPaint.getTextSize();

        // Shrink paint to fit given bounds
        if (shrink && used_height > max_height && init_size > 4)
        {
            altered_paint = new TextPaint(tPaint);

            // Same proportional start and 4 px floor as the one-line shrink. For example, size 30
            // with used height 120 and max height 60 gives 14, searched up to 29.
            float min_size = init_size * max_height / used_height - 1;
            float max_size = init_size - 1; // still too large

            if (min_size < 4) {
                min_size = 4;
            }

            StaticLayout result = null;
            float best_size = init_size;
            // Try real text size in range [original_size; target_size]
            // Up to 1 pixel error
            while (max_size - min_size > 1)
            {
                float clamp_size = (min_size + max_size)/2;
                altered_paint.setTextSize(clamp_size);
                sl = getLayoutForText(full_text, altered_paint, align, max_width, line_break, line_spacing);

                // The search tests the raw layout height, while the check after the loop uses
                // getLayoutHeight, which can be taller for the last line.
                if (sl.getHeight() > max_height) {
                    // new size too big -- will test smaller
                    max_size = clamp_size - 0.5f;
                } else {
                    // clamp_size fits; will test bigger
                    min_size = clamp_size + 0.5f;
                    result = sl;
                    best_size = clamp_size;

                    // altered_paint keeps changing in later iterations, so its size is set back to
                    // best_size after the loop, and sl comes from that size.
                    tPaint = altered_paint;
                }
            }

            if (result == null) {
                tPaint = altered_paint;
            } else {
                // use the largest size that fits
                altered_paint.setTextSize(best_size);
                sl = result;
            }
        }
        // Measured again because sl may now come from a shrunk size.
        used_height = getLayoutHeight(sl, full_text);

        if (shrink && used_height > max_height) {
            Logger.logWarning("[SystemDraw] Can't adjust text size for " + full_text + ": " + used_height + "/" + max_height);
        }

        // Calculate bounds for image data
        float img_width = 0;
        for (int i = sl.getLineCount() - 1; i >= 0; --i)
        {
            img_width = Math.max(img_width, getLineWidth(sl, i));
        }
        int img_height = (int)used_height;
        // Fills only width and height; offsets start at zero
        TextImage img_size = new TextImage(
                (int)Math.ceil(img_width),
                (int)Math.ceil(img_height),
                0, 0);

        int stroke_width = 0;
        if (tPaint.getStrokeWidth() > 0.1) {
            // stroke width plus 1 px
            stroke_width = (int)Math.ceil(tPaint.getStrokeWidth()) + 1;

            img_size.width += stroke_width;
            img_size.height += (int)Math.ceil(tPaint.getStrokeWidth());

            img_size.xOffset -= (int)Math.ceil(tPaint.getStrokeWidth()/2);
            img_size.yOffset -= (int)Math.ceil(tPaint.getStrokeWidth()/2);
        }
        // Calculate cursor position for last line
        if (needs_cursor) {
            int last_line = sl.getLineCount() - 1;
            float last_line_width = getLineWidth(sl, last_line);
            float space_width = getSpaceWidth(tPaint);
            // The cursor is placed after the last line only. This makes its width count the cursor
            // space, matching the one-line path.
            last_line_width += space_width; // cursor appear only on end of last line

            if (last_line_width > img_size.width)
            {
                // cursor makes image wider (same properties with one-line version)
                img_size.width = (int)Math.ceil(last_line_width);
            }

            img_size.updateCursorPos(paint_align, space_width, last_line_width,
                    fix_width ? max_width : img_size.width,
                    // calculate cursor y coord:
                    sl.getLineBottom(last_line) + (int)Math.ceil(stroke_width/2),
                    rtl);

            if (mEnableCursorRelayout) {
                // Check multi-line cursor beyond edge corner case
                if (!full_text.endsWith("\n")) {
                    boolean relayout = last_line_width > max_width - space_width &&
                            (!rtl && img_size.cursorX >= img_size.width - space_width ||
                            rtl && img_size.cursorX <= space_width);
                    if (relayout) {
                        Logger.logDebug("[SystemDraw] Cursor near eol, relayout with line break");
                        // replace a trailing space with the line break
                        if (full_text.length() > 1 && full_text.endsWith(" ")) {
                            full_text = full_text.substring(0, full_text.length() - 1);
                        }
                        full_text += "\n";
                        // The paint was switched to LEFT above. The recursive call reads the
                        // requested align back from it, so it must be restored first.
                        altered_paint.setTextAlign(paint_align);

                        return drawTextLinesToImage(full_text, altered_paint, max_width, max_height, shrink,
                                draw_line, linetextColor_normal, gradient, linegradientColor, fix_width,
                                fix_height, needs_cursor, line_break, line_spacing);
                    }
                }
            }
        }

        // Confirm alteration of image width

        if (draw_line)
        {
            if (img_size.width > MAX_DIM || img_size.height > MAX_DIM) {
                Logger.logError("[SystemDraw] Size too large (maybe be discarded or truncated on drawing) <" + full_text + "> " +
                        "size=" + img_size.width + "x" + img_size.height + "; paramMaxSize=" + max_width + "x" + max_height +
                        "; draw=" + draw_line);
            }

            if (img_size.width > max_width)
            {
                if (mDebug) {
                    Logger.logWarning("[SystemDraw] Result width too large, reduced: " + img_size.width + "->" + max_width);
                }
                img_size.width = max_width;
            }
        }

        if (fix_width) {
            img_size.width = max_width;
        }

        if (fix_height) {
            img_size.height = max_height;
        }

        if (needs_cursor) {
            img_size.normalizeCursor();
        }

        if (mDebug) {
            // Log size info to logger
            Logger.logDebug("[SystemDraw] <" + full_text + "> draw=" + draw_line +
                    " salign=" + align + " palign=" + tPaint.getTextAlign() +
                    " fw=" + fix_width+ " fh=" + fix_height +
                    " fsize=" + init_size + " sdown=" + (shrink ? tPaint.getTextSize() : "none") +
                    " multi=true rtl=" + rtl +
                    " w=" + img_size.width + " h=" + img_size.height +
                    " sw=" + tPaint.getStrokeWidth() +
                    " mw=" + max_width + " mh=" + max_height +
                    " cur=" + needs_cursor + " cx=" + img_size.cursorX + " cy=" + img_size.cursorY +
                    " cw=" + getSpaceWidth(tPaint) +
                    " l.spacing=" + line_spacing);
        }

        if (draw_line && img_size.width > 0 && img_size.height > 0)
        {
            Bitmap bitmap = Bitmap.createBitmap(img_size.width, img_size.height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);


            // The first paragraph decides the direction for all lines.
            boolean is_paragraph_rtl = sl.getLineCount() > 0 && sl.getParagraphDirection(0) == Layout.DIR_RIGHT_TO_LEFT;

            if (mDebug) {
                Logger.logDebug("[SystemDraw] sl.Paragraph.rtl=" + is_paragraph_rtl);
                debugDraw(canvas, img_size, tPaint, needs_cursor);
            }

            // Move text to compensate the bitmap size
            if (!fix_width) {
                switch (align) {
                    case ALIGN_CENTER:
                        img_size.xOffset += (int) Math.ceil((max_width - img_size.width) / 2);
                        break;
                    case ALIGN_NORMAL: // left alignment in ltr, right alignment in rtl
                        img_size.xOffset += is_paragraph_rtl ? max_width - img_size.width : 0;
                        break;
                    case ALIGN_OPPOSITE: // right alignment in ltr, left alignment in rtl
                        img_size.xOffset += is_paragraph_rtl ? 0 : max_width - img_size.width;
                        break;
                }
            }

            if (img_size.xOffset != 0 || img_size.yOffset != 0) {
                canvas.translate(-img_size.xOffset, -img_size.yOffset);
            }

            // As in the one-line path, the stroke is drawn first with the stroke paint. The layout
            // is then rebuilt with the fill paint for the second pass.
            if (tPaint.getStrokeWidth() > 0.1) {
                sl.draw(canvas);
                tPaint.setColor(linetextColor_normal);
                tPaint.setStyle(Paint.Style.FILL);

                // Draw main text over stroke
                sl = getLayoutForText(full_text, tPaint, align, max_width, line_break, line_spacing);
            }

            if (gradient) {
                applyGradient(tPaint, linegradientColor, img_size.height);
            }

            sl.draw(canvas);

            // Allocate and copy bitmap data to buffer
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            img_size.data = buffer.array();
        }

        return img_size;
    }

    private static StaticLayout getLayoutForText(String full_text, TextPaint tPaint,
                                                 Layout.Alignment align, int max_width, boolean line_break,
                                                 float line_spacing)
    {
        // Reserve room for the stroke
        if (tPaint.getStrokeWidth() > 0.1) {
            // The stroke width is taken off the wrap width. The float is truncated by the compound
            // assignment, so 200 - 2.5 gives 197.
            max_width -= tPaint.getStrokeWidth();
        }
        StaticLayout sl;

        CharSequence editedString = full_text;

        boolean useEmojiCompat = false;
        // Both flags are read together under the lock on TAG. If EmojiCompat processing throws,
        // the raw text is laid out instead.
        synchronized (TAG) {
            useEmojiCompat = mOverrideEmoji && mEmojiCompatLoaded;
        }
        if (useEmojiCompat) {
            try {
                editedString = EmojiCompat.get().process(full_text);
            } catch (Throwable exception) {
                Logger.logError(TAG + "Error while processing emoji: " + exception.toString());
            }
        }

        // Use line break setup if requested and available
        if (line_break && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(editedString, 0, full_text.length(), tPaint, max_width);
            builder.setAlignment(align)
                    .setBreakStrategy(android.text.Layout.BREAK_STRATEGY_HIGH_QUALITY)
                    .setHyphenationFrequency(android.text.Layout.HYPHENATION_FREQUENCY_FULL)
                    .setLineSpacing(0, line_spacing)
                    .setIncludePad(true);
            sl = builder.build();
        } else {
            sl = new StaticLayout(editedString, 0, full_text.length(), tPaint, max_width, align, line_spacing, 0, true);
        }
        return sl;
    }

    private static int getLayoutHeight(StaticLayout staticLayout, String actual_text)
    {
        // Extend the height if the last line's text bounds exceed its line height
        int height = staticLayout.getHeight();
        if (staticLayout.getLineCount() > 0) {
            int end_pos = staticLayout.getLineCount() - 1;
            Rect rect = new Rect();
            staticLayout.getPaint().getTextBounds(actual_text,
                    staticLayout.getLineStart(end_pos), staticLayout.getLineEnd(end_pos), rect);

            int last_height = staticLayout.getLineBottom(end_pos) - staticLayout.getLineTop(end_pos);
            if (rect.height() > last_height) {
                height += rect.height() - last_height;
            }
        }
        return height;
    }

    private static int countSpaces(String text)
    {
        int spaces = 0;

        if (text == null || text.isEmpty()) {
            return 0;
        }

        int codepoint_pos =0, length = text.length();

        // Count leading spaces
        while (codepoint_pos < length &&
                (Character.isSpaceChar(text.charAt(codepoint_pos)) || text.charAt(codepoint_pos) == NBSP))
        {
            ++codepoint_pos;
            ++spaces;
        }

        // Text consists of spaces only
        if (codepoint_pos == length) {
            return spaces;
        }

        // Count trailing spaces
        while (length > 0 && (Character.isSpaceChar(text.charAt(length - 1)) || text.charAt(length - 1) == NBSP))
        {
            ++spaces;
            --length;
        }

        return spaces;
    }

    // Vertical gradient from the paint color to the given color
    private static void applyGradient(TextPaint tPaint, int linegradientColor, int height)
    {
        tPaint.setShader(new LinearGradient(0, 0, 0, height, tPaint.getColor(),
                linegradientColor, Shader.TileMode.CLAMP));
    }

    // Check whether this string is right-to-left or left-to-right
    private static boolean isRtl(String text)
    {
        // The first strong character decides the direction. Empty text, or text with no strong
        // characters, counts as ltr.
        if (text == null || text.isEmpty()) {
            return false;
        }

        TextDirectionHeuristicCompat direction = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
        boolean rtl = direction.isRtl(text, 0, text.length());
        return rtl;
    }

    private static boolean isRtl(char chars[])
    {
        if (chars == null || chars.length == 0) {
            return false;
        }

        TextDirectionHeuristicCompat direction = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR;
        boolean rtl = direction.isRtl(chars, 0, chars.length);
        return rtl;
    }

    private static float getSpaceWidth(Paint paint)
    {
        // Half of the width of two spaces
        return paint.measureText("  ") / 2;
    }

    // Draw aux rectangles if mDebug flag is enabled
    private static void debugDraw(Canvas canvas, TextImage text_size, Paint tPaint, boolean draw_cursor)
    {
        // Red rectangle over the image area
        final int debug_color = Color.RED;

        Paint debugPaint = new Paint();
        debugPaint.setTextAlign(Paint.Align.LEFT);

        debugPaint.setAlpha(0x40);
        debugPaint.setColor(debug_color);

        canvas.drawRect(0, 0, text_size.width, text_size.height, debugPaint);

        // Blue rectangle at the cursor position
        if (draw_cursor)
        {
            Paint.FontMetrics metrics = tPaint.getFontMetrics();
            debugPaint.setColor(Color.BLUE);
            // The blue box spans one line height above cursorY and one space wide.
            canvas.drawRect(text_size.cursorX, text_size.cursorY + getAdjustedAscent(metrics)
                            - getAdjustedDescent(metrics),
                    text_size.cursorX + getSpaceWidth(tPaint),
                    text_size.cursorY,
                    debugPaint);
        }
    }

    private static int countRtlTrailingSpaces(String text)
    {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        int index = text.length() - 1;
        // Walks back over trailing spaces. It returns their count only when the last non-space
        // code point is rtl. index stays above 0, so the first char is never examined, and a
        // one-char text gives 0.
        while (index > 0) {
            // Get code point, then check if it's a space
            int codepoint = text.codePointBefore(index + 1);
            if (!Character.isSpaceChar(codepoint)) {
                boolean rtl = isRtl(Character.toChars(codepoint));
                if (rtl) {
                    // For example, an rtl letter followed by two spaces stops with index at the
                    // letter and returns 2.
                    return text.length() - 1 - index;
                } else {
                    return 0; // ltr
                }
            }
            index -= Character.charCount(codepoint);
        }
        return 0;
    }

    // Measure text that fits into maxWidth, in codepoints
    private static int breakTextCp(Paint paint, String chars, boolean forwards, float maxWidth)
    {
        if (chars == null || chars.isEmpty() || maxWidth < 0) {
            return 0;
        }
        // Check whether breakText counts an emoji as one unit
        int measureResult = paint.breakText("\ud83d\ude0d", true, 1024.0f, null);
        // A result of 1 for this two-char probe means breakText counts whole code points;
        // otherwise its result is in UTF-16 chars and is converted to code points below.
        final boolean canMeasureEmoji = (measureResult == 1);

        // The result is in code points when canMeasureEmoji is set, otherwise in chars. Either way
        // it is clamped to the text length, so callers can pass it to offsetByCodePoints.
        int unitsByGlyphs = paint.breakText(chars, forwards, maxWidth, null);
        if (canMeasureEmoji) {
            int numCodepoints = chars.codePointCount(0, chars.length());
            if (unitsByGlyphs > numCodepoints) {
                // Clamp result to numCodepoints
                return numCodepoints;
            } else {
                return unitsByGlyphs;
            }
        } else {
            // Result is number of char elements (UTF-16 chars)
            if (unitsByGlyphs > chars.length()) {
                unitsByGlyphs = chars.length();
            }
            if (forwards) {
                return chars.codePointCount(0, unitsByGlyphs);
            } else {
                // Backwards counts units from the end. For example, 3 trailing chars that hold one
                // surrogate pair plus one letter give 2 code points.
                return chars.codePointCount(chars.length() - unitsByGlyphs, chars.length());
            }
        }
    }

    public static void setDebug(boolean debug)
    {
        mDebug = debug;
    }
    public static void setOverrideThemeFont(boolean val)
    {
        mOverrideThemeFont = val;
        // Turning the override off drops the cached normal and bold fonts, so they are loaded
        // again the next time it is on.
        if (mOverrideThemeFont == false) {
            mCachedNormalFont = null;
            mCachedBoldFont = null;
            Logger.logDebug(TAG + "Font override disabled");
        } else {
            Logger.logDebug(TAG + "Font override enabled");
        }
    }
    public static void setCursorRelayout(boolean val)
    {
        mEnableCursorRelayout = val;
    }

    private static boolean strokeMeasuredWithTextBounds(Typeface typeface)
    {
        // The cache is keyed by hashCode, so typefaces with equal hashes share one entry.
        final int typeface_hash = typeface.hashCode();
        int index = mStrokeMeasureState.indexOfKey(typeface_hash);
        if (index >= 0) {
            return mStrokeMeasureState.get(typeface_hash);
        } else {
            // Limit the number of cached fonts
            if (mStrokeMeasureState.size() > 31) {
                mStrokeMeasureState.clear();
                Logger.logError(TAG + "Too many font states in cache, clearing");
            }
        }

        // Check whether text bounds include the stroke:
        // measure text with stroke and without it, and compare width, height, ascent and descent
        final String test_text = "test";
        TextPaint paint = new TextPaint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);

        paint.setTextSize(30);

        Rect before = new Rect();
        paint.getTextBounds(test_text, 0, test_text.length(), before);
        Paint.FontMetrics font_before = new Paint.FontMetrics();
        if (mDebug) {
            font_before.descent = paint.descent();
            font_before.ascent = paint.ascent();
        }

        final int stroke_width = 10;
        Rect after = new Rect();
        paint.setStrokeWidth(stroke_width);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.getTextBounds(test_text, 0, test_text.length(), after);
        Paint.FontMetrics font_after = new Paint.FontMetrics();
        if (mDebug) {
            font_after.descent = paint.descent();
            font_after.ascent = paint.ascent();
        }
        // Only the width comparison decides the result. The height and metric checks below are
        // only logged when mDebug is set.
        final boolean result = before.width() < after.width();
        if (mDebug) {
            boolean height_changed = before.height() < after.height();
            boolean ascent_changed = font_before.ascent > font_after.ascent;
            boolean descent_changed = font_before.descent < font_after.descent;

            Logger.logDebug(TAG + "StrokeMeasureState[" + typeface_hash + "] w:" + result +
                    ", h:" + height_changed + ", a:" + ascent_changed + ", d:" + descent_changed);
        }

        // Cache result for this font
        mStrokeMeasureState.put(typeface_hash, result);
        return result;
    }

    private static float getAdjustedDescent(Paint.FontMetrics metrics)
    {
        // Limit bottom to 10% over descent
        if (metrics.bottom > metrics.descent) {
            return metrics.bottom < metrics.descent * 1.1f ? metrics.bottom : metrics.descent * 1.1f;
        } else {
            return metrics.descent;
        }
    }

    private static float getAdjustedAscent(Paint.FontMetrics metrics)
    {
        // Ascent and top are negative, so the same 10% cap applies upward. For example, ascent -40
        // with top -48 gives -44.
        if (metrics.top < metrics.ascent) {
            return metrics.top > metrics.ascent * 1.1f ? metrics.top : metrics.ascent * 1.1f;
        } else {
            return metrics.ascent;
        }
    }

    // Width of the given layout line
    private static float getLineWidth(StaticLayout sl, int line)
    {
        float width = 0;
        // An out-of-range line logs an error and counts as 0 px wide.
        if (line < sl.getLineCount()) {
            width = sl.getLineMax(line);
        } else {
            Logger.logError("[SystemDraw] Invalid line number");
        }
        return width;
    }
}
