/*
 * Fills areas with one solid colour by blitting a shared int buffer through Graphics.drawRGB. The
 * buffer covers a quarter of the screen and is sized once from GameScreen2's dimensions.
 * GameScreen2.pixelBufferColor remembers which colour the buffer holds, so drawPixels refills it
 * only when the colour changes. Areas that do not fit in one pass are drawn as four strips plus a
 * remainder, each reading the same leading part of the buffer. Every draw starts at x 0 and passes
 * processAlpha true, so the colour's alpha byte is applied.
 */
package com.cylazo.lsyx.game;

import javax.microedition.lcdui.Graphics;

public final class PixelBuffer {
    /**
     * Read once at class initialisation; later changes to GameScreen2.screenWidth or screenHeight
     * do not resize the buffer.
     */
    public static int bufferWidth = GameScreen2.screenWidth;
    public static int bufferHeight = GameScreen2.screenHeight;
    /**
     * Holds bufferWidth times a quarter of bufferHeight, rounded down; for a 480 by 800 screen
     * that is 480 × 200 = 96000 entries.
     */
    public static int[] pixels = new int[(PixelBuffer.bufferWidth * (PixelBuffer.bufferHeight >> 2))];

    // Writes 100 consecutive entries starting at i.
    private static void fillSpan(int i, int color) {
        // Callers must keep i + 99 below pixels.length; drawPixels calls it only at offsets whose
        // whole span ends at or before total.
        PixelBuffer.pixels[i] = color;
        int i2 = i + 1;
        PixelBuffer.pixels[i2] = color;
        int i3 = i2 + 1;
        PixelBuffer.pixels[i3] = color;
        int i4 = i3 + 1;
        PixelBuffer.pixels[i4] = color;
        int i5 = i4 + 1;
        PixelBuffer.pixels[i5] = color;
        int i6 = i5 + 1;
        PixelBuffer.pixels[i6] = color;
        int i7 = i6 + 1;
        PixelBuffer.pixels[i7] = color;
        int i8 = i7 + 1;
        PixelBuffer.pixels[i8] = color;
        int i9 = i8 + 1;
        PixelBuffer.pixels[i9] = color;
        int i10 = i9 + 1;
        PixelBuffer.pixels[i10] = color;
        int i11 = i10 + 1;
        PixelBuffer.pixels[i11] = color;
        int i12 = i11 + 1;
        PixelBuffer.pixels[i12] = color;
        int i13 = i12 + 1;
        PixelBuffer.pixels[i13] = color;
        int i14 = i13 + 1;
        PixelBuffer.pixels[i14] = color;
        int i15 = i14 + 1;
        PixelBuffer.pixels[i15] = color;
        int i16 = i15 + 1;
        PixelBuffer.pixels[i16] = color;
        int i17 = i16 + 1;
        PixelBuffer.pixels[i17] = color;
        int i18 = i17 + 1;
        PixelBuffer.pixels[i18] = color;
        int i19 = i18 + 1;
        PixelBuffer.pixels[i19] = color;
        int i20 = i19 + 1;
        PixelBuffer.pixels[i20] = color;
        int i21 = i20 + 1;
        PixelBuffer.pixels[i21] = color;
        int i22 = i21 + 1;
        PixelBuffer.pixels[i22] = color;
        int i23 = i22 + 1;
        PixelBuffer.pixels[i23] = color;
        int i24 = i23 + 1;
        PixelBuffer.pixels[i24] = color;
        int i25 = i24 + 1;
        PixelBuffer.pixels[i25] = color;
        int i26 = i25 + 1;
        PixelBuffer.pixels[i26] = color;
        int i27 = i26 + 1;
        PixelBuffer.pixels[i27] = color;
        int i28 = i27 + 1;
        PixelBuffer.pixels[i28] = color;
        int i29 = i28 + 1;
        PixelBuffer.pixels[i29] = color;
        int i30 = i29 + 1;
        PixelBuffer.pixels[i30] = color;
        int i31 = i30 + 1;
        PixelBuffer.pixels[i31] = color;
        int i32 = i31 + 1;
        PixelBuffer.pixels[i32] = color;
        int i33 = i32 + 1;
        PixelBuffer.pixels[i33] = color;
        int i34 = i33 + 1;
        PixelBuffer.pixels[i34] = color;
        int i35 = i34 + 1;
        PixelBuffer.pixels[i35] = color;
        int i36 = i35 + 1;
        PixelBuffer.pixels[i36] = color;
        int i37 = i36 + 1;
        PixelBuffer.pixels[i37] = color;
        int i38 = i37 + 1;
        PixelBuffer.pixels[i38] = color;
        int i39 = i38 + 1;
        PixelBuffer.pixels[i39] = color;
        int i40 = i39 + 1;
        PixelBuffer.pixels[i40] = color;
        int i41 = i40 + 1;
        PixelBuffer.pixels[i41] = color;
        int i42 = i41 + 1;
        PixelBuffer.pixels[i42] = color;
        int i43 = i42 + 1;
        PixelBuffer.pixels[i43] = color;
        int i44 = i43 + 1;
        PixelBuffer.pixels[i44] = color;
        int i45 = i44 + 1;
        PixelBuffer.pixels[i45] = color;
        int i46 = i45 + 1;
        PixelBuffer.pixels[i46] = color;
        int i47 = i46 + 1;
        PixelBuffer.pixels[i47] = color;
        int i48 = i47 + 1;
        PixelBuffer.pixels[i48] = color;
        int i49 = i48 + 1;
        PixelBuffer.pixels[i49] = color;
        int i50 = i49 + 1;
        PixelBuffer.pixels[i50] = color;
        int i51 = i50 + 1;
        PixelBuffer.pixels[i51] = color;
        int i52 = i51 + 1;
        PixelBuffer.pixels[i52] = color;
        int i53 = i52 + 1;
        PixelBuffer.pixels[i53] = color;
        int i54 = i53 + 1;
        PixelBuffer.pixels[i54] = color;
        int i55 = i54 + 1;
        PixelBuffer.pixels[i55] = color;
        int i56 = i55 + 1;
        PixelBuffer.pixels[i56] = color;
        int i57 = i56 + 1;
        PixelBuffer.pixels[i57] = color;
        int i58 = i57 + 1;
        PixelBuffer.pixels[i58] = color;
        int i59 = i58 + 1;
        PixelBuffer.pixels[i59] = color;
        int i60 = i59 + 1;
        PixelBuffer.pixels[i60] = color;
        int i61 = i60 + 1;
        PixelBuffer.pixels[i61] = color;
        int i62 = i61 + 1;
        PixelBuffer.pixels[i62] = color;
        int i63 = i62 + 1;
        PixelBuffer.pixels[i63] = color;
        int i64 = i63 + 1;
        PixelBuffer.pixels[i64] = color;
        int i65 = i64 + 1;
        PixelBuffer.pixels[i65] = color;
        int i66 = i65 + 1;
        PixelBuffer.pixels[i66] = color;
        int i67 = i66 + 1;
        PixelBuffer.pixels[i67] = color;
        int i68 = i67 + 1;
        PixelBuffer.pixels[i68] = color;
        int i69 = i68 + 1;
        PixelBuffer.pixels[i69] = color;
        int i70 = i69 + 1;
        PixelBuffer.pixels[i70] = color;
        int i71 = i70 + 1;
        PixelBuffer.pixels[i71] = color;
        int i72 = i71 + 1;
        PixelBuffer.pixels[i72] = color;
        int i73 = i72 + 1;
        PixelBuffer.pixels[i73] = color;
        int i74 = i73 + 1;
        PixelBuffer.pixels[i74] = color;
        int i75 = i74 + 1;
        PixelBuffer.pixels[i75] = color;
        int i76 = i75 + 1;
        PixelBuffer.pixels[i76] = color;
        int i77 = i76 + 1;
        PixelBuffer.pixels[i77] = color;
        int i78 = i77 + 1;
        PixelBuffer.pixels[i78] = color;
        int i79 = i78 + 1;
        PixelBuffer.pixels[i79] = color;
        int i80 = i79 + 1;
        PixelBuffer.pixels[i80] = color;
        int i81 = i80 + 1;
        PixelBuffer.pixels[i81] = color;
        int i82 = i81 + 1;
        PixelBuffer.pixels[i82] = color;
        int i83 = i82 + 1;
        PixelBuffer.pixels[i83] = color;
        int i84 = i83 + 1;
        PixelBuffer.pixels[i84] = color;
        int i85 = i84 + 1;
        PixelBuffer.pixels[i85] = color;
        int i86 = i85 + 1;
        PixelBuffer.pixels[i86] = color;
        int i87 = i86 + 1;
        PixelBuffer.pixels[i87] = color;
        int i88 = i87 + 1;
        PixelBuffer.pixels[i88] = color;
        int i89 = i88 + 1;
        PixelBuffer.pixels[i89] = color;
        int i90 = i89 + 1;
        PixelBuffer.pixels[i90] = color;
        int i91 = i90 + 1;
        PixelBuffer.pixels[i91] = color;
        int i92 = i91 + 1;
        PixelBuffer.pixels[i92] = color;
        int i93 = i92 + 1;
        PixelBuffer.pixels[i93] = color;
        int i94 = i93 + 1;
        PixelBuffer.pixels[i94] = color;
        int i95 = i94 + 1;
        PixelBuffer.pixels[i95] = color;
        int i96 = i95 + 1;
        PixelBuffer.pixels[i96] = color;
        int i97 = i96 + 1;
        PixelBuffer.pixels[i97] = color;
        int i98 = i97 + 1;
        PixelBuffer.pixels[i98] = color;
        int i99 = i98 + 1;
        PixelBuffer.pixels[i99] = color;
        PixelBuffer.pixels[i99 + 1] = color;
    }

