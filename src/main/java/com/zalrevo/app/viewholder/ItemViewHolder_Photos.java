/*
 * Caches the views of a photo-list row: the photo, a text, an avatar and name, a like icon with
 * its count and an img_more icon. Each field is looked up once from itemView by id, so rebinding a
 * recycled row avoids repeated tree searches.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

public class ItemViewHolder_Photos extends RecyclerView.ViewHolder {

    public LinearLayout layout_item;
    public ImageView img_photo;
    public TextView tv_content;
    public ImageView img_head;
    public TextView tv_name;
    public ImageView img_like;
    public TextView tv_like_num;
    public ImageView img_more;

    /**
     * Every cast must match the layout's view class, or construction throws ClassCastException.
     */
    public ItemViewHolder_Photos(View itemView) {
        super(itemView);
        layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
        img_photo = (ImageView) itemView.findViewById(R.id.img_photo);
        tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_like = (ImageView) itemView.findViewById(R.id.img_like);
        tv_like_num = (TextView) itemView.findViewById(R.id.tv_like_num);
        img_more = (ImageView) itemView.findViewById(R.id.img_more);
    }
}
