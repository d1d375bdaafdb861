/*
 * Shows a user's profile after a live session ends and offers chat, video call and like actions.
 * initView stores the user passed in the intent, then getUserInfo fetches the profile again. On
 * success, displayUi draws the page and replaces the stored user with the one returned. Every
 * action reads that stored user, so all of them do nothing while it is null. modifyLike edits the
 * user's like and match flags in place after each server reply.
 */
package com.zalrevo.app.kt.activity

import android.content.Intent
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.zalrevo.app.R
import com.zalrevo.app.databinding.ActivityLiveEndBinding
import com.zalrevo.app.kt.base.BaseActivity
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.model.ChatInfo
import com.zalrevo.app.model.DefaultModel
import com.zalrevo.app.model.MomentInfo_1
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.net.ApiClient
import com.zalrevo.app.net.BaseCallback
import com.zalrevo.app.net.Result
import com.zalrevo.app.utils.MarketUtils
import com.zalrevo.app.websocket.WsManagerNew
import com.zalrevo.app.websocket.WsSendInfo
import retrofit2.Call
import retrofit2.Response

class LiveEndActivity : BaseActivity<ActivityLiveEndBinding>() {

    /**
     * The user being shown. It is null when the intent carried none, and then no request or action
     * runs.
     */
    private var userInfo: UserInfo? = null

    override fun fullNavigation(): Boolean {
        return true
    }

    override fun getGesturesNavigationBarColor(): Int {
        return getColor(R.color.color_00000000)
    }

    override fun initView() {
        hideTopBarAndStatus()
        // The nullable cast turns a missing "data" extra into null instead of a crash. This line
        // must come before getUserInfo, which reads the field.
        userInfo = intent.getSerializableExtra("data") as UserInfo?
        getUserInfo()
    }

    override fun setListener() {
        binding.ivClose.setOnSingleClickListener {
            finish()
        }

        // ChatInfo copies the stored user's id, chat permission and block flag, so the can_chat
        // reset made by an unlike is carried into a chat opened afterwards.
        binding.ivChat.setOnSingleClickListener {
            userInfo?.let { userInfo ->
                val chatInfo = ChatInfo().apply {
                    id = userInfo.user_id.toString()
                    can_chat = userInfo.can_chat
                    is_blocked = userInfo.is_blocked
                }
                val intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("chatInfo", chatInfo)
                startActivity(intent)
            }
        }

        // Sends begin_video with is_video 1 to this user's id. A failure while sending is only
        // printed, and this screen shows nothing for it.
        binding.ivVideoChat.setOnSingleClickListener {
            userInfo?.let { userInfo ->
                val wsSendInfo = WsSendInfo().apply {
                    type = "begin_video"
                    is_video = 1
                    to_id = userInfo.user_id.toString()
                }
                try {
                    WsManagerNew.getInstance().sendMsg(wsSendInfo.createSendInfo())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        binding.ivState.setOnSingleClickListener {
            modifyLike()
        }
    }

    override fun observe() {

    }

    /**
     * Returns an empty string when no token is stored. The result goes unchanged into every API
     * call here.
     */
    private fun getToken(): String? {
        return getSharedPreferences("setting", MODE_PRIVATE).getString("token", "")
    }

    private fun displayUi(userInfo: UserInfo) {
        // Replaces the stored user so later actions use the fetched data rather than the intent's
        // copy.
        this.userInfo = userInfo
        // The avatar is loaded at 140 dp square with a 70 dp corner radius, half its size, so
        // after the center crop it appears as a circle.
        Glide.with(this)
            .load(userInfo.photo_url)
            .override(ScreenUtils.dpToPx(this, 140))
            .transform(
                CenterCrop(),
                RoundedCornersTransformation(ScreenUtils.dpToPx(this, 70), 0)
            )
            .into(binding.ivHead)

        binding.tvName.text = userInfo.name

        // The badge's colour, trailing icon and text depend on gender: 1 shows the male age, 2 the
        // female age, and 3 both. For any other value nothing is set, but intoBackground still
        // applies the builder.
        binding.tvAgeGender.shapeDrawableBuilder.apply {
            when (userInfo.gender) {
                1 -> {
                    setSolidColor(getColor(R.color.color_2196F3))
                    binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.mipmap.profile_male,
                        0
                    )
                    // If birth_male is null, the badge keeps whatever text it had before.
                    userInfo.birth_male?.let { binding.tvAgeGender.text = MarketUtils.GetUserAgeByCondition(this@LiveEndActivity, it).toString() }
                }

                2 -> {
                    setSolidColor(getColor(R.color.color_F06292))
                    binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.mipmap.profile_female,
                        0
                    )
                    userInfo.birth_female?.let { binding.tvAgeGender.text = MarketUtils.GetUserAgeByCondition(this@LiveEndActivity, it).toString() }
                }

                3 -> {
                    setSolidColor(getColor(R.color.color_FA954C))
                    binding.tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        0,
                        R.mipmap.profile_couple,
                        0
                    )
                    // couple: "maleAge/femaleAge"
                    val stringBuilder = StringBuilder()
                    // Either age may be missing, and the slash is added only when both are
                    // present. For example, ages 30 and 28 give "30/28", and only the female age
                    // gives "28".
                    userInfo.birth_male?.let { birth_male ->
                        stringBuilder.append(MarketUtils.GetUserAgeByCondition(this@LiveEndActivity, birth_male))
                    }
                    userInfo.birth_female?.let { birth_female ->
                        if (stringBuilder.isNotEmpty()) {
                            stringBuilder.append("/")
                        }
                        stringBuilder.append(MarketUtils.GetUserAgeByCondition(this@LiveEndActivity, birth_female))
                    }
                    binding.tvAgeGender.text = stringBuilder.toString()
                }
            }
        }.intoBackground()

        // Each badge is shown only when its flag is exactly 1.
        binding.ivVerified.visibility = if (userInfo.verified == 1) View.VISIBLE else View.GONE
        binding.ivVip.visibility = if (userInfo.is_vip == 1) View.VISIBLE else View.GONE

        // Joins the country and city names with a comma and no space, for example "Spain,Madrid".
        binding.tvLocation.text = "${userInfo.country.name},${userInfo.city.name}"

        // A match outranks a plain like: when is_match is 1, the matched icon shows even if
        // is_like is also 1.
        if (userInfo.is_match == 1) {
            binding.ivState.setImageResource(R.mipmap.icon_live_end_matched)
        } else if (userInfo.is_like == 1) {
            binding.ivState.setImageResource(R.mipmap.icon_live_end_liked)
        } else {
            binding.ivState.setImageResource(R.mipmap.icon_live_end_like)
        }
    }

