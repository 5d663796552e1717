/*
 * Shows a light control screen with two panels in a ViewFlipper: a settings panel with an arc seek
 * bar and a brightness seek bar, and a scenes panel with a horizontal list of six fixed scene
 * tiles. initView finds the views, builds both panels, routes the three buttons to onClick, then
 * simulates a click on the settings button. onClick sets which tab button is activated, picks left
 * or right slide animations and switches the flipper child; the countdown button opens a picker
 * dialog.
 */
package com.ixrotor.client.ui.activity.controller;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrotor.client.R;
import com.ixrotor.client.app.AppActivity;
import com.ixrotor.client.widget.ArcSeekBar;

import app.main.core.adapter.BaseAdapter;
import modules.client.app.bean.SceneItem;
import app.speech.dialog.CountDownPicker;
import app.lib.base.BaseDialog;
import app.lib.base.BaseViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

public class BleLightControlActivity extends AppActivity {
    public Button btnLightSetting;
    public Button btnLightScenes;
    public ViewFlipper viewFlipper;
    public ViewGroup layoutLightSetting;
    public ViewGroup layoutLightScenes;
    public RecyclerView scenesRecyclerView;
    public SceneAdapter scenesAdapter;
    public Button btnCountDown;

    public ArcSeekBar arcSeekBar;
    public SeekBar brightnessSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_light_control;
    }

    @Override
    public void initView() {
        btnLightSetting = findViewById(R.id.btn_light_setting);
        btnLightScenes = findViewById(R.id.btn_light_scenes);
        viewFlipper = findViewById(R.id.view_flipper);
        btnCountDown = findViewById(R.id.btn_count_down);
        initLightSettings();
        initLightScenes();
        // Listeners must be registered before the performClick below, or that click would not
        // reach onClick.
        setOnClickListener(new View[]{btnLightSetting, btnLightScenes, btnCountDown});
        // Goes through onClick, so at start the settings button is activated and flipper child 0
        // is shown.
        btnLightSetting.performClick();
    }

    private void initLightSettings() {
        layoutLightSetting = findViewById(R.id.layout_light_setting);

        final TextView seekText = findViewById(R.id.seek_text);
        brightnessSeekBar = findViewById(R.id.seekBar_brightness);

        arcSeekBar = findViewById(R.id.arc_seek_bar);
        arcSeekBar.setOnProgressChangeListener(new ArcSeekBar.OnProgressChangeListener() {

            @Override
            public void onStartTrackingTouch(ArcSeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(ArcSeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStopTrackingTouch(ArcSeekBar seekBar) {
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Places the label's centre over the thumb: the track is taken as inset by 12 dp
                // at each end. For example, at density 2 the offset is 24 px; with bar left 40,
                // bar width 600, max 100, label width 60 and progress 50, the track is 552, so x =
                // 40 - 30 + 24 + 552/100*50 = 310.
                seekText.setText(progress+"%");
                float w = seekText.getWidth();
                float l = seekBar.getLeft();
                float p = Math.abs(seekBar.getMax());
                float offset = dpToPx(BleLightControlActivity.this, 12);
                float width = (seekBar.getWidth() - offset*2);
                float x = l - w/2 + offset + (width)/p*progress;
                seekText.setX(x);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        // Runs after the listener is attached, so a change to 5 reaches onProgressChanged and the
        // label text starts as 5%.
        brightnessSeekBar.setProgress(5);
    }

    private void initLightScenes() {
        layoutLightScenes = findViewById(R.id.layout_light_scenes);
        scenesRecyclerView = layoutLightScenes.findViewById(R.id.rv_scenes);

        scenesAdapter = new SceneAdapter(this);
        // Each scene gets an empty second argument; the adapter reads only the name.
        List<SceneItem> sceneItems = new ArrayList<>();
        sceneItems.add(new SceneItem("睡眠", ""));
        sceneItems.add(new SceneItem("工作", ""));
        sceneItems.add(new SceneItem("学习", ""));
        sceneItems.add(new SceneItem("休闲", ""));
        sceneItems.add(new SceneItem("渐变", ""));
        sceneItems.add(new SceneItem("多彩", ""));
        scenesAdapter.setData(sceneItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        scenesRecyclerView.setLayoutManager(layoutManager);
        // Adds 15 raw pixels, not dp, on both sides of every item, so neighbouring tiles end up 30
        // px apart.
        scenesRecyclerView.addItemDecoration(new SpaceItemDecoration(15));
        scenesRecyclerView.setAdapter(scenesAdapter);
    }


    @Override
    public void initData() {

    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 12 dp at density 2.625 is 31.5,
     * which becomes 32.
     */
    public int dpToPx(Context context, float dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pxs = (int) (dps * scale + 0.5f);
        return pxs;
    }

    @Override
    public void onClick(View view) {
        // The animations are set before setDisplayedChild because the flipper uses whichever
        // animations are current when it switches; the settings tab always shows child 0.
        if (view.getId() == R.id.btn_light_setting) {
            btnLightSetting.setActivated(true);
            btnLightScenes.setActivated(false);

            viewFlipper.setInAnimation(this, R.anim.left_in_activity);
            viewFlipper.setOutAnimation(this, R.anim.left_out_activity);
            viewFlipper.setDisplayedChild(0);
        } else if (view.getId() == R.id.btn_light_scenes) {
            btnLightSetting.setActivated(false);
            btnLightScenes.setActivated(true);
            viewFlipper.setInAnimation(BleLightControlActivity.this,R.anim.right_in_activity);
			//显示下一个视图的动画
            viewFlipper.setOutAnimation(BleLightControlActivity.this,R.anim.right_out_activity);
			//隐藏上一个视图的动画
            viewFlipper.setDisplayedChild(1);	//显示第二个子视图
        } else if (view.getId() == R.id.btn_count_down) {
            // Builds and shows the countdown picker dialog, owned by this activity.
            new CountDownPicker.Builder(this)
                    .setListener(new CountDownPicker.OnTimeSelectListener() {
                        @Override
                        public void onSelected(BaseDialog setting) {

                        }
                    })
                    .show();
        }
    }

    /**
     * The private constructor means only this activity can create the adapter.
     */
    public static final class SceneAdapter extends BaseAdapter<SceneItem> {
        private SceneAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public SceneAdapter.SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is ignored; each holder inflates item_light_scene through its superclass
            // constructor.
            return new SceneViewHolder();
        }

        public final class SceneViewHolder extends BaseViewHolderAdapter<BaseViewHolderAdapter<?>.ViewHolder>.ViewHolder {

            public final TextView titleView;
            public final ImageView iconView;

            public SceneViewHolder() {
                super(R.layout.item_light_scene);
                titleView = findViewById(R.id.tv_title);
                iconView = findViewById(R.id.iv_image);
            }
            @Override
            public void onBindView(int position) {
                // Only the title changes per item; every tile gets the same app_icon drawable as
                // its background.
                titleView.setText(SceneAdapter.this.getItem(position).name);
                iconView.setBackgroundResource(R.drawable.app_icon);
            }
        }
    }

    /**
     * 横向间距
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
        }
    }
    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
