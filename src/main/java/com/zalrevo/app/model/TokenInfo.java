package com.zalrevo.app.model;

public class TokenInfo {
    public String token;
    public String secret;
    public String expires;
}
