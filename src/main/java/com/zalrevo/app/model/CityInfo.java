package com.zalrevo.app.model;

import java.io.Serializable;

public class CityInfo implements Serializable{
    public String id; //	city id
    public String name; //	city name
    public String state_id; //	state id

    public String initial;
    public boolean isTag = false;
}
