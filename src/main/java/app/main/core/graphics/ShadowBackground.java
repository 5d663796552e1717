/*
 * The Builder collects alpha, size, corner radius and fill colour. Each applyTo call builds a
 * fresh LayerDrawable and sets both the view's background and its padding.
 */
package app.main.core.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * 圆角阴影背景：半透明黑色的阴影层之上是内缩 shadowSize 的填充层
 */
public final class ShadowBackground {

    public static final class Builder {
        private int shadowAlpha;
        private int shadowSize;
        private int cornerRadius;
        private int fillColor = Color.WHITE;

        public Builder(Context context) {
        }

        public Builder setShadowAlpha(int alpha) {
            shadowAlpha = alpha;
            return this;
        }

        public Builder setShadowSize(int size) {
            shadowSize = size;
            return this;
        }

        public Builder setCornerRadius(int radius) {
            cornerRadius = radius;
            return this;
        }

        public Builder setFillColor(int color) {
            fillColor = color;
            return this;
        }

        public void applyTo(View view) {
            GradientDrawable shadow = new GradientDrawable();
            // Alpha runs from 0 to 255; the default of 0 gives an invisible shadow.
            shadow.setColor(Color.argb(shadowAlpha, 0, 0, 0));
            // Adding shadowSize keeps the outer curve concentric with the fill: radius 8 and size
            // 10 give an 18 px shadow corner around an 8 px fill corner inset 10 px.
            shadow.setCornerRadius(cornerRadius + shadowSize);
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(fillColor);
            fill.setCornerRadius(cornerRadius);
            LayerDrawable background = new LayerDrawable(new GradientDrawable[]{shadow, fill});
            background.setLayerInset(1, shadowSize, shadowSize, shadowSize, shadowSize);
            view.setBackground(background);
            // Replaces any padding the view had, so children sit on the fill instead of over the
            // shadow band.
            view.setPadding(shadowSize, shadowSize, shadowSize, shadowSize);
        }
    }
}
