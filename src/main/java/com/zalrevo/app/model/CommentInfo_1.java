package com.zalrevo.app.model;

import java.io.Serializable;
import java.util.List;

public class CommentInfo_1 implements Serializable {
    public List<CommentInfo> comments;
    public int total;
    public MomentInfo moment;
}
