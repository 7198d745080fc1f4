package com.quaderia.sdk.dependencies.squareup.otto;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Event bus. Objects register with register(Object) and leave with unregister(Object); each of
 * their public methods annotated with {@link Subscribe} and taking one parameter is a handler.
 * post(Object) posts an event to every handler whose parameter type is the event's class or one
 * of its supertypes or interfaces.
 * <p>
 * Handlers run on the posting thread, before post returns; any thread may post. Handlers that
 * touch views or listener code move to the UI thread themselves. An event posted from inside a
 * handler is queued and delivered once the current event has reached all its handlers, so every
 * thread sees events in the order it posted them.
 */
public class Bus {
    /** Registered handlers, by the event type they accept. */
    private final ConcurrentMap<Class<?>, Set<Handler>> handlersByType =
            new ConcurrentHashMap<Class<?>, Set<Handler>>();

    /** Events waiting for dispatch on the current thread. */
    private final ThreadLocal<Queue<Delivery>> pending = new ThreadLocal<Queue<Delivery>>() {
        @Override
        protected Queue<Delivery> initialValue() {
            return new ArrayDeque<Delivery>();
        }
    };

    /** Whether the current thread is delivering events, so that nested posts only queue. */
    private final ThreadLocal<Boolean> dispatching = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    private static final ConcurrentMap<Class<?>, List<Method>> METHODS_BY_CLASS =
            new ConcurrentHashMap<Class<?>, List<Method>>();
    private static final ConcurrentMap<Class<?>, Set<Class<?>>> TYPES_BY_CLASS =
            new ConcurrentHashMap<Class<?>, Set<Class<?>>>();

    public Bus() {
    }

    /**
     * Registers every handler method of the object. Registering an object twice keeps one set of
     * handlers.
     */
    public void register(Object object) {
        if (object == null)
            throw new NullPointerException("Object to register must not be null.");

        for (Method method : handlerMethods(object.getClass())) {
            Class<?> type = method.getParameterTypes()[0];
            Set<Handler> handlers = handlersByType.get(type);
            if (handlers == null) {
                Set<Handler> created = new CopyOnWriteArraySet<Handler>();
                handlers = handlersByType.putIfAbsent(type, created);
                if (handlers == null)
                    handlers = created;
            }
            handlers.add(new Handler(object, method));
        }
    }

    /**
     * Removes every handler of the object. Events already queued for it on some thread are not
     * delivered any more. An object that is not registered is ignored.
     */
    public void unregister(Object object) {
        if (object == null)
            throw new NullPointerException("Object to unregister must not be null.");

        for (Set<Handler> handlers : handlersByType.values()) {
            for (Handler handler : handlers) {
                if (handler.target == object) {
                    handler.valid = false;
                    handlers.remove(handler);
                }
            }
        }
    }

    /**
     * Delivers the event to the handlers of its class and supertypes, on the calling thread. If a
     * handler throws, the other handlers still get the event and the first failure is rethrown.
     */
    public void post(Object event) {
        if (event == null)
            throw new NullPointerException("Event to post must not be null.");

        Queue<Delivery> queue = pending.get();
        for (Class<?> type : eventTypes(event.getClass())) {
            Set<Handler> handlers = handlersByType.get(type);
            if (handlers == null)
                continue;
            for (Handler handler : handlers)
                queue.offer(new Delivery(event, handler));
        }

        if (dispatching.get())
            return;

        dispatching.set(Boolean.TRUE);
        RuntimeException failure = null;
        try {
            Delivery delivery;
            while ((delivery = queue.poll()) != null) {
                if (!delivery.handler.valid)
                    continue;
                try {
                    delivery.handler.handle(delivery.event);
                } catch (RuntimeException e) {
                    if (failure == null)
                        failure = e;
                }
            }
        } finally {
            // Empty unless an Error escaped a handler; nothing is left for a later post.
            queue.clear();
            dispatching.set(Boolean.FALSE);
        }
        if (failure != null)
            throw failure;
    }

    private static List<Method> handlerMethods(Class<?> cls) {
        List<Method> methods = METHODS_BY_CLASS.get(cls);
        if (methods != null)
            return methods;

        methods = new ArrayList<Method>();
        // Public methods, inherited ones included; an overridden method appears once.
        for (Method method : cls.getMethods()) {
            if (!method.isAnnotationPresent(Subscribe.class) || method.isBridge())
                continue;
            if (method.getParameterTypes().length != 1)
                throw new IllegalArgumentException("Method " + method + " has @Subscribe annotation but requires "
                        + method.getParameterTypes().length + " arguments. Methods must require a single argument.");
            // The declaring class may be non-public (an anonymous class, say).
            method.setAccessible(true);
            methods.add(method);
        }
        List<Method> existing = METHODS_BY_CLASS.putIfAbsent(cls, methods);
        return existing != null ? existing : methods;
    }

    private static Set<Class<?>> eventTypes(Class<?> cls) {
        Set<Class<?>> types = TYPES_BY_CLASS.get(cls);
        if (types != null)
            return types;

        types = new LinkedHashSet<Class<?>>();
        addTypes(cls, types);
        Set<Class<?>> existing = TYPES_BY_CLASS.putIfAbsent(cls, types);
        return existing != null ? existing : types;
    }

    private static void addTypes(Class<?> cls, Set<Class<?>> types) {
        for (Class<?> type = cls; type != null; type = type.getSuperclass()) {
            types.add(type);
            for (Class<?> implemented : type.getInterfaces())
                addTypes(implemented, types);
        }
    }

    /** One handler method of one registered object. */
    static final class Handler {
        final Object target;
        final Method method;
        volatile boolean valid = true;

        Handler(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        void handle(Object event) {
            try {
                method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                    throw (RuntimeException) cause;
                if (cause instanceof Error)
                    throw (Error) cause;
                throw new RuntimeException("Could not dispatch event: " + event.getClass() + " to handler " + this, cause);
            }
        }

        @Override
        public int hashCode() {
            return 31 * System.identityHashCode(target) + method.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Handler))
                return false;
            Handler other = (Handler) o;
            return target == other.target && method.equals(other.method);
        }

        @Override
        public String toString() {
            return "[Handler " + method + "]";
        }
    }

    private static final class Delivery {
        final Object event;
        final Handler handler;

        Delivery(Object event, Handler handler) {
            this.event = event;
            this.handler = handler;
        }
    }
}
