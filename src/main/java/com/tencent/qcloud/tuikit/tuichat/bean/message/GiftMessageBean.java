/*
 * Turns a custom chat message whose payload is a JSON object into a gift. onProcessMessage decodes
 * the bytes, reads gift_id, type and gift_image, and stores type as the extra; the display string
 * is type wrapped in brackets.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.HashMap;

public class GiftMessageBean extends TUIMessageBean {
  private String type;
  private String gift_image;
  private String gift_id;

  @Override
  public String onGetDisplayString() {
    return "[" + type + "]";
  }

  @Override
  public void onProcessMessage(V2TIMMessage v2TIMMessage) {
    // Fields start as empty strings, so malformed JSON leaves them empty, while a parsed object
    // that lacks a key sets that field to null.
    gift_id = "";
    type = "";
    gift_image = "";
    String data = new String(v2TIMMessage.getCustomElem().getData());
    try {
      Gson gson = new Gson();
      HashMap<String, Object> customData = gson.fromJson(data, HashMap.class);
      if (customData != null) {
        gift_id = (String)customData.get("gift_id");
        type = (String)customData.get("type");
        gift_image = (String)customData.get("gift_image");
      }
    } catch (JsonSyntaxException e) {
    }

    setExtra(type);
  }

  public String getType() {
    return type;
  }

  public String getImage() {
    return gift_image;
  }

}
