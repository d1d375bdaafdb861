/*
 * Caches the views of one post row: avatar, name, gender and verify icons, an img_more icon,
 * expandable text, a photo container, location with time, and like and comment texts. The
 * constructor looks up every field once by id, and binding code then fills these references each
 * time the row is recycled.
 */
package com.zalrevo.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.zalrevo.app.R;

public class ItemViewHolder_Moment extends RecyclerView.ViewHolder {

    public LinearLayout layout_item;
    public ImageView img_head;
    public TextView tv_name;
    public ImageView img_gender;
    public ImageView img_verify;
    public ImageView img_more;
    /**
     * tv_content is an ExpandableTextView from the com.ctetin expandabletextviewlibrary library,
     * so the layout entry with id tv_content must be that class or a subclass for its cast in the
     * constructor to succeed.
     */
    public ExpandableTextView tv_content;
    public LinearLayout layout_photo;
    public LinearLayout layout_location;
    public ImageView img_location;
    public TextView tv_location_time;
    public LinearLayout layout_like;
    public ImageView img_like;
    public TextView tv_like;
    public TextView tv_comment;

    /**
     * img_gender is declared fourth but assigned last; the order has no effect, since every lookup
     * searches itemView separately.
     */
    public ItemViewHolder_Moment(View itemView) {
        super(itemView);
        layout_item = (LinearLayout) itemView.findViewById(R.id.layout_item);
        img_head = (ImageView) itemView.findViewById(R.id.img_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        img_verify = (ImageView) itemView.findViewById(R.id.img_verify);
        img_more = (ImageView) itemView.findViewById(R.id.img_more);
        tv_content = (ExpandableTextView) itemView.findViewById(R.id.tv_content);
        layout_photo = (LinearLayout) itemView.findViewById(R.id.layout_photo);
        layout_location = (LinearLayout) itemView.findViewById(R.id.layout_location);
        img_location = (ImageView) itemView.findViewById(R.id.img_location);
        tv_location_time = (TextView) itemView.findViewById(R.id.tv_location_time);
        layout_like = (LinearLayout) itemView.findViewById(R.id.layout_like);
        img_like = (ImageView) itemView.findViewById(R.id.img_like);
        tv_like = (TextView) itemView.findViewById(R.id.tv_like);
        tv_comment = (TextView) itemView.findViewById(R.id.tv_comment);
        img_gender = (ImageView) itemView.findViewById(R.id.img_gender);
    }
}
