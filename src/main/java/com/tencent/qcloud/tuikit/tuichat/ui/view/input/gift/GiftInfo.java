/*
 * Holds a gift's id, image name and coin price, or one page of gifts.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input.gift;

import java.util.List;

public class GiftInfo {
	public int id;
	public String image;
	public int coins;

	public List<GiftInfo> groupDataList;
}
