package com.zalrevo.app.model;

import java.util.List;

/**
 * Class name: UserInfo_1
 * Class description:
 * API response results: users
 */
public class UserInfo_1 {
    public int total;
    public UserInfo userInfo1;
    public UserInfo userInfo2;
    public List<UserInfo> users;
}
