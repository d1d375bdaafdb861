package com.zalrevo.app.model;

/**
 * Class name: SearchFilterInfo
 * Function:
 *  The search filter data
 */
public class SearchFilterInfo implements Cloneable{
    public int verified; //	user status
    public int extend_area; //	nearby
    public String label_id;
    public int filter_min_age; //	min age
    public int filter_max_age; //	max age
    public int user_id; //	user id

    @Override
    public SearchFilterInfo clone() {
        try {
            return (SearchFilterInfo) super.clone();
        } catch (Exception e) {
            return null;
        }
    }
}
