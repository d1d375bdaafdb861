package com.zalrevo.app.model;

public class PlusInfo {
    public String bio;
    public int is_vpn;
}
