/*
 * Shared base for fragments: it holds an injected application reference, disposes of its Rx
 * subscriptions when destroyed, and reports start and stop to the monitoring agent's
 * ApplicationStateMonitor.
 */
package com.renrivik.fragment;

import android.support.v4.app.Fragment;

import com.renrivik.RenriVikApplication;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;

import javax.inject.Inject;

import rx.subscriptions.CompositeSubscription;

/**
 * Base class for all Fragments in the app.
 */
@Instrumented
abstract class BaseFragment extends Fragment implements TraceFieldInterface {
    @Inject
    RenriVikApplication application;

    /**
     * Unsubscribed as a whole in onDestroy; any subscription added after that is unsubscribed at
     * once by CompositeSubscription.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
