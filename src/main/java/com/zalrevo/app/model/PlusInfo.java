package com.zalrevo.app.model;

import java.io.Serializable;

public class PlusInfo implements Serializable {
    public String bio;
    public int is_vpn;
}