    /**
     * Covers width by height pixels from (0, 0) with color, given as ARGB. The buffer is read with
     * a scanline length of width, so each drawRGB call needs width × rows entries to be present in
     * pixels.
     */
    public static void drawPixels(Graphics g, int color, int width, int height) {
        int quarterHeight = PixelBuffer.bufferHeight >> 2;
        // True when a full-width area is taller than a buffer quarter, or when the area holds more
        // pixels than the buffer; with a 96000-entry buffer of width 480, a 480 × 300 area is
        // split, while 100 × 900 (90000 pixels) is drawn at once.
        boolean flag = (height > quarterHeight && width == PixelBuffer.bufferWidth) || width * height > PixelBuffer.pixels.length;
        // The buffer is only refilled when the colour changes.
        if (GameScreen2.pixelBufferColor != color) {
            // Equals pixels.length while bufferWidth and bufferHeight keep their class-load
            // values.
            int total = PixelBuffer.bufferWidth * quarterHeight;
            // The fill runs in blocks of 1000, then 100, then 10, then single entries; for total
            // 12345 those stages end at 12000, 12300, 12340 and 12345.
            int thousandsEnd = total / 1000 * 1000;
            int last;
            // Each pass writes ten 100-entry spans; pos moves 100 inside the body and last + 100
            // in the update, so a pass advances 1000 in all.
            for (int pos = 0; pos < thousandsEnd; pos = last + 100) {
                fillSpan(pos, color);
                pos += 100;
                fillSpan(pos, color);
                int i5 = pos + 100;
                fillSpan(i5, color);
                int i6 = i5 + 100;
                fillSpan(i6, color);
                int i7 = i6 + 100;
                fillSpan(i7, color);
                int i8 = i7 + 100;
                fillSpan(i8, color);
                int i9 = i8 + 100;
                fillSpan(i9, color);
                int i10 = i9 + 100;
                fillSpan(i10, color);
                int i11 = i10 + 100;
                fillSpan(i11, color);
                last = i11 + 100;
                fillSpan(last, color);
            }
            int hundredsEnd = (total - thousandsEnd) / 100 * 100 + thousandsEnd;
            // thousandsEnd is reused as the cursor, starting where the 1000-entry blocks stopped.
            for (; thousandsEnd < hundredsEnd; thousandsEnd += 100) {
                fillSpan(thousandsEnd, color);
            }
            int tensEnd = (total - hundredsEnd) / 10 * 10 + hundredsEnd;
            // Ten single writes per pass; hundredsEnd is reused as the cursor.
            for (; hundredsEnd < tensEnd; hundredsEnd += 10) {
                PixelBuffer.pixels[hundredsEnd] = color;
                int i17 = hundredsEnd + 1;
                PixelBuffer.pixels[i17] = color;
                int i18 = i17 + 1;
                PixelBuffer.pixels[i18] = color;
                int i19 = i18 + 1;
                PixelBuffer.pixels[i19] = color;
                int i20 = i19 + 1;
                PixelBuffer.pixels[i20] = color;
                int i21 = i20 + 1;
                PixelBuffer.pixels[i21] = color;
                int i22 = i21 + 1;
                PixelBuffer.pixels[i22] = color;
                int i23 = i22 + 1;
                PixelBuffer.pixels[i23] = color;
                int i24 = i23 + 1;
                PixelBuffer.pixels[i24] = color;
                PixelBuffer.pixels[i24 + 1] = color;
            }
            // Finishes the last total % 10 entries one at a time.
            for (; tensEnd < total; tensEnd++) {
                PixelBuffer.pixels[tensEnd] = color;
            }
            // Stored only after the whole array is written, so the colour check above matches only
            // once the buffer really holds this colour.
            GameScreen2.pixelBufferColor = color;
        }
        // Areas larger than the buffer are drawn in four horizontal strips.
        if (flag) {
            // Each strip is height >> 2 rows drawn at y = strip × (height >> 2); for 480 × 300
            // that gives 75-row strips at 0, 75, 150 and 225, each reading 36000 entries.
            for (int strip = 0; strip < 4; strip++) {
                // Every strip reads the same leading rows of pixels, which works only because the
                // buffer holds a single colour.
                g.drawRGB(PixelBuffer.pixels, 0, width, 0, (height >> 2) * strip + 0, width, height >> 2, true);
            }
            // The last height % 4 rows; for example, 802 gives four 200-row strips and 2 rows.
            g.drawRGB(PixelBuffer.pixels, 0, width, 0, (height >> 2) * 4, width, height & 3, true);
            // Returning here keeps the single full draw below from running as well.
            return;
        }
        // Reached only when width × height fits in the buffer, so one drawRGB reads the leading
        // width × height entries.
        g.drawRGB(PixelBuffer.pixels, 0, width, 0, 0, width, height, true);
    }
}
