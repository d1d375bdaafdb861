package com.zalrevo.app.model;

/** The answer of QueryConvId. */
public class MessageInfo {
    public int conv_id;
}