    /**
     * Only the user object in the reply is used. If the request fails or returns no user, the page
     * shows no details, but the actions still work on the user from the intent.
     */
    private fun getUserInfo() {
        val userInfo = userInfo ?: return
        // Every path ends in hideLoading: in onSuccess before the data is checked, and in onFail
        // after the base class has handled the failure.
        showLoading()
        ApiClient.getApiService()
            .QueryMomentListByUserId(
                getToken(),
                userInfo.user_id,
                1,
                1,
                1,
            )
            .enqueue(object : BaseCallback<MomentInfo_1>() {
                override fun onSuccess(call: Call<Result<MomentInfo_1>>, data: MomentInfo_1?) {
                    hideLoading()
                    data?.let {
                        it.user?.let { userInfo -> displayUi(userInfo) }
                    }
                }

                override fun onFail(
                    call: Call<Result<MomentInfo_1>>,
                    t: Throwable?,
                    response: Response<Result<MomentInfo_1>>?,
                ) {
                    super.onFail(call, t, response)
                    hideLoading()
                }
            })
    }

    /**
     * Sends an unlike when is_like is 1 and a like otherwise. The local flags change only in
     * onSuccess, so a failed request leaves them as they were.
     */
    private fun modifyLike() {
        val user = userInfo ?: return
        showLoading()
        if (user.is_like == 1) {
            ApiClient.getApiService().UnLikeUser(getToken(), user.user_id)
                .enqueue(object : BaseCallback<Void?>() {
                    override fun onSuccess(call: Call<Result<Void?>>, data: Void?) {
                        hideLoading()
                        // An unlike clears like, chat permission and match together, and the icon
                        // returns to the plain like state.
                        user.is_like = 0
                        user.can_chat = 0
                        user.is_match = 0
                        binding.ivState.setImageResource(R.mipmap.icon_live_end_like)
                    }

                    override fun onFail(
                        call: Call<Result<Void?>>,
                        t: Throwable?,
                        response: Response<Result<Void?>>?,
                    ) {
                        super.onFail(call, t, response)
                        hideLoading()
                    }
                })
        } else {
            ApiClient.getApiService().LikeUser(getToken(), user.user_id)
                .enqueue(object : BaseCallback<DefaultModel?>() {
                    override fun onSuccess(call: Call<Result<DefaultModel?>>, data: DefaultModel?) {
                        hideLoading()
                        user.is_like = 1
                        // The reply decides whether there is a match, and a null body counts as no
                        // match. For example, is_match 1 shows the matched icon, and any other
                        // value shows the liked icon.
                        user.is_match = data?.is_match ?: 0
                        if (user.is_match == 1) {
                            binding.ivState.setImageResource(R.mipmap.icon_live_end_matched)
                        } else {
                            binding.ivState.setImageResource(R.mipmap.icon_live_end_liked)
                        }
                    }

                    override fun onFail(
                        call: Call<Result<DefaultModel?>>,
                        t: Throwable?,
                        response: Response<Result<DefaultModel?>>?,
                    ) {
                        super.onFail(call, t, response)
                        hideLoading()
                    }
                })
        }
    }
}
