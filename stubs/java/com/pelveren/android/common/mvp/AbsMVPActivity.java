package com.pelveren.android.common.mvp;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Replacement for the maker's MVP library: an activity that creates its presenter at the start of
 * onCreate and lets it observe the activity's lifecycle.
 */
public abstract class AbsMVPActivity<V, P extends AbsPresenter<V>> extends AppCompatActivity {

    protected P mPresenter;

    @NonNull
    protected abstract P createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = createPresenter();
        getLifecycle().addObserver(mPresenter);
        super.onCreate(savedInstanceState);
    }
}
