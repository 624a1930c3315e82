package com.mm.switchphone.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;


/**
 * The presenter is created on attach and detached when the view is destroyed.
 */
public abstract class MvpFragment<P extends BasePresenter> extends BaseLazyFragment {

    public P presenter;

    public View rootView;

    public abstract P createPresenter();

    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Runs on every attach, so a reattached fragment gets a new presenter.
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guards against createPresenter having returned null.
        if (presenter != null) {
            presenter.detachView();
        }
    }

    public void onLazyLoad() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Defaults to false, and onLazyLoad here is a no-op.
     */
    public boolean isLazyLoadEnabled() {
        return false;
    }

    public void showMessage(String msg) {

    }

    public void startActivityForResult(final Class<?> cls, final Bundle bundle, int code) {
        final Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, code);
    }

    /**
     * Without an explicit code the request code is always 200, so results from this overload can
     * only be told apart by that value.
     */
    public void startActivityForResult(final Class<?> cls, final Bundle bundle) {
        final Intent intent = new Intent();
        intent.setClass(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 200);
    }
}
