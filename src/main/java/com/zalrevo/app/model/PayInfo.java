package com.zalrevo.app.model;

public class PayInfo {
    public int id; //	product id
    public String item; //	product item
    public String desc; //	product desc
    public double price; //	product price
    public String image; //	product image
    public int coins; //	payproduct coins
    public int days; //	product days
}
