package app.lib.base.style;

import com.ixrotor.client.R;

/**
 * 对话框和弹窗的窗口动画
 */
public final class AnimStyle {
    /** 系统默认的对话框动画 */
    public static final int DEFAULT = android.R.style.Animation_Dialog;
    /** 居中淡入淡出 */
    public static final int CENTER = R.style.CenterAnimStyle;
    /** 从底部滑入 */
    public static final int BOTTOM = android.R.style.Animation_InputMethod;
}
