/*
 * Reads a custom chat message whose data is a JSON object describing a picture. Type, URL, width
 * and height are copied into fields, width and height are coerced to int, and type is also stored
 * as the message extra; the display string is always "[Image]".
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.HashMap;

public class PictureMessageBean extends TUIMessageBean {
  private String type;
  private String picture_url;
  private int picture_width;
  private int picture_height;

  @Override
  public void onProcessMessage(V2TIMMessage v2TIMMessage) {
    // These are reset first, so a JSON syntax error caught below leaves empty strings and zero
    // sizes instead of values from an earlier call.
    type = "";
    picture_url = "";
    picture_width = 0;
    picture_height = 0;
    String data = new String(v2TIMMessage.getCustomElem().getData());
    try {
      Gson gson = new Gson();
      HashMap<String, Object> customData = gson.fromJson(data, HashMap.class);
      if (customData != null) {
        type = (String)customData.get("type");
        picture_url = (String)customData.get("picture_url");
        // Width and height may arrive as decimal strings such as "640" or as JSON numbers;
        // missing or unparsable values leave 0.
        picture_width = toInt(customData.get("picture_width"));
        picture_height = toInt(customData.get("picture_height"));
      }
    } catch (JsonSyntaxException e) {
    }

    setExtra(type);
  }

  /**
   * Gson turns untyped JSON numbers into Double, so 640 arrives as 640.0 and intValue truncates it
   * to 640. A string like "12px" fails to parse and gives 0, as does null.
   */
  private static int toInt(Object value) {
    if (value instanceof Number) {
      return ((Number) value).intValue();
    }
    if (value instanceof String) {
      try {
        return Integer.parseInt((String) value);
      } catch (NumberFormatException e) {
        return 0;
      }
    }
    return 0;
  }

  public String getType() {
    return type;
  }

  public String getPictureUrl() {
    return picture_url;
  }

  public int getPictureWidth() {
    return picture_width;
  }

  public int getPictureHeight() {
    return picture_height;
  }

  @Override
  public String onGetDisplayString() {
    return "[Image]";
  }

}
