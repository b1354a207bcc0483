// Stand-in for React Native's ReactApplicationContext: the host's context over an Android context. Its
// device event emitter records the events modules send to JavaScript, in order, from any thread.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    private volatile Activity currentActivity;
    private final List<Event> events = new ArrayList<>();
    /**
     * Emitting only records the event here; React Native would send it over the bridge to
     * JavaScript listeners.
     */
    private final DeviceEventManagerModule.RCTDeviceEventEmitter emitter = (name, data) -> {
        synchronized (events) {
            events.add(new Event(name, data));
            events.notifyAll();
        }
    };

    public ReactApplicationContext(Context base) {
        super(base);
    }

    /** The activity the host shows, or null. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        // Any other module interface throws here, where React Native returns a proxy that calls
        // the JavaScript module.
        if (moduleInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            throw new IllegalArgumentException("No JavaScript module " + moduleInterface.getName());
        return moduleInterface.cast(emitter);
    }

    /** The events emitted so far, waiting up to timeoutMillis until there are at least count. */
    public List<Event> awaitEvents(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (events) {
            long left;
            while (events.size() < count && (left = end - System.currentTimeMillis()) > 0)
                events.wait(left);
            return new ArrayList<>(events);
        }
    }

    /** One emitted event: its name and payload. */
    public static final class Event {
        public final String name;
        public final Object data;

        Event(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + " " + data;
        }
    }
}
