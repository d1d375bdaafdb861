package com.zalrevo.app.model;

import java.io.Serializable;

public class StateInfo implements Serializable {
    public String id; //	state id
    public String name; // state name
    public String country_id; //		country id

    public String initial;
    public boolean isTag;
}
