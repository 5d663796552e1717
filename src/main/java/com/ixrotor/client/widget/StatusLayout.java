/*
 * A full-cover status overlay that shows an animation or icon with a hint text over other content.
 * Its child layout is inflated lazily on the first show(), so the setters that change the
 * animation, icon or hint do nothing before then. After that, hide() and show() only toggle the
 * child's visibility and never remove it. The outer layout is clickable and focusable, so it takes
 * touches itself rather than passing them to views beneath it.
 */
package com.ixrotor.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.ixrotor.client.R;

/**
 *    desc   : 状态布局
 */
public final class StatusLayout extends FrameLayout {

    public ViewGroup container;
    public LottieAnimationView animationView;
    public TextView hintView;

    public StatusLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Inflated with attachToRoot false so that the background can be fixed up before addView
     * attaches the view.
     */
    private void inflateView() {
        container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, this, false);
        animationView = container.findViewById(R.id.iv_status_icon);
        hintView = container.findViewById(R.id.iv_status_text);

        // With no background of its own, the overlay takes the theme's windowBackground, so the
        // content behind it is covered rather than showing through.
        if (container.getBackground() == null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            container.setBackground(typedArray.getDrawable(0));
            typedArray.recycle();
        }
        addView(container);
    }

    public void hide() {
        if (container == null || !isShowing()) {
            return;
        }
        // INVISIBLE keeps the overlay in the layout and still measured, so a later show() only
        // needs to flip visibility.
        container.setVisibility(INVISIBLE);
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == VISIBLE;
    }

    public void show() {
        if (container == null) {
            inflateView();
        }
        if (isShowing()) {
            return;
        }
        container.setVisibility(VISIBLE);
    }

    /**
     * Has an effect only after show() has inflated the views. It replaces the animation and starts
     * playback unless an animation is already running.
     */
    public void setAnimResource(@RawRes int resId) {
        if (animationView == null) {
            return;
        }
        animationView.setAnimation(resId);
        if (!animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }

    public void setHint(@StringRes int id) {
        setHint(getResources().getString(id));
    }

    public void setHint(CharSequence text) {
        if (hintView == null) {
            return;
        }
        // A null hint becomes an empty string, which clears the text.
        if (text == null) {
            text = "";
        }
        hintView.setText(text);
    }

    public void setIcon(@DrawableRes int id) {
        setIcon(ContextCompat.getDrawable(getContext(), id));
    }

    public void setIcon(Drawable drawable) {
        if (animationView == null) {
            return;
        }
        // Any running animation is cancelled so that it cannot keep drawing frames over the static
        // drawable.
        if (animationView.isAnimating()) {
            animationView.cancelAnimation();
        }
        animationView.setImageDrawable(drawable);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // While the overlay is showing, the listener goes to the inflated container. Otherwise it
        // goes to this layout, and it stays there after a later show().
        if (isShowing()) {
            container.setOnClickListener(l);
        } else {
            super.setOnClickListener(l);
        }
    }
}
