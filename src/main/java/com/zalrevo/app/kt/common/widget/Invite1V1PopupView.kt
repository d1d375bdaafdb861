/*
 * Shows a positioned popup card for a one-to-one video call, filling name, badges, age tag and
 * avatar from a UserInfo and reporting button taps to the supplied listener. Views are looked up
 * in onCreate, so the lateinit fields must not be touched before it runs. A global layout listener
 * on the name recomputes the name's maximum width whenever the reject button moves, and destroy
 * unregisters it.
 */
package com.zalrevo.app.kt.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.hjq.shape.view.ShapeTextView
import com.lxj.xpopup.core.PositionPopupView
import com.zalrevo.app.R
import com.zalrevo.app.kt.common.util.OnActionClickListener
import com.zalrevo.app.kt.common.util.ScreenUtils
import com.zalrevo.app.kt.common.util.setOnSingleClickListener
import com.zalrevo.app.model.UserInfo
import com.zalrevo.app.utils.MarketUtils
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

@SuppressLint("ViewConstructor")
class Invite1V1PopupView(mContext: Context, val userInfo: UserInfo, val isSender: Boolean = false, val actionListener: OnActionClickListener) :
    PositionPopupView(mContext) {

    private lateinit var tvName: TextView
    private lateinit var tvAgeGender: ShapeTextView
    private lateinit var ivVerified: ImageView
    private lateinit var ivVip: ImageView
    private lateinit var ivReject: ImageView
    private lateinit var rootContent: ConstraintLayout
    private lateinit var ivAgreement: ImageView
    private lateinit var ivHead: ImageView
    private lateinit var tvDesc: TextView

    /**
     * Last seen left edge of the reject button in pixels; starting at 0, the first layout that
     * places the button elsewhere triggers a width update.
     */
    private var beforeRejectLeft = 0

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_invite_1v1
    }

    override fun onCreate() {
        super.onCreate()

        tvName = findViewById(R.id.tv_name)
        tvAgeGender = findViewById(R.id.tv_age_gender)
        ivVerified = findViewById(R.id.iv_verified)
        ivVip = findViewById(R.id.iv_vip)
        ivReject = findViewById(R.id.iv_reject)
        rootContent = findViewById(R.id.root_content)
        ivAgreement = findViewById(R.id.iv_agreement)
        ivHead = findViewById(R.id.iv_head)
        tvDesc = findViewById(R.id.tv_desc)

        // Hidden for the sender, and resetNameMaxWidth measures only against the reject button, so
        // this button never narrows the name.
        ivAgreement.visibility = if (!isSender) VISIBLE else GONE

        // 想要请求 layout 必须监听 name 的 layout
        tvName.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)

        tvName.text = userInfo.name
        ivVerified.visibility = if (userInfo.verified == 1) VISIBLE else GONE
        ivVip.visibility = if (userInfo.is_vip == 1) VISIBLE else GONE
        val shapeDrawableBuilder = tvAgeGender.shapeDrawableBuilder
        // Gender values 1, 2 and 3 each set a tag colour, trailing icon and age text; any other
        // value, or a null birth field, leaves the tag's text untouched.
        when(userInfo.gender) {
            1 -> {
                shapeDrawableBuilder.setSolidColor(context.getColor(R.color.color_2196F3))
                tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.profile_male, 0)
                userInfo.birth_male?.let{
                    tvAgeGender.text = MarketUtils.GetUserAgeByCondition(context, it).toString()
                }
            }

            2 -> {
                shapeDrawableBuilder.setSolidColor(context.getColor(R.color.color_F06292))
                tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.profile_female, 0)
                userInfo.birth_female?.let{
                    tvAgeGender.text = MarketUtils.GetUserAgeByCondition(context, it).toString()
                }
            }

            3 -> {
                shapeDrawableBuilder.setSolidColor(context.getColor(R.color.color_FA954C))
                tvAgeGender.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.profile_couple, 0)

                // A slash is added only after an appended first age, so a lone second age has no
                // leading slash and two nulls give an empty tag.
                StringBuilder().run {
                    userInfo.birth_male?.let{
                        append(MarketUtils.GetUserAgeByCondition(context, it))
                    }

                    userInfo.birth_female?.let{
                        if (length > 0) append("/")
                        append(MarketUtils.GetUserAgeByCondition(context, it))
                    }

                    tvAgeGender.text = toString()
                }
            }
        }
        // The colour chosen above reaches the view only when the builder is applied to its
        // background here.
        shapeDrawableBuilder.intoBackground()
        tvDesc.text = context.getString(if (isSender) R.string.calling else R.string.invite_video_chat)

        // A 24dp corner radius on a 48dp image makes the avatar round; the default head image
        // covers both loading and failure.
        Glide.with(this).load(userInfo.photo_url)
            .override(ScreenUtils.dpToPx(context, 48))
            .placeholder(R.mipmap.head_default_1)
            .error(R.mipmap.head_default_1)
            .transform(CenterCrop(), RoundedCornersTransformation(ScreenUtils.dpToPx(context, 24), 0))
            .into(ivHead)

        // 1002: reject
        ivReject.setOnSingleClickListener {
            actionListener.onActionClick(1002, this)
        }

        // 1001: agree
        ivAgreement.setOnSingleClickListener {
            actionListener.onActionClick(1001, this)
        }
    }

    override fun destroy() {
        super.destroy()
        // Stops later layouts from rewriting the name constraint after the popup is gone.
        removeGlobalListener()
    }

    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Applying the ConstraintSet causes another layout pass; the stored left edge keeps that
        // pass from recomputing while the button has not moved, so no layout loop forms.
        if(ivReject.left != beforeRejectLeft) {
            beforeRejectLeft = ivReject.left
            resetNameMaxWidth()
        }
    }

    private fun removeGlobalListener() {
        tvName.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    private fun resetNameMaxWidth() {
        // 动态设置 name 的 MaxWidth
        val maxWidth = ivReject.left - tvName.left -
                ScreenUtils.dpToPx(context, 8) -
                (if (ivVerified.visibility == View.VISIBLE) ScreenUtils.dpToPx(context, 18) else 0) -
                (if (ivVip.visibility == View.VISIBLE) ScreenUtils.dpToPx(context, 18) else 0) -
                (if (tvAgeGender.visibility == View.VISIBLE) tvAgeGender.width + ScreenUtils.dpToPx(context, 4) else 0)

        // Cloning the current constraints means only tv_name's max width changes when the set is
        // applied back.
        val set = ConstraintSet()
        set.clone(rootContent)
        set.constrainMaxWidth(R.id.tv_name, maxWidth)
        set.applyTo(rootContent)
    }
}
