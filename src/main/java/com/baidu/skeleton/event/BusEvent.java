package com.baidu.skeleton.event;

import com.evrira.doyao.skeleton.eventcenter.Event;

/**
 * An EventCenter event as the classroom fragments read it: its category is their "type".
 */
public class BusEvent {

    public String type;
    public int id;
    public int intValue;
    public String strValue;

    public static BusEvent from(Event event) {
        BusEvent busEvent = new BusEvent();
        if (event != null) {
            busEvent.type = event.catagory;
            busEvent.id = event.id;
            busEvent.intValue = event.intValue;
            busEvent.strValue = event.stringValue;
        }
        return busEvent;
    }
}
