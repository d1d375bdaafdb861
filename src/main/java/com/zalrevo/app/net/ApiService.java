/*
 * Declares the REST endpoints as a Retrofit interface. Retrofit turns each method into a Call that
 * sends nothing until execute() or enqueue() and then decodes the body into Result<T> through the
 * converter factory set in ApiClient. GET methods put their arguments in the query string;
 * @FormUrlEncoded POST methods send them as a form body. Most calls carry the session token as a
 * parameter, and services built by ApiClient also attach the interceptor headers to every request.
 * Several paths are shared by more than one method, told apart by the arguments sent or by the
 * result type decoded.
 */
package com.zalrevo.app.net;

import com.zalrevo.app.model.AvatarInfo;
import com.zalrevo.app.model.CityInfo;
import com.zalrevo.app.model.CommentInfo_1;
import com.zalrevo.app.model.CountryInfo;
import com.zalrevo.app.model.DefaultModel;
import com.zalrevo.app.model.LabelInfo;
import com.zalrevo.app.model.LocationInfo;
import com.zalrevo.app.model.MessageInfo;
import com.zalrevo.app.model.MessageInfoSubList;
import com.zalrevo.app.model.MomentInfo_1;
import com.zalrevo.app.model.NotificationInfo_1;
import com.zalrevo.app.model.StateInfo;
import com.zalrevo.app.model.TokenInfo;
import com.zalrevo.app.model.UserInfo;
import com.zalrevo.app.model.UserInfo_1;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationUserInfo;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {
    @FormUrlEncoded
    @POST("v2/login")
    Call<Result<UserInfo>> LoginUser(@Field("email") String email,
                                     @Field("pass") String pass,
                                     @Field("nonce") String nonce);

    /**
     * is_vpn is a primitive int and is always sent. The three campaign Strings and the time zone
     * drop out of the form when null.
     */
    @FormUrlEncoded
    @POST("v3/u/email_signup")
    Call<Result<UserInfo>> SignUpUser(@Field("email") String email,
                                      @Field("password") String password,
                                      @Field("appsflyer_campaign") String appsflyer_campaign,
                                      @Field("appsflyer_mediaSource") String appsflyer_mediaSource,
                                      @Field("appsflyer_deepLinkValue") String appsflyer_deepLinkValue,
                                      @Field("user_time_tz") String user_time_tz,
                                      @Field("is_vpn") int is_vpn);

    /**
     * Carries the same campaign, time zone and is_vpn values as SignUpUser, but as query
     * parameters of a GET, each URL-encoded by Retrofit.
     */
    @GET("v2/u/oauth_signup")
    Call<Result<UserInfo>> OauthSignupRequest(@Query("provider") String provider,
                                              @Query("access_token") String access_token,
                                              @Query("uniq_id") String uniq_id,
                                              @Query("appsflyer_campaign") String appsflyer_campaign,
                                              @Query("appsflyer_mediaSource") String appsflyer_mediaSource,
                                              @Query("appsflyer_deepLinkValue") String appsflyer_deepLinkValue,
                                              @Query("user_time_tz") String user_time_tz,
                                              @Query("is_vpn") int is_vpn);

    @GET("v1/user/app_rating_flag")
    Call<Result<DefaultModel>> QueryAppRatingFlag(@Query("token") String token);


    @GET("v2/user/app_rate")
    Call<Result<DefaultModel>> AppRateRequest(@Query("token") String token,
                                              @Query("star") int star);

    /**
     * Retrofit expands the tag_id[] array into one repeated parameter per element, so {3, 7} gives
     * tag_id[]=3 and tag_id[]=7. An empty array adds nothing and a null array is skipped. The
     * location ids and ignore_user_ids are Strings that drop out when null, while every int
     * filter, including zero, is always sent.
     */
    @GET("v2/user/search")
    Call<Result<UserInfo_1>> QueryMainMatchUserList(@Query("token") String token,
                                                    @Query("gender") int gender,
                                                    @Query("country_id") String country_id,
                                                    @Query("state_id") String state_id,
                                                    @Query("city_id") String city_id,
                                                    @Query("min_age") int min_age,
                                                    @Query("max_age") int max_age,
                                                    @Query("extend_area") int extend_area,
                                                    @Query("verified") int verified,
                                                    @Query("tag_id[]") int[] tag_id,
                                                    @Query("ignore_user_ids") String ignore_user_ids,
                                                    @Query("page") int page,
                                                    @Query("per_page") int per_page);



    @GET("v1/u/randu")
    Call<Result<List<UserInfo>>> MatchRandomUserInfo(@Query("token") String token);

    /**
     * Four methods map to the same explore path with identical parameters. Only the tab value the
     * caller passes distinguishes the requests; the method name does not fix it.
     */
    @GET("v2/moment/explore")
    Call<Result<MomentInfo_1>> QueryMomentListByMe(@Query("token") String token,
                                                   @Query("tab") String tab,
                                                   @Query("page") int page,
                                                   @Query("per_page") int per_page);

    @GET("v2/moment/explore")
    Call<Result<MomentInfo_1>> QueryPhotosMomentList(@Query("token") String token,
                                                     @Query("tab") String tab,
                                                     @Query("page") int page,
                                                     @Query("per_page") int per_page);

    @GET("v2/moment/explore")
    Call<Result<MomentInfo_1>> QueryDiscoverMomentList(@Query("token") String token,
                                                       @Query("tab") String tab,
                                                       @Query("page") int page,
                                                       @Query("per_page") int per_page);

    @GET("v2/moment/explore")
    Call<Result<MomentInfo_1>> QueryLikeMomentList(@Query("token") String token,
                                                   @Query("tab") String tab,
                                                   @Query("page") int page,
                                                   @Query("per_page") int per_page);


    /**
     * Null photo slots are omitted from the form body, so a caller with two pictures can pass null
     * for photo_3 and photo_4 and only the filled slots are sent. anonymous and display_location
     * are ints and are always sent.
     */
    @FormUrlEncoded
    @POST("v2/moment/post")
    Call<Result<Void>> PostMoment(@Field("token") String token,
                                  @Field("moment") String moment,
                                  @Field("anonymous") int anonymous,
                                  @Field("display_location") int display_location,
                                  @Field("photo_1") String photo_1,
                                  @Field("photo_2") String photo_2,
                                  @Field("photo_3") String photo_3,
                                  @Field("photo_4") String photo_4);

    /**
     * Paged like lists filtered by the search text. page and per_page go out exactly as passed,
     * and a null search is left out of the query.
     */
    @GET("v1/act/like_list")
    Call<Result<UserInfo_1>> QueryUserLikeList(@Query("token") String token,
                                               @Query("search") String search,
                                               @Query("page") int page,
                                               @Query("per_page") int per_page);

    @GET("v1/act/like_me_list")
    Call<Result<UserInfo_1>> QueryUserLikedMeList(@Query("token") String token,
                                                  @Query("search") String search,
                                                  @Query("page") int page,
                                                  @Query("per_page") int per_page);

    /**
     * LikeUser decodes a DefaultModel payload. The unlike, ignore and lucky-match calls below
     * declare Result<Void>, so callers only read the status from them.
     */
    @GET("v1/act/like")
    Call<Result<DefaultModel>> LikeUser(@Query("token") String token,
                                              @Query("to_id") int to_id);

    @GET("v1/act/unlike")
    Call<Result<Void>> UnLikeUser(@Query("token") String token,
                        @Query("to_id") int to_id);

    @GET("v2/act/ignore")
    Call<Result<Void>> UserIgnoreRequest(@Query("token") String token,
                                         @Query("to_id") int to_id);

    @GET("v2/lucky/match")
    Call<Result<Void>> LuckyMatchRequest(@Query("token") String token,
                                @Query("to_id") int to_id);

    /**
     * PostLuckyMatchOut sends only the token, PostLuckyMatchRequest adds a type string, and
     * QueryLuckyInfoList returns a plain list rather than a paged wrapper.
     */
    @GET("v2/lucky/out")
    Call<Result<DefaultModel>> PostLuckyMatchOut(@Query("token") String token);

    @GET("v2/lucky/in")
    Call<Result<DefaultModel>> PostLuckyMatchRequest(@Query("token") String token,
                                                @Query("type") String type);

    @GET("v2/lucky/list")
    Call<Result<List<UserInfo>>> QueryLuckyInfoList(@Query("token") String token);

    @GET("v1/act/block")
    Call<Result<Void>> UserBlockRequest(@Query("token") String token,
                                        @Query("to_id") int to_id);

    @GET("v1/act/unblock")
    Call<Result<Void>> UserUnBlockRequest(@Query("token") String token,
                                          @Query("to_id") int to_id);

    /**
     * The block list is paged but has no search parameter, unlike the like lists above.
     */
    @GET("v1/act/block_list")
    Call<Result<UserInfo_1>> QueryBlockList(@Query("token") String token,
                                            @Query("page") int page,
                                            @Query("per_page") int per_page);

    @GET("v2/profile/contact_email")
    Call<Result<DefaultModel>> GetUsetContactEmail(@Query("token") String token);

    /**
     * VerifyEmail and VerifyEmailSendCode share one path and differ only in whether code or
     * sendcode is sent. Neither takes a token.
     */
    @GET("v1/u/email_verify")
    Call<Result<Void>> VerifyEmail(@Query("email") String email,
                           @Query("code") String code);

    @GET("v1/u/email_verify")
    Call<Result<Void>> VerifyEmailSendCode(@Query("email") String email,
                                           @Query("sendcode") int sendcode);

    @GET("v1/profile/agree_tos")
    Call<Result<Void>> AgreetosRequest(@Query("token") String token);

    @FormUrlEncoded
    @POST("v1/profile/verify")
    Call<Result<Void>> ProfileVerifyRequest(@Field("token") String token,
                                            @Field("photo") String photo);

    /**
     * Forms a GET-then-POST pair on one path: the GET carries sendcode, and the POST sends the
     * code back with the new password as form fields. confirm_email and connect_email below follow
     * the same pairing.
     */
    @GET("v1/u/reset_pass")
    Call<Result<Void>> ResetPwdSendCode(@Query("email") String email,
                                        @Query("sendcode") int sendcode);

    @FormUrlEncoded
    @POST("v1/u/reset_pass")
    Call<Result<Void>> ResetPwd(@Field("email") String email,
                                @Field("code") String code,
                                @Field("password") String password);

    @GET("v2/u/confirm_email")
    Call<Result<Void>> ConfirmEmailSendCode(@Query("token") String token,
                                            @Query("email") String email,
                                            @Query("sendcode") int sendcode);

    /**
     * Submits the whole profile in one form post. gender and look_for are always sent, while
     * birth_male and birth_female are Strings, so passing null for either leaves it out.
     */
    @FormUrlEncoded
    @POST("v2/u/confirm_email")
    Call<Result<UserInfo>> ConfirmEmailRequest(@Field("token") String token,
                                               @Field("email") String email,
                                               @Field("code") String code,
                                               @Field("name") String name,
                                               @Field("gender") int gender,
                                               @Field("look_for") int look_for,
                                               @Field("birth_male") String birth_male,
                                               @Field("birth_female") String birth_female,
                                               @Field("country_id") String country_id,
                                               @Field("state_id") String state_id,
                                               @Field("city_id") String city_id);

    @GET("v1/user/notification")
    Call<Result<NotificationInfo_1>> QueryUserNotification(@Query("token") String token,
                                                           @Query("page") int page,
                                                           @Query("per_page") int per_page);

    /**
     * gender is an int, so it is always sent, including zero.
     */
    @GET("v1/data/default_profile_photos")
    Call<Result<List<AvatarInfo>>> QueryDefaultProfilePhotos(@Query("token") String token,@Query("gender") int gender);

    @GET("v1/logout")
    Call<Result<Void>> UserLogOut(@Query("token") String token);

    /**
     * Posts the purchase payload and its signature as form fields. Retrofit form-encodes them but
     * passes them through otherwise unchanged.
     */
    @FormUrlEncoded
    @POST("v3/app/google_in_app_phurcase")
    Call<Result<Void>> VerifyGooglePay(@Field("token") String token,
                                       @Field("purchase_data") String purchase_data,
                                       @Field("signature") String signature);


    /**
     * activity is free text, URL-encoded into the query by Retrofit.
     */
    @GET("v1/log")
    Call<Result<Void>> RecodeLog(@Query("token") String token,
                                 @Query("activity") String activity);

    /**
     * The location lists take no token: cities by state_id, states by country_id, and countries
     * filtered by name. A null filter is dropped from the query.
     */
    @GET("v1/loc/city")
    Call<Result<List<CityInfo>>> GetCityInfoList(@Query("state_id") String state_id);

    @GET("v1/loc/state")
    Call<Result<List<StateInfo>>> GetStateInfoList(@Query("country_id") String country_id);

    @GET("v1/loc/country")
    Call<Result<List<CountryInfo>>> GetCountryInfoList(@Query("name") String name);

    @GET("v2/profile/disabled")
    Call<Result<Void>> DeleteAccount(@Query("token") String token,
                                     @Query("reason") String reason);

    /**
     * Resolves place names rather than ids into a single LocationInfo. Any null name is left out
     * of the query.
     */
    @GET("v1/loc/location_lookup")
    Call<Result<LocationInfo>> locationLookup(@Query("token") String token,
                                     @Query("country_name") String country_name,@Query("state_name") String state_name,@Query("city_name") String city_name);

    /**
     * Takes no parameters, so the only client data sent are the interceptor headers.
     */
    @GET("v1/data/tag")
    Call<Result<List<LabelInfo>>> QueryLabelInfoList();

    /**
     * Three methods post to update_profile with different field sets. Each sends only the fields
     * it declares, minus any null Strings. The two UpDateProfile overloads are told apart at
     * compile time by argument count.
     */
    @FormUrlEncoded
    @POST("v2/profile/update_profile")
    Call<Result<Void>> UpDateProfile(@Field("token") String token,
                                    @Field("bio") String bio,
                                    @Field("tag_id[]") int[] tag_id,
                                    @Field("country_id") String country_id,
                                    @Field("state_id") String state_id,
                                    @Field("city_id") String city_id,
                                    @Field("travel_country_id") String travel_country_id,
                                    @Field("travel_state_id") String travel_state_id,
                                    @Field("travel_city_id") String travel_city_id);

    @FormUrlEncoded
    @POST("v2/profile/update_profile")
    Call<Result<Void>> UpDateProfileTags(@Field("token") String token,
                                         @Field("tag_id[]") int[] tag_id);

    @FormUrlEncoded
    @POST("v2/profile/update_profile")
    Call<Result<Void>> UpDateProfile(@Field("token") String token,
                                     @Field("country_id") String country_id,
                                     @Field("state_id") String state_id,
                                     @Field("city_id") String city_id);

    /**
     * UpDatePhotos posts six photo slots to the v3 path. UploadPhotos and DeletePhotos share the
     * v2 path: one sends photo_1 with the delete_all_photos flag, the other a delete_photo_ids
     * String built by the caller.
     */
    @FormUrlEncoded
    @POST("v3/profile/photos")
    Call<Result<UserInfo>> UpDatePhotos(@Field("token") String token,
                                        @Field("photo_1") String photo_1,
                                        @Field("photo_2") String photo_2,
                                        @Field("photo_3") String photo_3,
                                        @Field("photo_4") String photo_4,
                                        @Field("photo_5") String photo_5,
                                        @Field("photo_6") String photo_6);

    @FormUrlEncoded
    @POST("v2/profile/photos")
    Call<Result<UserInfo>> UploadPhotos(@Field("token") String token,
                                        @Field("photo_1") String photo_1,
                                        @Field("delete_all_photos") int delete_all_photos);

    @FormUrlEncoded
    @POST("v2/profile/photos")
    Call<Result<UserInfo>> DeletePhotos(@Field("token") String token,
                                        @Field("delete_photo_ids") String delete_photo_ids);

    /**
     * Neither connect_email call sends a token as a parameter; they identify the request by email
     * and code alone.
     */
    @GET("v2/profile/connect_email")
    Call<Result<Void>> AddEmailSendCode(@Query("email") String email,
                                        @Query("sendcode") int sendcode);

    @FormUrlEncoded
    @POST("v2/profile/connect_email")
    Call<Result<Void>> AddEmailRequest(@Field("email") String email,
                                       @Field("code") String code,
                                      @Field("password") String password);

    /**
     * Two methods hit get_multi with identical parameters and differ only in the element type the
     * converter decodes into. user_ids is a single String, so the caller must already have joined
     * several ids.
     */
    @GET("v2/profile/get_multi")
    Call<Result<List<UserInfo>>> QueryUserListByID(@Query("token") String token,
                                                   @Query("user_ids") String user_ids);

    @GET("v2/profile/get_multi")
    Call<Result<List<ConversationUserInfo>>> QueryUserListByIDs(@Query("token") String token,
                                                                @Query("user_ids") String user_ids);


    @GET("v2/profile/self")
    Call<Result<UserInfo>> GetUserInfo(@Query("token") String token);

    /**
     * to_id, is_lucky and is_video are all ints, so each is always sent even when zero.
     */
    @GET("v2/act/package_init")
    Call<Result<DefaultModel>> PackageInit(@Query("token") String token,
                                        @Query("to_id") int to_id,
                                        @Query("is_lucky") int is_lucky,
                                        @Query("is_video") int is_video);

    @GET("v3/app/products")
    Call<Result<DefaultModel>> QueryProductInfo(@Query("token") String token,
                                      @Query("type") String type);


    /**
     * Called by ApiClient.revokeToken with the token and secret from the "setting" preferences. It
     * is a plain GET carrying both values in the query string.
     */
    @GET("v1/refresh_token")
    Call<Result<TokenInfo>> revokeToken(@Query("token") String token,
                                        @Query("secret") String secret);

    /**
     * Same field set as ConfirmEmailRequest minus email and code, posted to a different path.
     */
    @FormUrlEncoded
    @POST("v2/u/update")
    Call<Result<UserInfo>> UpdateProfile(@Field("token") String token,
                                        @Field("name") String name,
                                        @Field("gender") int gender,
                                        @Field("look_for") int look_for,
                                        @Field("birth_male") String birth_male,
                                        @Field("birth_female") String birth_female,
                                        @Field("country_id") String country_id,
                                        @Field("state_id") String state_id,
                                        @Field("city_id") String city_id);

    /**
     * Feedback title and content travel as form fields, with up to four optional photo slots that
     * drop out when null.
     */
    @FormUrlEncoded
    @POST("v1/feedback")
    Call<Result<Void>> SubmitFeedback(@Field("token") String token,
                                      @Field("title") String title,
                                      @Field("content") String content,
                                      @Field("photo_1") String photo_1,
                                      @Field("photo_2") String photo_2,
                                      @Field("photo_3") String photo_3,
                                      @Field("photo_4") String photo_4);

    @GET("v2/act/match_list")
    Call<Result<UserInfo_1 >> QueryContactUserList(@Query("token") String token,
                                                     @Query("search") String search,
                                                     @Query("page") int page,
                                                     @Query("per_page") int per_page);

    /**
     * The moment like, unlike, ignore and delete calls each take one int moment_id and return only
     * a status.
     */
    @GET("v2/moment/like")
    Call<Result<Void >> MomentLikeRequest(@Query("token") String token,
                                            @Query("moment_id") int moment_id);

    @GET("v2/moment/unlike")
    Call<Result<Void >> MomentUnLikeRequest(@Query("token") String token,
                                          @Query("moment_id") int moment_id);

    @GET("v2/moment/ignore")
    Call<Result<Void >> IgnoreMomentRequest(@Query("token") String token,
                                          @Query("moment_id") int moment_id);

    @GET("v2/moment/delete")
    Call<Result<Void >> DeleteMomentRequest(@Query("token") String token,
                                            @Query("moment_id") int moment_id);

    @GET("v2/profile/can_chat")
    Call<Result<DefaultModel>> CheckUserCanChatRequest(@Query("token") String token,
                                                      @Query("user_id") String user_id);

    /**
     * reply_to and to_user_id are ints, so they are always sent, and the caller chooses the value
     * used for a top-level comment.
     */
    @FormUrlEncoded
    @POST("v2/moment/comment/post")
    Call<Result<Void >> PostMomentComment(@Field("token") String token,
                                        @Field("moment_id") int moment_id,
                                        @Field("reply_to") int reply_to,
                                        @Field("comment") String comment,
                                        @Field("to_user_id") int to_user_id);

    /**
     * GetCommentByMomentId and GetCommentDetailByMomentId share the comments path; the detail
     * variant adds reply_to to narrow the result.
     */
    @GET("v2/moment/comments")
    Call<Result<CommentInfo_1 >> GetCommentByMomentId(@Query("token") String token,
                                                    @Query("moment_id") int moment_id,
                                                    @Query("page") int page,
                                                    @Query("per_page") int per_page);

    @GET("v2/moment/comments")
    Call<Result<CommentInfo_1 >> GetCommentDetailByMomentId(@Query("token") String token,
                                                      @Query("moment_id") int moment_id,
                                                            @Query("reply_to") int reply_to,
                                                      @Query("page") int page,
                                                      @Query("per_page") int per_page);

    /**
     * set_view_you is an int and is always sent alongside the paging values.
     */
    @GET("v2/moment/by_user")
    Call<Result<MomentInfo_1 >> QueryMomentListByUserId(@Query("token") String token,
                                                             @Query("user_id") int user_id,
                                                             @Query("page") int page,
                                                             @Query("per_page") int per_page,
                                                             @Query("set_view_you") int set_view_you);


    /**
     * The three report calls post their reason or content as form fields, so long text stays out
     * of the URL.
     */
    @FormUrlEncoded
    @POST("v2/moment/report")
    Call<Result<Void >> ReportMomentRequest(@Field("token") String token,
                                            @Field("moment_id") int moment_id,
                                                @Field("reason") String reason);

    @FormUrlEncoded
    @POST("v2/moment/comment/report")
    Call<Result<Void>> ReportCommentRequest(@Field("token") String token,
                                            @Field("comment_id") int comment_id,
                                            @Field("reason") String reason);


    @FormUrlEncoded
    @POST("v1/act/report")
    Call<Result<Void >> ReportUserRequest(@Field("token") String token,
                                          @Field("to_id") int to_id,
                                          @Field("content") String content);

    @GET("v1/u/list")
    Call<Result<UserInfo_1 >> QueryFeaturedList(@Query("token") String token,
                                                @Query("page") int page,
                                                @Query("per_page") int per_page);

    /**
     * hidden is sent as an int flag.
     */
    @GET("v1/profile/hidden")
    Call<Result<Void >> SetUserHidden(@Query("token") String token,
                                          @Query("hidden") int hidden);

    @GET("v2/profile/set_chat")
    Call<Result<Void >> SetUserChatRequest(@Query("token") String token,
                                      @Query("user_id") int user_id);

    /**
     * SetUserPushSwitch sends a type name and an int value. GetUserPushSwitch returns the settings
     * as a DefaultModel.
     */
    @GET("v2/set/push_switch")
    Call<Result<Void >> SetUserPushSwitch(@Query("token") String token,
                                           @Query("type") String type,
                                           @Query("value") int value);

    @GET("v2/get/push_switch")
    Call<Result<DefaultModel >> GetUserPushSwitch(@Query("token") String token);

    /**
     * The buy calls pass package_id as a String, and a null id is left out of the query.
     */
    @GET("v2/app/buy_lucky")
    Call<Result<Void >> BuyLuckyRequest(@Query("token") String token,
                                            @Query("package_id") String package_id);

    @GET("v2/app/buy_package")
    Call<Result<Void >> BuyPackageRequest(@Query("token") String token,
                                           @Query("package_id") String package_id);

    @GET("v2/app/buy_superlike")
    Call<Result<Void >> BuySuperlikeRequest(@Query("token") String token,
                                          @Query("package_id") String package_id);

    /**
     * Two overloads share the gift path. One builds the query from typed arguments; the other
     * copies every map entry into the query. Retrofit throws IllegalArgumentException for a null
     * map or a null key or value.
     */
    @GET("v2/app/buy_image_gift")
    Call<Result<Void >> SendGiftRequest(@Query("token") String token ,@Query("id") int id ,@Query("to_id") int to_id );

    @GET("v2/app/buy_image_gift")
    Call<Result<Void>> SendGiftRequest(@QueryMap Map<String, String> params);

    @GET("v2/chat/conv_id")
    Call<Result<MessageInfo>> QueryConvId(@Query("token") String token,
                                          @Query("user_id") int user_id);

    /**
     * min_id is a long, so message ids beyond the int range still fit. The page and user values
     * are ints and are always sent.
     */
    @GET("v2/chat/messages")
    Call<Result<MessageInfoSubList>> QueryMessageSubList(@Query("token") String token,
                                                         @Query("page") int page,
                                                         @Query("per_page") int per_page,
                                                         @Query("user_id") int user_id,
                                                         @Query("min_id") long min_id);

    /**
     * Takes an int conv_id, while QueryConvId above returns a MessageInfo for a given user_id.
     */
    @GET("v2/chat/mark_read")
    Call<Result<Void>> markRead(@Query("token") String token,
                                @Query("conv_id") int conv_id);

    @GET("v2/studio/users")
    Call<Result<List<UserInfo>>> getLiveUsers(@Query("token") String token,
                                              @Query("id") String id);

    @GET("v3/app/buy_boost")
    Call<Result<Void >> BuyBoostRequest(@Query("token") String token ,@Query("package_id") String package_id );

    @FormUrlEncoded
    @POST("v2/boost/start")
    Call<Result<DefaultModel >> BoostStartRequest(@Field("token") String token);

    @GET("v2/im/gen")
    Call<Result<DefaultModel >> GetIMUserSig(@Query("token") String token);

    @GET("v1/profile/verify_status")
    Call<Result<DefaultModel >> GetProfileVerifyStatus(@Query("token") String token);


    @GET("v2/profile/update_vme")
    Call<Result<Void >> UpdateUserVideoMe(@Query("token") String token ,
                                          @Query("vme") int vme);

    /**
     * Coordinates travel as Strings, so the caller decides the decimal formatting, and a null
     * coordinate is dropped from the query.
     */
    @GET("v1/profile/update_gps")
    Call<Result<Void >> UpdateGPS(@Query("token") String token ,
                                  @Query("gps_lon") String gps_lon,
                                  @Query("gps_lat") String gps_lat);

    /**
     * Posted as a form field rather than as multipart, so the photo String is URL-form-encoded
     * into the body as given.
     */
    @FormUrlEncoded
    @POST("v2/im/upload")
    Call<Result<DefaultModel >> UploadIMPhoto(@Field("token") String token,
                                   @Field("photo") String photo);

    /**
     * Links an external provider to the logged-in account using the same provider, access_token
     * and uniq_id values as OauthSignupRequest. GetUserConnects and UserUnConnectRequest read and
     * remove such links.
     */
    @GET("v2/profile/connect")
    Call<Result<Void>> UserConnectRequest(@Query("token") String token,
                                                @Query("provider") String provider,
                                                @Query("access_token") String access_token,
                                                      @Query("uniq_id") String uniq_id);

    @GET("v2/profile/connects")
    Call<Result<DefaultModel>> GetUserConnects(@Query("token") String token);

    @GET("v2/profile/unconnect")
    Call<Result<Void>> UserUnConnectRequest(@Query("token") String token,
                                          @Query("provider") String provider);



}
