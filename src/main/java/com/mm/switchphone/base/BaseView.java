/*
 * View contract that exposes its Context and hosting AppCompatActivity to presenters.
 */
package com.mm.switchphone.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

public interface BaseView {

    Context getContext();

    AppCompatActivity getActivity();
}
