/*
 * Contract for presenters that attach to and detach from a view.
 */
package com.mm.switchphone.base;

public interface BasePresenter<V> {

    void attachView(V view);

    void detachView();
}
