package ir.torravel.prestashop.Classes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import java.util.Arrays;

import ir.torravel.prestashop.CoreClasses.ToolsCore;
import ir.torravel.prestashop.G;

/**
 * Backgrounds of the custom-app look, built in code from configuration colours: rounded fills,
 * footer pills and soft shadows made of stacked translucent layers (no blur, no extra view).
 */
public class DrawableFactory {
    /**
     * Side codes of createBorderedBackground / createIconBackground, as the callers number them.
     */
    private static final int TOP = 1, RIGHT = 2, LEFT = 3, BOTTOM = 4;

    public static GradientDrawable createRoundedRect(int color, int radiusPx) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(radiusPx);
        return drawable;
    }

    /**
     * Puts {@code size} layers of shadowColor behind base, each carrying an equal share of the
     * colour's alpha, so they add up to the full colour in the middle and fade towards the edge.
     * The shadow is base's outline moved by positionX/positionY, spread by width on every side and
     * by depth more at the bottom (all dp); base is inset just enough to leave that room. A
     * transparent shadowColor gives base itself.
     */
    public static Drawable createShadowDrawable(Drawable base, int shadowColor, int size, int cornerRadiusPx, int width, int positionX, int positionY, int depth, boolean drawBase) {
        float[] radii = new float[8];
        Arrays.fill(radii, Math.max(0, cornerRadiusPx));
        return createShadowDrawable(base, shadowColor, size, radii, width, positionX, positionY, depth, drawBase);
    }

    private static Drawable createShadowDrawable(Drawable base, int shadowColor, int size, float[] radii, int width, int positionX, int positionY, int depth, boolean drawBase) {
        if (Color.alpha(shadowColor) == 0 || size <= 0)
            return base;
        int spread = ToolsCore.dpToPx(width);
        int x = ToolsCore.dpToPx(positionX);
        int y = ToolsCore.dpToPx(positionY);
        int extra = ToolsCore.dpToPx(depth);
        int baseLeft = Math.max(0, spread - x);
        int baseTop = Math.max(0, spread - y);
        int baseRight = Math.max(0, spread + x);
        int baseBottom = Math.max(0, spread + y + extra);
        int layerColor = (shadowColor & 0x00FFFFFF) | (Math.max(1, Color.alpha(shadowColor) / size) << 24);

        Drawable[] layers = new Drawable[drawBase ? size + 1 : size];
        for (int i = 0; i < size; i++) {
            // Layer 0 is the widest; each next one is a step closer to base's own outline.
            int grow = spread * (size - i) / size;
            float[] layerRadii = radii.clone();
            for (int k = 0; k < layerRadii.length; k++)
                if (layerRadii[k] > 0)
                    layerRadii[k] += grow;
            GradientDrawable layer = new GradientDrawable();
            layer.setColor(layerColor);
            layer.setCornerRadii(layerRadii);
            layers[i] = layer;
        }
        if (drawBase)
            layers[size] = base;
        LayerDrawable drawable = new LayerDrawable(layers);
        for (int i = 0; i < size; i++) {
            int grow = spread * (size - i) / size;
            drawable.setLayerInset(i, baseLeft + x - grow, baseTop + y - grow, baseRight - x - grow, baseBottom - y - extra - grow);
        }
        if (drawBase)
            drawable.setLayerInset(size, baseLeft, baseTop, baseRight, baseBottom);
        return drawable;
    }

    /**
     * Footer pill: the selected one is the footer_bg1_selected to footer_bg2_selected gradient,
     * the others plain footer_bg. Callers set the corner radii.
     */
    public static GradientDrawable createButtonGradient(boolean selected, GradientDrawable.Orientation orientation) {
        int[] colors;
        if (selected)
            colors = new int[]{ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg1_selected), ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg2_selected)};
        else {
            int color = ToolsCore.fromHtml(G.getConfiguration().custom_colors.footer_bg);
            colors = new int[]{color, color};
        }
        GradientDrawable drawable = new GradientDrawable(orientation, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        return drawable;
    }

    /**
     * Fill of an account-option row: fully rounded ends for a row of that height.
     */
    public static GradientDrawable createGradient(int color, int height) {
        return createRoundedRect(color, height / 2);
    }

    /**
     * Rounds fill by height / 2 on the named sides only (both corners of each side; other corners
     * stay square) and rings it with a soft border of borderColor made of {@code size} layers.
     */
    public static Drawable createBorderedBackground(GradientDrawable fill, int borderColor, int size, int height, int side1, int side2) {
        return createSidedBackground(fill, borderColor, size, height, side1, side2);
    }

    /**
     * The same for the icon cap of the row, with up to four named sides.
     */
    public static Drawable createIconBackground(GradientDrawable fill, int borderColor, int size, int height, int s1, int s2, int s3, int s4) {
        return createSidedBackground(fill, borderColor, size, height, s1, s2, s3, s4);
    }

    private static Drawable createSidedBackground(GradientDrawable fill, int borderColor, int size, int height, int... sides) {
        float r = height / 2f;
        boolean top = false, right = false, left = false, bottom = false;
        for (int side : sides) {
            top |= side == TOP;
            right |= side == RIGHT;
            left |= side == LEFT;
            bottom |= side == BOTTOM;
        }
        float topLeft = top || left ? r : 0;
        float topRight = top || right ? r : 0;
        float bottomRight = bottom || right ? r : 0;
        float bottomLeft = bottom || left ? r : 0;
        float[] radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        fill.setCornerRadii(radii);
        return createShadowDrawable(fill, borderColor, size, radii, 1, 0, 0, 0, true);
    }
}
