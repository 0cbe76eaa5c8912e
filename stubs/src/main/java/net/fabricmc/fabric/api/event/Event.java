// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: a list of listeners; invoker() gives
// one callback that calls them in the order they were registered.
package net.fabricmc.fabric.api.event;

public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() {
        return invoker;
    }

    public abstract void register(T listener);
}
