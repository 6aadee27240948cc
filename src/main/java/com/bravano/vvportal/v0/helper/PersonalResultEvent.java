/*
 * Result event holding a success flag and the start value of a request, plus optional response
 * text, flags, an id and a count.
 */
package com.bravano.vvportal.v0.helper;

public class PersonalResultEvent {

    public final boolean success;

    public String response;

    public boolean refresh;

    public final int start;

    public boolean extraFlag;

    public int id;

    public int count;

    public PersonalResultEvent(boolean success, String response, boolean refresh, int start, boolean extraFlag, int id,
                               int count) {
        this.success = success;
        this.response = response;
        this.refresh = refresh;
        this.start = start;
        this.extraFlag = extraFlag;
        this.id = id;
        this.count = count;
    }

    /**
     * Short form for results with no body: response stays null, both flags stay false, and id and
     * count stay 0.
     */
    public PersonalResultEvent(boolean success, int start) {
        this.success = success;
        this.start = start;
    }
}
