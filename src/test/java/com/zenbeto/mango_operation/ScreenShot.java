/*
 * Draws an activity's laid-out view tree, and any open dialog, into a PNG using the JVM's 2D
 * graphics rather than Android bitmaps. save sizes a white RGB image to the decor view, loads the
 * font and passes the tree to paint. paint recurses depth first and gives each view its own
 * translated, clipped copy of the Graphics2D, so positions add up from parent to child. A dialog
 * from AppHarness.dialog is then drawn centred over a translucent black layer. Only solid
 * background colours, image boxes, EditText underlines and text are drawn; any other background
 * leaves the parent's fill showing.
 */
package com.zenbeto.mango_operation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Saves a PNG picture of a screen. Robolectric's default (legacy) graphics draws nothing into
 * bitmaps, so the view tree is painted here with the JVM's 2D graphics: each visible view's
 * background colour, images as grey boxes, and texts in their colour and size (CJK glyphs from the
 * Droid Sans Fallback font that Robolectric's runtime carries).
 */
final class ScreenShot {
    private ScreenShot() {
    }

    /**
     * The activity must already be laid out. A decor view of size zero still yields a 1×1 image
     * because of Math.max.
     */
    static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        BufferedImage img = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        Font base;
        try (InputStream in = ScreenShot.class.getResourceAsStream("/fonts/DroidSansFallback.ttf")) {
            // createFont returns a 1-point font, so only its glyphs matter here; paint derives the
            // real size for each TextView.
            base = in == null ? new Font(Font.SANS_SERIF, Font.PLAIN, 12) : Font.createFont(Font.TRUETYPE_FONT, in);
        }
        paint(g, root, base);
        Dialog d = AppHarness.dialog();
        if (d != null && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            // Centres the dialog: a 400×300 dialog over a 480×800 screen gives x = 40 and y = 250.
            int x = (img.getWidth() - dv.getWidth()) / 2, y = (img.getHeight() - dv.getHeight()) / 2;
            // An alpha of 120 out of 255 dims the activity already painted behind the dialog.
            g.setColor(new Color(0, 0, 0, 120));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.translate(x, y);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, dv.getWidth(), dv.getHeight());
            paint(g, dv, base);
        }
        file.getParentFile().mkdirs();
        ImageIO.write(img, "png", file);
    }

    private static void paint(Graphics2D g, View v, Font base) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return;
        // Works on a copy, so the translate and clip belong only to this view and its children;
        // dispose at the end releases it.
        Graphics2D c = (Graphics2D) g.create();
        // Children's left and top are relative to this view's scrolled content, so the origin
        // moves back by the scroll. The clip therefore starts at the scroll offset, which puts it
        // on the view's own bounds. For example, left 10 and scrollX 4 give an origin of 6 and a
        // clip from 4, which is drawn at 10.
        c.translate(v.getLeft() - v.getScrollX(), v.getTop() - v.getScrollY());
        c.clipRect(v.getScrollX(), v.getScrollY(), v.getWidth(), v.getHeight());
        Integer bg = colorOf(v.getBackground());
        if (bg != null) {
            c.setColor(new Color(bg, true));
            c.fillRect(0, 0, v.getWidth(), v.getHeight());
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            Integer fg = colorOf(((ImageView) v).getDrawable());
            // A drawable with no single colour, such as a bitmap, becomes a grey box inside the
            // padding.
            c.setColor(fg != null ? new Color(fg, true) : new Color(0xB0B0B0));
            c.fillRect(v.getPaddingLeft(), v.getPaddingTop(), v.getWidth() - v.getPaddingLeft() - v.getPaddingRight(),
                    v.getHeight() - v.getPaddingTop() - v.getPaddingBottom());
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            CharSequence text = tv.getText();
            int color = tv.getCurrentTextColor();
            // Only an EditText falls back to its hint and hint colour when empty; an empty plain
            // TextView draws no text.
            if ((text == null || text.length() == 0) && v instanceof EditText && tv.getHint() != null) {
                text = tv.getHint();
                color = tv.getCurrentHintTextColor();
            }
            if (v instanceof EditText) {
                c.setColor(new Color(0x9E9E9E));
                c.drawLine(0, v.getHeight() - 2, v.getWidth(), v.getHeight() - 2);
            }
            if (text != null && text.length() > 0) {
                c.setFont(base.deriveFont(Math.max(8f, tv.getTextSize())));
                c.setColor(new Color(color, true));
                // There is no word wrapping: only a newline starts a new line, and anything too
                // long is cut off by the clip.
                String[] lines = text.toString().split("\n");
                int gravity = tv.getGravity(), lineHeight = c.getFontMetrics().getHeight();
                int innerW = v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
                int innerH = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
                int y = v.getPaddingTop() + c.getFontMetrics().getAscent();
                // For example, an inner height of 100 with two lines of height 20 moves y down by
                // 30. Bottom gravity is drawn as top.
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) y += Math.max(0, (innerH - lines.length * lineHeight) / 2);
                for (String line : lines) {
                    int x = v.getPaddingLeft();
                    // Right gravity is drawn as left, and text wider than the inner width starts
                    // at the left padding.
                    if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) x += Math.max(0, (innerW - c.getFontMetrics().stringWidth(line)) / 2);
                    c.drawString(line, x, y);
                    y += lineHeight;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // Passing c gives children this view's origin, and later children paint over earlier
            // ones.
            for (int i = 0; i < vg.getChildCount(); i++) paint(c, vg.getChildAt(i), base);
        }
        c.dispose();
    }

    private static Integer colorOf(Drawable d) {
        if (d instanceof ColorDrawable) return ((ColorDrawable) d).getColor();
        if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
            return ((GradientDrawable) d).getColor().getDefaultColor();
        }
        return null;
    }
}
