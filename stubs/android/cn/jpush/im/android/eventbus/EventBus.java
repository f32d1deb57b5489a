// Stand-in for the IM SDK's event bus: the stand-in has no subscribers, so a posted event is
// only logged.
package cn.jpush.im.android.eventbus;

import cn.jpush.im.android.helper.Logger;

public class EventBus {
    private static final EventBus instance = new EventBus();

    public static EventBus getDefault() {
        return instance;
    }

    /** Posts an event. */
    public void post(Object event) {
        Logger.debug("EventBus", "event: " + event);
    }
}
