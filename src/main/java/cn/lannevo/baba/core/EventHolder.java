/*
 * Pairs an EventTag, fixed when the holder is built, with an untyped payload that callers may set
 * or replace at any time.
 */
package cn.lannevo.baba.core;

public class EventHolder {

    private Object data;
    private EventTag eventTag;

    public EventTag getEventTag() {
        return eventTag;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public EventHolder(EventTag eventTag) {
        this.eventTag = eventTag;
    }

}
