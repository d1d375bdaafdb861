/*
 * Plain data holder for one user's profile, with public mutable fields and no behaviour or
 * validation.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class ConversationUserInfo {
    public String birth_female;
    public String birth_male;
    public int gender;
    public int is_deleted;
    public int is_lucky;
    public int is_super;
    public int is_verified;
    public String nickname;
    public String photo_url;
    public int user_id;
}
