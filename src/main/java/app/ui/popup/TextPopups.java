/*
 * Builds a popup list of plain text rows. TextPopupBuilder creates a RecyclerView with a vertical
 * linear layout, a decoration that uses the theme's list divider drawable, and a white rounded
 * shadow background, and makes it the popup content. Items go into a TextAdapter whose rows are
 * TextViews created in code, with padding that depends on the row position. A row click calls back
 * into the builder, which dismisses the popup if dismissOnClick is set and then passes the
 * position and item to the registered OnItemClickListener.
 */
package app.ui.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public final class TextPopups {

    /**
     * The builder invokes this with its popup window, the clicked adapter position and the object
     * held at that position.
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
     * Reserves and paints the theme's list divider drawable after each item, horizontally or
     * vertically according to orientation.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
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
        public int spacing;
        /**
         * 系统提供的listView的分割线
         */
        public Drawable divider;

        /**
         * Index 0 is the single attribute in attrs, android's listDivider, resolved from the
         * context theme; the TypedArray is recycled as soon as the drawable has been read.
         */
        public DividerItemDecoration(Context context, int orientation, int size) {
            this.spacing = size;
            TypedArray a = context.obtainStyledAttributes(attrs);
            divider = a.getDrawable(0);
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
            outRect.left = spacing;
            outRect.right = spacing;
            //半个dividerSize作为头部间隔，半个dividerSize作为底部间隔，做到分割线居中
            outRect.bottom = spacing / 2;
            // Matches adapter position 0, the first data item, not the first row currently on
            // screen.
            if (parent.getChildAdapterPosition(view) == 0) {
                //如果view的位置是0，则为它添加头部间隔
                outRect.top = spacing / 2;
            }
            // The final gap is the drawable's intrinsic height below each item in vertical lists,
            // or its intrinsic width to the right in horizontal ones, replacing the values
            // assigned above.
            if (orientation == RecyclerView.VERTICAL) {
                //如果RecyclerView是使用线性布局，并且是垂直线性布局
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                //如果RecyclerView是水平线性布局
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Vertical lists get horizontal lines and horizontal lists get vertical ones, painted
            // beneath the item views because onDraw runs before children draw.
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

            // Draws after every visible child, including the last one, so the list ends with a
            // line too.
            for (int i = 0; i < childCount; i++) {
                View view = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The line starts below the bottom margin, plus the translation Y rounded to whole
                // pixels.
                int top = view.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(view));
                // Thickness equals the intrinsic height reserved in getItemOffsets; with intrinsic
                // height 2 and a child bottom at 120 with no margin or translation, the line
                // covers y 120 to 122.
                int bottom = top + divider.getIntrinsicHeight();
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
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin + Math.round(ViewCompat.getTranslationX(child));
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }
    }

    /**
     * Owns the list and its adapter and also serves as the adapter's click callback, turning row
     * clicks into OnItemClickListener calls.
     */
    public static final class TextPopupBuilder extends BasePopupWindow.Builder<TextPopupBuilder>
            implements BaseViewHolderAdapter.ItemClickCallback {

        public final TextAdapter adapter;

        public OnItemClickListener listener;
        public boolean dismissOnClick = true;

        public TextPopupBuilder(Context context) {
            super(context);

            RecyclerView recyclerView = new RecyclerView(context);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The spacing of 10 only feeds the decoration's early offsets; the reserved gap and
            // line size come from the theme drawable.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, RecyclerView.VERTICAL, 10));
            setContentView(recyclerView);
            adapter = new TextAdapter(getContext());
            adapter.setItemClickCallback(this);
            recyclerView.setAdapter(adapter);
            // The 10 dp corner radius is converted to pixels and truncated, so 27.5 px at density
            // 2.75 becomes 27.
            new app.main.core.graphics.ShadowBackground.Builder(context)
                    .setShadowAlpha(48)
                    .setShadowSize(5)
                    .setCornerRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, getResources().getDisplayMetrics()))
                    .setFillColor(Color.WHITE)
                    .applyTo(recyclerView);
        }

        public TextPopupBuilder setItems(String... items) {
            return setItemList(Arrays.asList(items));
        }

        /**
         * Resolves each string resource id in the order given; an empty argument list yields an
         * empty list.
         */
        public TextPopupBuilder setItemRes(int... id) {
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
        public TextPopupBuilder setItemList(List list) {
            adapter.setData(list);
            return this;
        }

        @Override
        public TextPopupBuilder setGravity(int gravity) {
            // Only an exact CENTER_VERTICAL or CENTER value switches to the center animation;
            // other gravities keep the current animation style.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(app.lib.base.style.AnimStyle.CENTER);
            }
            return super.setGravity(gravity);
        }

        public TextPopupBuilder setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public void onItemClicked(RecyclerView recyclerView, View itemView, int position) {
            // dismiss is called before the listener, which still receives the popup window object.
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
        public TextPopupBuilder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }
    }

    public final static class TextAdapter extends BaseAdapter<Object> {

        public TextAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TextViewHolder();
        }


        /**
         * Wraps a TextView built in code rather than inflated, using black50 text.
         */
        public final class TextViewHolder extends BaseViewHolderAdapter<BaseViewHolderAdapter<?>.ViewHolder>.ViewHolder {
            public final TextView textView;

            public TextViewHolder() {
                super(new TextView(TextAdapter.this.getContext()));
                textView = (TextView) getItemView();
                textView.setTextColor(TextAdapter.this.getColor(R.color.black50));
                // The float overload of setTextSize reads the value as sp, so the text scales with
                // the user's font setting.
                textView.setTextSize(16f);
            }

            @Override
            public void onBindView(int position) {
                // Items must be non-null because the row text comes from toString.
                String text = TextAdapter.this.getItem(position).toString();
                textView.setText(text);
                // Padding is 12 dp at the sides, 12 dp on top for the first row only, and 10 dp at
                // the bottom; at density 2 that is 24, 24 or 0, and 20 pixels.
                int leftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, TextAdapter.this.getResources().getDisplayMetrics());
                int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, position == 0 ? 12 : 0, TextAdapter.this.getResources().getDisplayMetrics());
                int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, TextAdapter.this.getResources().getDisplayMetrics());
                // Relative padding puts leftRight at start and end, so it mirrors under
                // right-to-left layouts.
                textView.setPaddingRelative(leftRight, top, leftRight, bottom);
            }
        }
    }


}
