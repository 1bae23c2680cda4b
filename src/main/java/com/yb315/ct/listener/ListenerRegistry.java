/*
 * Keeps one process-wide set of listeners behind a lazily created instance. Callers register and
 * unregister objects, then iterate the set from getListeners to notify each one.
 */
package com.yb315.ct.listener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 全局共享的监听器注册器，泛型T为接口类型
 *
 * @param <T> 接口类型
 */
public class ListenerRegistry<T> {

    private static ListenerRegistry instance;

    @SuppressWarnings("unchecked")
    synchronized public static ListenerRegistry getInstance() {
        if (instance == null) {
            instance = new ListenerRegistry();
        }
        return instance;
    }

    /**
     * The copy-on-write set drops duplicate registrations, and callers can iterate it while others
     * register or unregister.
     */
    private Set<T> listeners = new CopyOnWriteArraySet<>();

    public Set<T> getListeners() {
        return listeners;
    }

    public void register(T l) {
        listeners.add(l);
    }

    public void unregister(T l) {
        listeners.remove(l);
    }
}
