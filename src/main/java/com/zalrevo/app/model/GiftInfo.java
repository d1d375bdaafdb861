package com.zalrevo.app.model;

import java.util.List;

public class GiftInfo {
    public String type; //	gift type
    public List<Integer> gift;
}
