/*
 * Fills CodePresenter's package-private repository and scheduler fields from Dagger providers.
 * injectMembers sets all three fields from their providers. The static helpers each set one field
 * from a given provider. The two schedulers share a type, so they are told apart only by which
 * provider is passed to which field.
 */
package com.renrivik.codeview;

import com.renrivik.repositories.MessageRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

import rx.Scheduler;

public final class CodePresenter_MembersInjector implements MembersInjector<CodePresenter> {
  private final Provider<MessageRepository> msgRepoProvider;

  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> mainSchedulerProvider;

  public CodePresenter_MembersInjector(
      Provider<MessageRepository> msgRepoProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider) {
    assert msgRepoProvider != null;
    this.msgRepoProvider = msgRepoProvider;
    assert ioSchedulerProvider != null;
    this.ioSchedulerProvider = ioSchedulerProvider;
    assert mainSchedulerProvider != null;
    this.mainSchedulerProvider = mainSchedulerProvider;
  }

  public static MembersInjector<CodePresenter> create(
      Provider<MessageRepository> msgRepoProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> mainSchedulerProvider) {
    return new CodePresenter_MembersInjector(
        msgRepoProvider, ioSchedulerProvider, mainSchedulerProvider);
  }

  @Override
  public void injectMembers(CodePresenter instance) {
    // A null instance is rejected explicitly, so the error names the injection failure instead of
    // surfacing as a bare field-access exception.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call draws new values from the providers, so injecting twice may replace the
    // presenter's repository and schedulers.
    instance.msgRepo = msgRepoProvider.get();
    instance.ioScheduler = ioSchedulerProvider.get();
    instance.mainScheduler = mainSchedulerProvider.get();
  }

  /**
   * These helpers do no null check on instance, unlike injectMembers.
   */
  public static void injectMsgRepo(
      CodePresenter instance, Provider<MessageRepository> msgRepoProvider) {
    instance.msgRepo = msgRepoProvider.get();
  }

  public static void injectIoScheduler(
      CodePresenter instance, Provider<Scheduler> ioSchedulerProvider) {
    instance.ioScheduler = ioSchedulerProvider.get();
  }

  public static void injectMainScheduler(
      CodePresenter instance, Provider<Scheduler> mainSchedulerProvider) {
    instance.mainScheduler = mainSchedulerProvider.get();
  }
}
