package com.zalrevo.app.model;

import java.io.Serializable;

public class LabelInfo implements Serializable {
    public int id;
    public String name;
    public String intro;
    public String initial;
    public boolean isTag;
    public int type;
}
