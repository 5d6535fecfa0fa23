/*
 * Base for screens under the common header: subclasses supply createPresenter and a layout, while
 * this class wires the header's buttons once the view exists and calls the matching presenter
 * method after each framework callback. Overrides of the @CallSuper methods must call super, or
 * the presenter misses those events.
 */
package com.midenia.refactoring.presentation.main.header;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.midenia.carlite.R;
import com.midenia.refactoring.DeepRiverApplication;
import com.midenia.refactoring.di.AppModule;
import com.midenia.refactoring.presentation.Navigator;

/**
 * A screen under the common header. The hosting activity is its Navigator; the presenter is made
 * in onCreate and follows this fragment's lifecycle.
 */
public abstract class HeaderFragment<P extends HeaderContract.Presenter> extends Fragment implements HeaderContract.View {

    /**
     * Null until onCreate, so getPresenter and the lifecycle forwarding rely on onCreate running
     * first.
     */
    private P presenter;

    public P getPresenter() {
        return presenter;
    }

    protected AppModule getAppModule() {
        // Works only while attached and only when the application class is DeepRiverApplication;
        // otherwise requireActivity or the cast throws.
        return ((DeepRiverApplication) requireActivity().getApplication()).getAppModule();
    }

    protected abstract P createPresenter(Navigator navigator);

    /**
     * The header's action (help) button.
     */
    public void onActionButtonClicked() {
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement Navigator, or this cast throws ClassCastException.
        presenter = createPresenter((Navigator) requireActivity());
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HeaderView header = view.findViewById(R.id.header);
        // Layouts without a header view get no header click handling.
        if (header != null) {
            header.setOnMenuClickListener(v -> presenter.onMenuButtonClicked());
            header.setOnBackClickListener(v -> presenter.onBackButtonClicked());
            // The action tap stays in the fragment, so a screen overrides onActionButtonClicked
            // rather than handling it in its presenter.
            header.setOnActionClickListener(v -> onActionButtonClicked());
        }
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroyView();
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
