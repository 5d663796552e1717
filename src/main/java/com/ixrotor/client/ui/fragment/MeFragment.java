/*
 * Profile page. onCreateView binds the three text views and wires the nickname view to an edit
 * dialog prefilled with the current nickname. It wires the logout button to a confirm menu, then
 * fills the views. refresh reads the nickname, mobile and avatar url from UserManager each time.
 * onDialogData saves a new nickname and redraws, and onMenuSelect logs out and closes the host
 * activity.
 */
package com.ixrotor.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ixrotor.client.R;

import app.device.UserManager;
import app.lib.base.BaseDialog;
import app.main.core.ui.dialog.SpeechDialog;
import app.main.core.ui.dialog.SpeechMenu;
import app.web.bridge.MeCallbackAdapter;
import app.web.bridge.MeFragmentListener;

/**
 * 个人资料：昵称、手机号和头像地址，可改昵称、退出登录
 */
public final class MeFragment extends Fragment {

    public TextView nickNameView, mobileView, avatarView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        nickNameView = view.findViewById(R.id.tv_me_nickname);
        mobileView = view.findViewById(R.id.tv_me_mobile);
        avatarView = view.findViewById(R.id.tv_me_avatar);
        nickNameView.setOnClickListener(v -> new SpeechDialog.Builder(getContext(), new MeCallbackAdapter(this))
                .setTitle(getString(R.string.me_nickname))
                .setContent(UserManager.getInstance().getNickName())
                .show());
        view.findViewById(R.id.btn_me_logout).setOnClickListener(v -> new SpeechMenu.Builder(getContext(), new MeFragmentListener(this))
                .setTitle(R.string.me_logout_confirm)
                .show());
        // Runs after the views are bound; calling refresh before that would hit null fields.
        refresh();
        return view;
    }

    public void refresh() {
        UserManager users = UserManager.getInstance();
        nickNameView.setText(users.getNickName());
        mobileView.setText(users.getMobile());
        avatarView.setText(users.getHeaderImgUrl());
    }

    public void onDialogData(BaseDialog dialog, String data) {
        // Saved before refresh, so the view shows the stored value.
        UserManager.getInstance().setNickName(data);
        refresh();
    }

    public void onMenuSelect(BaseDialog dialog) {
        UserManager.getInstance().logout();
        // requireActivity throws if the fragment is no longer attached.
        requireActivity().finish();
    }
}
