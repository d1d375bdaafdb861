package com.zalrevo.app.model;

import java.util.List;

public class PartyInfo_1 {
    public List<PartyInfo> parties;
}
