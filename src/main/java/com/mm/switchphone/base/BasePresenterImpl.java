/*
 * Keeps the attached view in a public field; detachView leaves that field unchanged.
 */
package com.mm.switchphone.base;

public class BasePresenterImpl <V> implements BasePresenter<V> {

    public V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
    }

}
