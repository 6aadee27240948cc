/*
 * Owns a CompositeDisposable for subclass subscriptions and disposes all of them when the
 * ViewModel is cleared, before the base cleanup runs.
 */
package com.bravano.vvportal;

import androidx.lifecycle.ViewModel;

import io.reactivex.disposables.CompositeDisposable;

public class BaseViewModel extends ViewModel {

    protected final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCleared() {
        disposables.clear();
        super.onCleared();
    }
}
