/*
 * The dispatcher creates one ULEvent per dispatch and hands that same instance to every listener,
 * so the loop sees a stop set by one listener before it calls the next.
 */
package cn.norrovia.events;

/**
 * One dispatched event: its data, and whether a listener stopped it.
 */
public class ULEvent {
    public Object data;
    boolean isStopped;

    ULEvent(Object data) {
        this.data = data;
    }

    /**
     * The listeners after this one do not receive the event.
     */
    public void stopImmediatePropagation() {
        isStopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent e);
    }
}
