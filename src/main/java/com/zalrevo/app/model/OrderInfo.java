package com.zalrevo.app.model;

public class OrderInfo {
    public String amount;
    public String trx_id;
    public String buy_status;
}
