package com.zalrevo.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * Class name: UserInfo
 * Class description:
 * API response results: user
 */
public class UserInfo implements Serializable {
    public int user_id; //	user id
    public String name; //	nick name
    public String type; //	user type
    public int verified; //	user status
    public int gender; //	user sex
    public int vme;
    public int show_like;
    public CountryInfo country;
    public CityInfo city;
    public int coins;//	points
    public String birth_female;
    public String birth_male;
    public long boost_end_time;//	user profit time
    public int package_mins_available; //	call-package minutes bought
    public int package_mins_used; //	call-package minutes used
    public int is_vip; //	user payment
    public int is_boost; //	user interest time
    public int is_hidden; //	是否显示
    public int display_vme; //	是否路人乙
    public long vip_expire; //	user payment expired time
    public long vip_start; //	user payment start time
    public int email_verified; //	邮箱验证
    public String email; //	邮箱
    public int look_for; //	搜索过滤
    public StateInfo state;
    public List<PhotoInfo> photos;//	user Photos
    public int has_more;
    public int is_match; //	user matches
    public int is_like; //	喜欢或者不喜欢
    public int is_online;
    public int can_chat;
    public FlagsInfo flags; //	user
    public AccessEntity access; //	user access token
    public List<LabelInfo> tags;
    public PlusInfo plus;
    public int is_banned;
    public int is_blocked;
    public int is_show_lucky;
    public int is_lucky;
    public CountryInfo signup_country;
    public CityInfo signup_city;
    public StateInfo signup_state;

    public static class AccessEntity implements Serializable {
        public String secret; // access secret
        public String token; // access  token
        public int expires; //	access expires
    }

    public String photo_url;

    public String getNickname() {
        return name;
    }
}
