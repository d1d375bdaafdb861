package com.zalrevo.app.model;

import java.io.Serializable;

public class FlagsInfo implements Serializable{
    public int can_send_gf;
    public long signup_location_modified_at;
    public int lucky_max_show_count;
    public int app_rating_can_grade;
    public int is_agreed;
    public int is_location_risk;
    public int need_confirm;
    public int is_default_profile_photo;
}
