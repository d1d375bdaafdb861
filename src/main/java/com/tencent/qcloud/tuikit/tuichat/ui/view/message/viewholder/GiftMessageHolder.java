/*
 * Shows a gift message as an image inside the shared message bubble. The base holder builds the
 * item around the layout returned by getVariableLayout. Each bind then does one of two things: it
 * loads the gift image with Glide by appending the bean's image name to a fixed base address, or
 * it falls back to a default drawable when the name is empty.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.message.GiftMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class GiftMessageHolder extends MessageContentHolder {
    private ImageView img_gift;

    public GiftMessageHolder(View itemView) {
        super(itemView);
        // Looked up once in the constructor and reused on every later bind of this holder.
        img_gift = itemView.findViewById(R.id.img_gift);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_gift;
    }

    @Override
    public void layoutVariableViews(TUIMessageBean msg, final int position) {
        // A bean of any other type leaves the image exactly as the previous bind left it.
        if (!(msg instanceof GiftMessageBean)) {
            return;
        }
        final GiftMessageBean giftMessageBean = (GiftMessageBean) msg;

        if (!TextUtils.isEmpty(giftMessageBean.getImage())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.gift_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            Glide.with(TUILogin.getAppContext())
                    .load("https://s.gift-images.example/image_gift/" + giftMessageBean.getImage())
                    .apply(options)
                    .into(img_gift);
        } else {
            // Clearing cancels any load still pending from an earlier bind, so a late result
            // cannot replace the default image set next.
            Glide.with(TUILogin.getAppContext()).clear(img_gift);
            img_gift.setImageResource(R.drawable.gift_default);
        }
    }
}
