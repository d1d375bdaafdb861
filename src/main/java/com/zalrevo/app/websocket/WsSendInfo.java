/*
 * Holds the parameters of one outgoing websocket request and serialises them to a JSON string
 * keyed by "r". createSendInfo picks the payload by type: a fixed chain of string comparisons
 * handles the ping, login, lucky, package, party and chat requests, and any type registered in
 * FIELDS is written generically by reading the listed public fields through reflection. Callers
 * set the public fields first and then call createSendInfo.
 */
package com.zalrevo.app.websocket;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WsSendInfo {
	public static final String TYPE_VIDEO_APPROVE = "studio_video_accept";
	public static final String TYPE_VIDEO_CANCEL = "studio_video_cancel";

	/** The requests of the calls and live rooms: each writes "r", "_id" and these fields. */
	private static final Map<String, String[]> FIELDS = new HashMap<>();

	static {
		// Each name here must match a public field of this class exactly, because createSendInfo
		// looks it up with getField. A mismatch throws inside the try block and yields an empty
		// string.
		FIELDS.put("begin_video", new String[] { "to_id", "is_video" });
		FIELDS.put("video_txt", new String[] { "to_id", "text" });
		FIELDS.put("studio_txt", new String[] { "studio_id", "text" });
		FIELDS.put("ag_hang_up", new String[] { "video_chat_id", "is_ag_connect" });
		// An empty array means this type sends only "r" and "_id".
		FIELDS.put(TYPE_VIDEO_CANCEL, new String[] {});
		for (String type : new String[] { "studio_video_reject", TYPE_VIDEO_APPROVE, "studio_hang_up", "studio_video_hang", "studio_video_join_succ", "ping_studio" })
			FIELDS.put(type, new String[] { "studio_id" });
		for (String type : new String[] { "ag_ping_video", "ag_join_channel_success", "ag_pick_up" })
			FIELDS.put(type, new String[] { "video_chat_id" });
	}

	public String type;
	public String token;
	public long reqId;
	public String to_id;
	public int  is_video;
	public int  is_lucky;
	public int  call_id;
	public String text;
	public int image_id;
	public int room_id;
	public int party_id;
	public String studio_id;
	public String video_chat_id;
	public int is_ag_connect;
	
	public int reqCount;
	
	public String createSendInfo()
	{
		// Returned unchanged when anything in the try block throws, including a null type, so
		// callers get "" instead of an exception.
		String retString = "";
		try
		{
			JSONObject jsObj = new JSONObject();
			
			if(type.equals("ping"))
			{
				jsObj.put("r", "ping");
			}
			else if(type.equals("login"))
			{
				jsObj.put("r", "login");
				jsObj.put("api_version", 1);
				jsObj.put("token", token);
			}
			else if(type.equals("lucky_in"))
			{
				jsObj.put("r", "lucky_in");
				jsObj.put("_id", reqId);
			}
			else if(type.equals("lucky_out"))
			{
				jsObj.put("r", "lucky_out");
				jsObj.put("_id", reqId);
			}
			else if(type.equals("package_begin"))
			{
				jsObj.put("r", "package_begin");
				jsObj.put("_id", reqId);
				jsObj.put("to_id", to_id);
				jsObj.put("is_video", is_video);
				jsObj.put("is_lucky", is_lucky);
				jsObj.put("call_id", call_id);
			}
			else if(type.equals("package_end"))
			{
				jsObj.put("r", "package_end");
				jsObj.put("_id", reqId);
				jsObj.put("call_id", call_id);
			}
			else if(type.equals("package_room_id"))
			{
				jsObj.put("r", "package_room_id");
				jsObj.put("_id", reqId);
				jsObj.put("call_id", call_id);
				jsObj.put("room_id", room_id);
			}
			else if(type.equals("package_ping"))
			{
				jsObj.put("r", "package_ping");
				jsObj.put("_id", reqId);
				jsObj.put("call_id", call_id);
			}
			else if(type.equals("party_ping"))
			{
				jsObj.put("r", "party_ping");
				jsObj.put("_id", reqId);
				jsObj.put("party_id", party_id);
			}
			else if(type.equals("chat"))
			{
				jsObj.put("r", "chat");
				jsObj.put("_id", reqId);
				jsObj.put("to_id", to_id);
				jsObj.put("text", text);
			}
			else if(type.equals("chat_gift"))
			{
				jsObj.put("r", "chat_gift");
				jsObj.put("to_id", to_id);
				jsObj.put("image_id", image_id);
			}
			else if(FIELDS.containsKey(type))
			{
				jsObj.put("r", type);
				jsObj.put("_id", reqId);
				for (String field : FIELDS.get(type))
					jsObj.put(field, WsSendInfo.class.getField(field).get(this));
			}
			
			// A type found neither in the branches above nor in FIELDS falls through with an empty
			// object, which gives "{}".
			retString = jsObj.toString();
		} 
		catch (Exception e)
		{

		}
		
		return retString;
	}

}
