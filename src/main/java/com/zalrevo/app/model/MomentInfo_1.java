package com.zalrevo.app.model;

import java.util.List;

/**
 * Class name: MomentInfo_1
 * Class description:
 * API response results: moments
 */
public class MomentInfo_1 {
    public int total; //	moment count
    public UserInfo user;
    public List<MomentInfo> moments;
}
