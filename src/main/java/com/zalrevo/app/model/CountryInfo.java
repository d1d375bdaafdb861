package com.zalrevo.app.model;

import java.io.Serializable;

public class CountryInfo implements Serializable{
    public String id; //	country id
    public String name; //	country name
    public String iso; //	country iso code
    public String phone;

    public String initial;
    public boolean isTag;
    public int type;
}
