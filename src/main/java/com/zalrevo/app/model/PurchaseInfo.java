package com.zalrevo.app.model;

public class PurchaseInfo {
    public int id;
    public String title;
    public String type;
    public String desc;
}
