package com.zalrevo.app.model;

import java.io.Serializable;

public class PartyInfo implements Serializable{
    public int id;//	party id
    public String name;//	party name
    public String join_code;//	party join code
    public int member_cnt;//	party member count
    public UserInfo user;//	party created_by user
    public int is_private;//	party private
    public String room_id;//	party room id
    public String label;
    public UserInfo created_by;
}
