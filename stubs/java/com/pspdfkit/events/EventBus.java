package com.pspdfkit.events;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/* Stand-in for the PDF viewer's public API (not served): written from the framework's calls. */
public class EventBus {
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> eventsWithType(Class<T> type) {
        return bus.ofType(type);
    }
}
