/*
 * Blurs a Bitmap with a stack blur of radius r and returns a blurred mutable copy that keeps each
 * pixel's original alpha. A horizontal pass slides a triangular weighted window along every row
 * and stores the blurred red, green and blue values in three separate arrays. A vertical pass then
 * slides the same window down every column of those arrays and writes the results into the pixel
 * array, which is copied back into the bitmap. Both passes share the 2r+1 entry ring buffer, the
 * division lookup table and the vma index cache.
 */
package com.torsazo.betterandroid.ui.extension.graphics.base;

import android.graphics.Bitmap;

import java.util.Objects;

public final class BitmapBlurFactory {

    // This algorithm is based on the Stack Blur.
    public static Bitmap process(Bitmap bitmap, int r) {
        // The copy is made before the radius check, and requireNonNull throws if the bitmap
        // reports no config.
        Bitmap bmp = bitmap.copy(Objects.requireNonNull(bitmap.getConfig()), true);
        // With a radius below 1, the input bitmap itself is returned and the copy is left unused.
        if (r < 1) return bitmap;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int wh = w * h;
        int[] px = new int[wh];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        int w1 = w - 1;
        int h1 = h - 1;
        int ds = r + r + 1;
        int[] reds = new int[wh];
        int[] greens = new int[wh];
        int[] blues = new int[wh];
        int[] vma = new int[Math.max(w, h)];
        // bs works out to r + 1, and bs2 equals the total of the triangular weights; for r = 2 the
        // weights 1,2,3,2,1 sum to 9 = 3 squared.
        int bs = r + r + 2 >> 1;
        int bs2 = bs * bs;
        int d2 = bs2 << 8;
        // Lookup table for dividing the weighted sums
        int[] divide = new int[d2];
        // Precomputes integer averages, so for r = 2 the largest sum 255 * 9 = 2295 maps to 255;
        // the table grows as (r+1)^2 * 256, for example 173056 entries at r = 25.
        for (int a = 0; a < d2; a++) divide[a] = a / bs2;
        int[][] stack = new int[ds][3];
        int a = r + 1;
        int yi = 0;
        int yw = 0;
        // Horizontal pass
        for (int y = 0; y < h; y++) {
            int rs = 0, gs = 0, bls = 0;
            int ros = 0, gos = 0, bos = 0;
            int ris = 0, gis = 0, bis = 0;
            // Primes the window around the first pixel, clamping indices left of the row to its
            // first pixel and right of it to its last.
            for (int ri = -r; ri <= r; ri++) {
                int p = px[yi + Math.min(w1, Math.max(ri, 0))];
                int[] sir = stack[ri + r];
                sir[0] = (p & 16711680) >> 16;
                sir[1] = (p & 65280) >> 8;
                sir[2] = p & 255;
                int rbs = a - Math.abs(ri);
                rs += sir[0] * rbs;
                gs += sir[1] * rbs;
                bls += sir[2] * rbs;
                // Pixels right of the centre go into the incoming sums, and the centre and
                // everything left of it go into the outgoing sums.
                if (ri > 0) {
                    ris += sir[0];
                    gis += sir[1];
                    bis += sir[2];
                } else {
                    ros += sir[0];
                    gos += sir[1];
                    bos += sir[2];
                }
            }
            int sp = r;
            for (int x = 0; x < w; x++) {
                // Stores the average for the current window before it slides, so position x gets
                // the window centred on x.
                reds[yi] = divide[rs];
                greens[yi] = divide[gs];
                blues[yi] = divide[bls];
                // Subtracting the outgoing sums lowers every left-side weight by one, which is how
                // the triangle shifts right.
                rs -= ros;
                gs -= gos;
                bls -= bos;
                // The slot r steps behind the centre holds the leftmost pixel; it is removed and
                // then reused for the pixel entering on the right.
                int[] sir = stack[(sp - r + ds) % ds];
                ros -= sir[0];
                gos -= sir[1];
                bos -= sir[2];
                // The entering column, clamped to the last column, is the same for every row, so
                // it is computed during row 0 only.
                if (y == 0) vma[x] = Math.min(x + r + 1, w1);
                int p = px[yw + vma[x]];
                sir[0] = (p & 16711680) >> 16;
                sir[1] = (p & 65280) >> 8;
                sir[2] = p & 255;
                ris += sir[0];
                gis += sir[1];
                bis += sir[2];
                rs += ris;
                gs += gis;
                bls += bis;
                // Once the centre advances, its new pixel moves from the incoming sums to the
                // outgoing sums.
                sp = (sp + 1) % ds;
                sir = stack[sp % ds];
                ros += sir[0];
                gos += sir[1];
                bos += sir[2];
                ris -= sir[0];
                gis -= sir[1];
                bis -= sir[2];
                yi++;
            }
            yw += w;
        }
        // Vertical pass
        for (int x = 0; x < w; x++) {
            int rs = 0, gs = 0, bls = 0;
            int ros = 0, gos = 0, bos = 0;
            int ris = 0, gis = 0, bis = 0;
            // Starts r rows above the column; Math.max clamps negative offsets to row 0.
            int yp = -r * w;
            for (int ri = -r; ri <= r; ri++) {
                yi = Math.max(0, yp) + x;
                int[] sir = stack[ri + r];
                sir[0] = reds[yi];
                sir[1] = greens[yi];
                sir[2] = blues[yi];
                int rbs = a - Math.abs(ri);
                rs += reds[yi] * rbs;
                gs += greens[yi] * rbs;
                bls += blues[yi] * rbs;
                if (ri > 0) {
                    ris += sir[0];
                    gis += sir[1];
                    bis += sir[2];
                } else {
                    ros += sir[0];
                    gos += sir[1];
                    bos += sir[2];
                }
                // Stops advancing at the last row, so when h = 3 and r = 5 the bottom window
                // entries all repeat row 2.
                if (ri < h1) yp += w;
            }
            yi = x;
            int sp = r;
            for (int y = 0; y < h; y++) {
                // Keep the original alpha channel
                px[yi] = (px[yi] & 0xff000000) | (divide[rs] << 16) | (divide[gs] << 8) | divide[bls];
                rs -= ros;
                gs -= gos;
                bls -= bos;
                int[] sir = stack[(sp - r + ds) % ds];
                ros -= sir[0];
                gos -= sir[1];
                bos -= sir[2];
                // Holds the row offset of the entering pixel, clamped to the last row, and is
                // filled during column 0 then reused for later columns.
                if (x == 0) vma[y] = Math.min(y + a, h1) * w;
                int p = x + vma[y];
                sir[0] = reds[p];
                sir[1] = greens[p];
                sir[2] = blues[p];
                ris += sir[0];
                gis += sir[1];
                bis += sir[2];
                rs += ris;
                gs += gis;
                bls += bis;
                sp = (sp + 1) % ds;
                sir = stack[sp];
                ros += sir[0];
                gos += sir[1];
                bos += sir[2];
                ris -= sir[0];
                gis -= sir[1];
                bis -= sir[2];
                yi += w;
            }
        }
        // Writes the blurred pixels into the mutable copy, leaving the caller's bitmap untouched.
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return bmp;
    }
}
