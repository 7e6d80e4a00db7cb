/*
 * Process-wide singleton list of observers; notifyObservers calls each on the caller's thread in
 * the order added, and an observer added twice is called twice. The copy-on-write list lets an
 * observer add or remove observers during a notification without changing the pass in progress.
 */
package com.brareto.core.server.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the login UI's events on to the observers that the SDK's caller added.
 */
public class ObserverManager {
    public interface Observer {
        void onEvent(EventMessage message);
    }

    private static ObserverManager sInstance;
    private final List<Observer> mObservers = new CopyOnWriteArrayList<>();

    public static synchronized ObserverManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObserverManager();
        }
        return sInstance;
    }

    public void addObserver(Observer observer) {
        mObservers.add(observer);
    }

    public void removeObserver(Observer observer) {
        mObservers.remove(observer);
    }

    public void notifyObservers(EventMessage message) {
        for (Observer observer : mObservers) {
            observer.onEvent(message);
        }
    }
}
