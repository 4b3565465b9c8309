/*
 * Dagger members injector for EmailSAMLPresenter. It holds one Provider for each of four fields.
 * injectMembers pulls a value from each Provider and assigns it to the presenter's package-visible
 * field. samlClient is not injected, because the presenter's init() sets it. The static inject
 * methods set one field each from a given Provider.
 */
package com.renrivik.login;

import com.renrivik.analytics.PerfAnalyticsMonitor;
import com.renrivik.pref.RenriVikPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class EmailSAMLPresenter_MembersInjector implements MembersInjector<EmailSAMLPresenter> {
  private final Provider<Scheduler> ioSchedulerProvider;
  private final Provider<Scheduler> mainSchedulerProvider;
  private final Provider<RenriVikPrefs> prefsProvider;
  private final Provider<PerfAnalyticsMonitor> perfMonitorProvider;

  public EmailSAMLPresenter_MembersInjector(Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<RenriVikPrefs> prefsProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {  
    // These null checks run only when JVM assertions are enabled, and are skipped otherwise.
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert perfMonitorProvider != null;
    this.perfMonitorProvider = perfMonitorProvider;
  }

  public static MembersInjector<EmailSAMLPresenter> create(Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> mainSchedulerProvider, Provider<RenriVikPrefs> prefsProvider, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {  
      return new EmailSAMLPresenter_MembersInjector(ioSchedulerProvider, mainSchedulerProvider, prefsProvider, perfMonitorProvider);
  }

  @Override
  public void injectMembers(EmailSAMLPresenter instance) {
    // A null target is rejected with NullPointerException before any field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.ioScheduler = ioSchedulerProvider.get();
    instance.mainScheduler = mainSchedulerProvider.get();
    instance.prefs = prefsProvider.get();
    instance.perfMonitor = perfMonitorProvider.get();
  }

  /**
   * Assigns a single field without checking that instance is non-null.
   */
  public static void injectIoScheduler(EmailSAMLPresenter instance, Provider<Scheduler> ioSchedulerProvider) {
    instance.ioScheduler = ioSchedulerProvider.get();
  }

  public static void injectMainScheduler(EmailSAMLPresenter instance, Provider<Scheduler> mainSchedulerProvider) {
    instance.mainScheduler = mainSchedulerProvider.get();
  }

  public static void injectPrefs(EmailSAMLPresenter instance, Provider<RenriVikPrefs> prefsProvider) {
    instance.prefs = prefsProvider.get();
  }

  public static void injectPerfMonitor(EmailSAMLPresenter instance, Provider<PerfAnalyticsMonitor> perfMonitorProvider) {
    instance.perfMonitor = perfMonitorProvider.get();
  }
}
