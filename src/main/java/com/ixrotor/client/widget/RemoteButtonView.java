/*
 * A compound remote-control button: it inflates a fixed layout of an icon above a title, styles it
 * from XML attributes and keeps the children's enabled state in step with its own. Attributes are
 * read into public fields during construction and applied only in onFinishInflate, once the child
 * views exist. Those two steps must run in that order, because onFinishInflate dereferences the
 * views and uses the fields filled by readAttributes.
 */
package com.ixrotor.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrotor.client.R;

import lib.res.attrs.Styleables;

public class RemoteButtonView extends RelativeLayout {
    public String title, iconText;
    public float titleTextSize, iconAlpha;
    public int iconSpacing, iconSize;
    public int iconBackgroundResId;
    public int textColorStyle, iconTint;
    public IconView iconView;
    public TextView titleView;
    public Context context;

    /**
     * Skips readAttributes, so no layout is inflated and every field keeps its Java default;
     * iconView and titleView stay null unless they are set elsewhere.
     */
    public RemoteButtonView(Context context) {
        super(context);
    }

    public RemoteButtonView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public RemoteButtonView(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Inflates the child layout into this view and copies the styled attributes into the fields.
     * Attributes are fetched by index into the styleable array, so the indices must match that
     * array's order.
     */
    private void readAttributes(Context context,
                                AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.view_remote_button, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                Styleables.styleable.RemoteButtonView);

        title = ta.getString(6);
        // getDimension returns pixels, and the fallback of 16 is used as raw pixels when the
        // attribute is absent. The icon size fallback of 40 works the same way.
        titleTextSize = ta.getDimension(
                8, 16);
        iconText = ta.getString(2);
        iconSize = (int) ta.getDimension(
                5, 40);
        iconBackgroundResId = ta.getResourceId(
                4, 0);
        iconAlpha = ta.getFloat(
                3, 1F);
        // Selects one of the colour branches in onFinishInflate. The default of 0 picks the
        // black-to-blue pair.
        textColorStyle = ta.getInteger(
                0, 0);
        Log.d("RemoteButtonView", "titleTextSize = " + titleTextSize + ", " +
                "imageSize = " + iconSize);
        // Returns the TypedArray to the framework, so it must not be read after this line.
        ta.recycle();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setGravity(Gravity.CENTER);
        iconView = findViewById(R.id.iv_image);
        titleView = findViewById(R.id.tv_title);
        // An empty or missing title keeps whatever text the inflated layout already has, and an
        // empty icon text does the same for the icon.
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        // The icon text is parsed as HTML, so entities and markup in the attribute render as
        // styled text.
        if (!TextUtils.isEmpty(iconText))
            iconView.setText(Html.fromHtml(iconText));

        // A resource id of 0, the default, clears the icon background.
        iconView.setBackgroundResource(iconBackgroundResId);

        RelativeLayout.LayoutParams params = new LayoutParams(
                iconSize, iconSize);
        // -1 is RelativeLayout.TRUE, which enables the rule; the icon becomes a square of iconSize
        // pixels centred horizontally.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        iconView.setLayoutParams(params);
        iconView.setGravity(Gravity.CENTER);

        // Style 1 gives only the icon the black-to-white selector, and style 2 gives it to both
        // views. Any other value leaves the layout's own colours untouched.
        if (textColorStyle == 0) {
            iconView.setTextColor(context.getResources().
                    getColorStateList(R.color.color_sel_black_to_blue));
            titleView.setTextColor(context.getResources().
                    getColorStateList(R.color.color_sel_black_to_blue));
        } else if (textColorStyle == 1) {
            iconView.setTextColor(context.getResources().
                    getColorStateList(R.color.color_sel_black_to_white));
            titleView.setTextColor(context.getResources().
                    getColorStateList(R.color.color_sel_black_to_blue));
        } else if (textColorStyle == 2) {
            iconView.setTextColor(context.getResources().
                    getColorStateList(R.color.color_sel_black_to_white));
            titleView.setTextColor(context.getResources().
                    getColorStateList(R.color.color_sel_black_to_white));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling also clears the activated state on this view and both children. Enabling
        // leaves the activated state as it was.
        if (!enabled) {
            iconView.setActivated(enabled);
            titleView.setActivated(enabled);
            setActivated(enabled);
        }
        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }
}
