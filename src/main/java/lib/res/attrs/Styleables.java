/*
 * Exposes the generated RemoteButtonView attribute array from R under this package for custom view
 * code.
 */
package lib.res.attrs;

import com.ixrotor.client.R;

/**
 * 自定义控件的属性数组
 */
public final class Styleables {

    public static final class styleable {
        /** RemoteButtonView 的属性，下标 0 到 8 依次见 values/attrs.xml */
        public static final int[] RemoteButtonView = R.styleable.RemoteButtonView;
    }
}
