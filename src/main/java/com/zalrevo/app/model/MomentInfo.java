package com.zalrevo.app.model;

import java.io.Serializable;
import java.util.List;

public class MomentInfo implements Serializable {
    public int id;
    public UserInfo user;
    public String moment;
    public List<PhotoInfo> photos;
    public CountryInfo country;
    public StateInfo state;
    public CityInfo city;
    public int display_location;
    public int anonymous;
    public long created_at;
    public int is_liked;
    public int like_num;
    public int comment_num;
    public int is_click;
}
