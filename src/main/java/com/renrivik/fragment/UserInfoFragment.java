/*
 * newInstance puts the chat host into the fragment arguments. onCreateView inflates the layout,
 * binds the view with ButterKnife and gives it the host as a User. onDestroyView releases the
 * binding, and getTitle supplies the profile string.
 */
package com.renrivik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renrivik.RenriVikApplication;
import com.renrivik.beta.R;
import com.renrivik.controls.UserInfoView;
import com.renrivik.model.ChatHost;
import com.renrivik.model.User;

import javax.inject.Inject;

/**
 * Profile of the other person in a 1:1 chat: a tab of ChatFragment, or a dialog from the chat menu.
 * The chat host passed in must be a User.
 */
public class UserInfoFragment extends BaseDialogFragment {
    private static final String ARG_CHAT_HOST = "chatHost";

    @Inject RenriVikApplication app;

    @BindView(R.id.userInfoView) UserInfoView view;

    private Unbinder unbinder;

    public static UserInfoFragment newInstance(ChatHost chatHost) {
        UserInfoFragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_HOST, chatHost);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.user_info_fragment, container, false);
        unbinder = ButterKnife.bind(this, mainView);
        // The argument is cast to User on assignment; a missing argument gives null and leaves the
        // view unfilled.
        User user = getArguments().getParcelable(ARG_CHAT_HOST);
        if (user != null) {
            view.setUser(user);
        }
        return mainView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.profile);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view binding made in onCreateView once the view is gone.
        unbinder.unbind();
    }
}
