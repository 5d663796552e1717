/*
 * Builds a popup menu from a RecyclerView list. MenuPopupBuilder creates the list with a vertical
 * linear layout, a solid-color divider decoration and a white rounded shadow background, and makes
 * it the popup content. Items go into a MenuAdapter, whose rows show an icon chosen by position
 * plus the item's text. A row click calls back into the builder, which dismisses the popup if
 * dismissOnClick is set and then passes the position and item to the registered
 * OnItemClickListener.
 */
package app.ui.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.ixrotor.client.R;

import app.lib.base.BasePopupWindow;
import app.lib.base.BaseViewHolderAdapter;
import app.main.core.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MenuPopups {

    /**
     * The builder invokes this with its popup window, the clicked adapter position and the object
     * the adapter holds at that position.
     */
    public interface OnItemClickListener<T> {

        /**
         * 当某个菜单项被点击时回调
         *
         * @param dialog   PopupWindow 对象
         * @param position 选项位置
         * @param data     选项数据
         */
        void onItemClick(BasePopupWindow dialog, int position, T data);
    }

    /**
     * Reserves space after each row and paints a ColorDrawable line between rows; the orientation
     * decides whether lines run horizontally under rows or vertically beside columns.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
        public int margin;
        /**
         * RecyclerView方向
         */
        public int orientation = RecyclerView.VERTICAL;
        /**
         * System属性的值
         */
        public final int[] attrs = new int[]{android.R.attr.listDivider};
        /**
         * 自定义分割线的大小
         */
        public int dividerSize;
        /**
         * 分割线
         */
        public Drawable divider;

        /**
         * The drawn line is always a ColorDrawable of the given color; the styled attributes are
         * recycled right after being obtained, and setOrientation can still throw for a bad
         * direction.
         */
        public DividerItemDecoration(Context context, int color, int orientation, int dividerSize) {
            this.dividerSize = dividerSize;
            final TypedArray a = context.obtainStyledAttributes(attrs);
            divider = new ColorDrawable(color);
            a.recycle();
            setOrientation(orientation);
        }

        /**
         * 设置分割线方向
         *
         * @param orientation 为 LinearLayoutManager.VERTICAL 或者 LinearLayoutManager.HORIZONTAL
         */
        public void setOrientation(int orientation) {
            // Only VERTICAL and HORIZONTAL pass; any other int throws, so a bad value given to the
            // constructor fails construction.
            if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
                throw new IllegalArgumentException("unsupport type");
            }
            this.orientation = orientation;
        }

        /**
         * 预留每个Item的间隔，用于绘制分割线。
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = dividerSize;
            outRect.right = dividerSize;
            //半个dividerSize作为头部间隔，半个dividerSize作为底部间隔，做到分割线居中
            outRect.bottom = dividerSize / 2;
            // getChildAdapterPosition gives the adapter position, so this matches only the first
            // data item, not whichever row happens to be first on screen.
            if (parent.getChildAdapterPosition(view) == 0) {
                //如果view的位置是0，则为它添加头部间隔
                outRect.top = dividerSize / 2;
            }
            // These calls set the final offsets: vertical lists reserve dividerSize below each
            // item, and horizontal lists reserve 1 px on the right.
            if (orientation == RecyclerView.VERTICAL) {
                //如果RecyclerView是使用线性布局，并且是垂直线性布局
                outRect.set(0, 0, 0, dividerSize);
            } else {
                //如果RecyclerView是水平线性布局
                outRect.set(0, 0, 1, 0);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Vertical lists get horizontal lines and horizontal lists get vertical lines;
            // ItemDecoration.onDraw paints before the item views, so the lines sit beneath them.
            if (orientation == RecyclerView.VERTICAL) {
                drawHorizontal(c, parent);
            } else {
                drawVertical(c, parent);
            }
            super.onDraw(c, parent, state);
        }

        // 绘制水平分割线
        private void drawHorizontal(Canvas canvas, RecyclerView parent) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int childCount = parent.getChildCount();

            // Stops one short of the child count so lines appear between visible rows but not
            // after the last; with 4 children on screen, lines follow children 0, 1 and 2.
            for (int i = 0; i < childCount - 1; i++) {

                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The line starts below the child's bottom margin, plus the translation Y rounded to
                // whole pixels.
                int top = view.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(view));
                // Thickness is dividerSize pixels, matching the bottom offset reserved in
                // getItemOffsets; with dividerSize 10 and a child bottom at 200 with no margin or
                // translation, the line covers y 200 to 210.
                int bottom = top + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }

        //绘制垂直分割线
        private void drawVertical(Canvas canvas, RecyclerView parent) {
            // Halving the padding lets the line reach into half of the top and bottom padding;
            // with height 100 and both paddings 8, it runs from y 4 to 96.
            final int top = parent.getPaddingTop() / 2;
            final int bottom = parent.getHeight() - parent.getPaddingBottom() / 2;
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
                final int right = left + dividerSize;
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }


    /**
     * Owns the list and its adapter and also serves as the adapter's click callback, turning row
     * clicks into OnItemClickListener calls.
     */
    public static final class MenuPopupBuilder extends BasePopupWindow.Builder<MenuPopupBuilder>
            implements BaseViewHolderAdapter.ItemClickCallback {

        public final MenuAdapter adapter;
        public OnItemClickListener listener;
        public boolean dismissOnClick = true;

        public MenuPopupBuilder(Context context) {
            super(context);
            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Divider uses the black60 color and is 10 pixels thick, matching the vertical layout
            // manager set just above.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, getResources().getColor(R.color.black60), RecyclerView.VERTICAL, 10));
            setContentView(recyclerView);
            adapter = new MenuAdapter(getContext());
            adapter.setItemClickCallback(this);
            recyclerView.setAdapter(adapter);
            // The background is applied to the list itself; the 10 dp radius is converted to
            // pixels and truncated, so 27.5 px at density 2.75 becomes 27.
            new app.main.core.graphics.ShadowBackground.Builder(context)
                    .setShadowAlpha(48)
                    .setShadowSize(5)
                    .setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, getResources().getDisplayMetrics()))
                    .setFillColor(Color.WHITE)
                    .applyTo(recyclerView);
        }

        public MenuPopupBuilder setItems(String... items) {
            return setItemList(Arrays.asList(items));
        }

        /**
         * Resolves each string resource id in the order given; an empty argument list yields an
         * empty menu.
         */
        public MenuPopupBuilder setItemRes(int... id) {
            List<String> items = new ArrayList<>(id.length);
            for (int itemId : id) {
                items.add(getString(itemId));
            }
            return setItemList(items);
        }

        /**
         * Replaces the adapter data; any objects are allowed, since rows show them through
         * toString.
         */
        public MenuPopupBuilder setItemList(List list) {
            adapter.setData(list);
            return this;
        }

        @Override
        public MenuPopupBuilder setGravity(int gravity) {
            // Only an exact CENTER_VERTICAL or CENTER value switches to the center animation;
            // combinations such as CENTER | TOP keep the current animation style.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(app.lib.base.style.AnimStyle.CENTER);
            }
            return super.setGravity(gravity);
        }

        public MenuPopupBuilder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onItemClicked(RecyclerView recyclerView, View itemView, int position) {
            // dismiss is called before the listener runs, so with dismissOnClick set the listener
            // gets the popup window after it has been asked to close.
            if (dismissOnClick) {
                dismiss();
            }
            if (listener == null) {
                return;
            }
            listener.onItemClick(getPopupWindow(), position, adapter.getItem(position));
        }

        /**
         * 选项点击后是否自动关闭弹出框
         */
        public MenuPopupBuilder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }
    }

    public static final class MenuAdapter extends BaseAdapter<Object> {

        public MenuAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MenuViewHolder();
        }

        /**
         * Inflates the pop_menu_item layout, looks up the icon and text views once, and colors the
         * text black60.
         */
        public final class MenuViewHolder extends BaseViewHolderAdapter<BaseViewHolderAdapter<?>.ViewHolder>.ViewHolder {

            public final ImageView iconView;
            public final TextView textView;

            public MenuViewHolder() {
                super(R.layout.pop_menu_item);
                iconView = findViewById(R.id.iv_menu_icon);
                textView = findViewById(R.id.tv_menu_text);
                textView.setTextColor(MenuAdapter.this.getColor(R.color.black60));
            }

            @Override
            public void onBindView(int position) {
                // Only positions 0 to 3 set an icon; for later positions the icon background is
                // left as it was.
                if (position == 0) {
                    this.iconView.setBackgroundResource(R.drawable.icon_menu_user);
                } else if (position == 1) {
                    this.iconView.setBackgroundResource(R.drawable.icon_menu_devices);
                } else if (position == 2) {
                    this.iconView.setBackgroundResource(R.drawable.icon_menu_aboutus);
                } else if (position == 3) {
                    this.iconView.setBackgroundResource(R.drawable.icon_menu_feedback);
                }
                // Items must be non-null because the row text comes from toString.
                this.textView.setText(MenuAdapter.this.getItem(position).toString());
            }
        }
    }
}
