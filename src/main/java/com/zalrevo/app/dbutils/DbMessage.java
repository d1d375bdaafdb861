/*
 * Stores chat messages in a local SQLite table, message_info, and reads, updates and deletes them
 * by user and conversation. One shared DbMessage from getInstance holds a single writable database
 * opened through the inner helper, which creates the table on first use and recreates it empty on
 * any version change. Inserts bind nine message fields to a compiled statement inside a
 * transaction, and reads map each cursor row back into a MessageInfoSub. Each row carries three
 * identifiers (the autoincrement _id, msg_id and req_id), and each update method matches on one of
 * them. The update methods catch and drop exceptions, so a failed update is silent.
 */
package com.zalrevo.app.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zalrevo.app.model.MessageInfoSub;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DbMessage {

	private SqlLitesHelper helper;
	/**
	 * Opened once in the constructor and reused by every query until closeDb is called.
	 */
	private SQLiteDatabase db;
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static DbMessage instance = null;

	/**
	 * getWritableDatabase runs the helper's onCreate the first time the database file is opened,
	 * so the table exists before any method here uses it.
	 */
	public DbMessage(Context context) {
		helper = new SqlLitesHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * Closes the database first and then the helper that opened it.
	 */
	public void closeDb() {
		db.close();
		helper.close();
	}

	/**
	 * Creates the instance on the first call only; the context passed on any later call is
	 * ignored.
	 */
	public static DbMessage getInstance(Context context) {
		if (instance == null)
			instance = new DbMessage(context);
		return instance;
	}

	/**
	 * 清空数据
	 */
	public void emptyFollowUser() {
		// Removes every row but keeps the table, and with AUTOINCREMENT new _id values keep
		// counting up from the highest one used before.
		db.execSQL("delete from message_info");
	}

	/**
	 * Inserts the whole list in one transaction and returns true only if every insert succeeds. An
	 * insert returning -1 or any exception returns false before setTransactionSuccessful, so
	 * endTransaction in finally rolls back every row of the batch. An empty list commits nothing
	 * and returns true.
	 */
	public boolean insertMessageListBySql(List<MessageInfoSub> infos) {
		SQLiteStatement stmt = null;
		try {
			String sql = "insert into message_info (msg_id,req_id,user_id,conv_id,type,message,time,addtime,state) values(?,?,?,?,?,?,?,?,?)";
			stmt = db.compileStatement(sql);
			db.beginTransaction();
			for (MessageInfoSub item : infos) {
				stmt.bindLong(1, item.id);
				stmt.bindLong(2, item.reqId);
				stmt.bindLong(3, item.user_id);
				stmt.bindLong(4, item.conv_id);
				stmt.bindLong(5, item.msg_type);
				stmt.bindString(6, item.message);
				stmt.bindLong(7, item.time);
				stmt.bindString(8, item.addtime);
				stmt.bindLong(9, item.state);
				long id = stmt.executeInsert();
				if (id < 0) {
					return false;
				}
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Inserts one message with no duplicate check and returns its new _id, or -1 if the insert
	 * fails or throws.
	 */
	public long insertMessageInfoBySql2(MessageInfoSub info) {
		long id = -1;
		SQLiteStatement stmt = null;
		try {
			List<MessageInfoSub> infos = new ArrayList<MessageInfoSub>();
			infos.add(info);
			String sql = "insert into message_info (msg_id,req_id,user_id,conv_id,type,message,time,addtime,state) values(?,?,?,?,?,?,?,?,?)";
			stmt = db.compileStatement(sql);
			db.beginTransaction();
			for (MessageInfoSub item : infos) {
				stmt.bindLong(1, item.id);
				stmt.bindLong(2, item.reqId);
				stmt.bindLong(3, item.user_id);
				stmt.bindLong(4, item.conv_id);
				stmt.bindLong(5, item.msg_type);
				stmt.bindString(6, item.message);
				stmt.bindLong(7, item.time);
				stmt.bindString(8, item.addtime);
				// The state comes from info rather than item, which here is the same object.
				stmt.bindLong(9, info.state);
				id = stmt.executeInsert();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (stmt != null)
				stmt.close();
		}
		return id;
	}

	/**
	 * Inserts the message only when no row already has its msg_id and returns the new _id; if a
	 * row exists nothing is inserted and -1 is returned.
	 */
	public long insertMessageInfoBySql(MessageInfoSub msginfo) {
		long id = -1;
		Cursor cursor = null;
		SQLiteStatement stmt = null;
		try {
			Vector<MessageInfoSub> infoList = new Vector<MessageInfoSub>();
			cursor = db
					.rawQuery("select * from message_info where (msg_id = ?)",
							new String[] { String.valueOf(msginfo.id) });
			// moveToFirst is false only on an empty result, so any matching row skips the insert.
			if (!cursor.moveToFirst()) {

				List<MessageInfoSub> infos = new ArrayList<MessageInfoSub>();
				infos.add(msginfo);

				String sql = "insert into message_info (msg_id,req_id,user_id,conv_id,type,message,time,addtime,state) values(?,?,?,?,?,?,?,?,?)";
				stmt = db.compileStatement(sql);
				db.beginTransaction();
				for (MessageInfoSub item : infos) {
					stmt.bindLong(1, item.id);
					stmt.bindLong(2, item.reqId);
					stmt.bindLong(3, item.user_id);
					stmt.bindLong(4, item.conv_id);
					stmt.bindLong(5, item.msg_type);
					stmt.bindString(6, item.message);
					stmt.bindLong(7, item.time);
					stmt.bindString(8, item.addtime);
					stmt.bindLong(9, msginfo.state);
					id = stmt.executeInsert();
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (db != null) {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cursor != null)
				cursor.close();
			if (stmt != null)
				stmt.close();
		}
		return id;
	}

	/**
	 * Owns the schema: a single message_info table keyed by an autoincrement _id.
	 */
	private class SqlLitesHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "com_tsdate_tcall_message_db";
		private static final int DB_VERSION = 1;

		public SqlLitesHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ "message_info"
					+ " ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "msg_id INTEGER,"
					+ "req_id INTEGER,"
					+ "user_id INTEGER,"
					+ "conv_id INTEGER,"
					+ "type INTEGER,"
					+ "message text,"
					+ "time INTEGER,"
					+ "addtime text,"
					+ "state INTEGER)";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored messages, because the table is dropped before
			// being recreated.
			dropTable(db);
			onCreate(db);
		}

		private void dropTable(SQLiteDatabase db) {
			String sql = "DROP TABLE IF EXISTS message_info";
			db.execSQL(sql);
		}

	}

	/**
	 * Returns one page of the conversation's messages, newest first by time. Page is 1-based, so
	 * page 3 with pageSize 20 builds limit 40,20 and returns rows 41 to 60. An exception returns
	 * the rows read so far.
	 */
	public List<MessageInfoSub> selectMessageInfoByUserId(int useId, int convId,
			int page, int pageSize) {
		List<MessageInfoSub> list = new ArrayList<MessageInfoSub>();
		Cursor cursor = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer();

			sqlBuffer.append("select * from message_info");
			sqlBuffer.append(" where (user_id = ? and conv_id = ?)");
			sqlBuffer.append(" order by time DESC");

			// The offset and count are plain ints joined into the SQL text instead of bound as
			// arguments.
			sqlBuffer.append(" limit "
					+ String.valueOf((page - 1) * pageSize) + ","
					+ String.valueOf(pageSize));
			cursor = db.rawQuery(sqlBuffer.toString(), new String[] {
					String.valueOf(useId), String.valueOf(convId) });
			MessageInfoSub item = null;
			while (cursor.moveToNext()) {
				item = new MessageInfoSub();
				item._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				item.id = cursor.getInt(cursor.getColumnIndex("msg_id"));
				item.reqId = cursor.getLong(cursor.getColumnIndex("req_id"));
				item.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				item.conv_id = cursor.getInt(cursor.getColumnIndex("conv_id"));
				item.msg_type = cursor.getInt(cursor.getColumnIndex("type"));
				item.message = cursor.getString(cursor
						.getColumnIndex("message"));
				item.time = cursor.getLong(cursor.getColumnIndex("time"));
				item.addtime = cursor.getString(cursor
						.getColumnIndex("addtime"));
				item.state = cursor.getInt(cursor.getColumnIndex("state"));
				list.add(item);
			}
		} catch (Exception e) {
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据用户id和会话id 删除消息
	 */

	public void delMessageInfo(int useId, int convId) {
		// Removes every row for this user and conversation pair.
		String sql = "delete from message_info where (user_id = ? and conv_id = ?)";
		db.execSQL(sql, new String[] { String.valueOf(useId),
				String.valueOf(convId) });
	}

	/**
	 * 按时间倒序取该会话中第一条 msg_id 不为 0 的消息，返回其 msg_id；没有则返回 0
	 */
	public long selectMinIdByUserId(int useId, int convId) {
		Cursor cursor = null;
		MessageInfoSub item = null;
		try {
			StringBuffer sqlBuffer = new StringBuffer();

			sqlBuffer.append("select * from message_info");
			sqlBuffer.append(" where (user_id = ? and conv_id = ? and msg_id != 0)");
			// When two rows share the same time, the one with the larger msg_id is picked.
			sqlBuffer.append(" order by time DESC,msg_id DESC");
			sqlBuffer.append(" limit " + "1");
			cursor = db.rawQuery(sqlBuffer.toString(), new String[] {
					String.valueOf(useId), String.valueOf(convId) });

			while (cursor.moveToNext()) {
				item = new MessageInfoSub();
				item.id = cursor.getInt(cursor.getColumnIndex("msg_id"));
				item.reqId = cursor.getLong(cursor.getColumnIndex("req_id"));
				item.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
				item.conv_id = cursor.getInt(cursor.getColumnIndex("conv_id"));
				item.msg_type = cursor.getInt(cursor.getColumnIndex("type"));
				item.message = cursor.getString(cursor
						.getColumnIndex("message"));
				item.time = cursor.getLong(cursor.getColumnIndex("time"));
				item.addtime = cursor.getString(cursor
						.getColumnIndex("addtime"));
				item.state = cursor.getInt(cursor.getColumnIndex("state"));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		// item stays null when no row matched or an exception occurred before the first row, and
		// both cases return 0.
		if (item != null)
			return item.id;
		return 0;
	}

	/**
	 * Sets msg_id and state 1 on every row with the given req_id.
	 */
	public void updateMessageInfo(int id, long reqId) {
		try {
			String sql = "update message_info set msg_id = ?,state = 1 where req_id = ?";
			db.execSQL(sql, new String[] { String.valueOf(id),
					String.valueOf(reqId) });
		} catch (Exception e) {
		}
	}

	/**
	 * reqId is compared with the _id column, so it must be the local row id, such as the value
	 * returned by the insert methods.
	 */
	public void updateMessageStateByReqId(long reqId, int state) {
		try {
			String sql = "update message_info set state = ? where _id = ?";
			db.execSQL(sql,
					new String[] { String.valueOf(state), String.valueOf(reqId) });
		} catch (Exception e) {
		}
	}
	
	/**
	 * Matches by _id like the overload above and also overwrites time, which changes where the row
	 * falls in the time-ordered page queries.
	 */
	public void updateMessageStateByReqId(long reqId, int state,long time) {
		try {
			String sql = "update message_info set state = ?,time = ? where _id = ?";
			db.execSQL(sql,
					new String[] { String.valueOf(state), String.valueOf(time),String.valueOf(reqId) });
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sets state, msg_id and time on the single row with this _id.
	 */
	public void updateMessageStateByReqId(long _id, int state,int id,long time) {
		try {
			String sql = "update message_info set state = ?,msg_id = ?,time = ? where _id = ?";
			db.execSQL(sql,
					new String[] { String.valueOf(state), String.valueOf(id),String.valueOf(time),String.valueOf(_id)});
		} catch (Exception e) {
		}
	}

	/**
	 * The first argument is compared with the req_id column here, so every row sharing that req_id
	 * is updated.
	 */
	public void updateMessageStateByReqId2(long _id, int state,int id,long time) {
		try {
			String sql = "update message_info set state = ?,msg_id = ?,time = ? where req_id = ?";
			db.execSQL(sql,
					new String[] { String.valueOf(state), String.valueOf(id),String.valueOf(time),String.valueOf(_id)});
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Matches by req_id, unlike the overload of updateMessageStateByReqId with the same
	 * parameters, which matches by _id.
	 */
	public void updateMessageStateByReqId2(long reqId, int state) {
		try {
			String sql = "update message_info set state = ? where req_id = ?";
			db.execSQL(sql,
					new String[] { String.valueOf(state), String.valueOf(reqId) });
		} catch (Exception e) {
		}
	}

	/**
	 * Turns every state 0 row into state 2 in one statement.
	 */
	public void updateMessageState() {
		try {
			String sql = "update message_info set state = 2 where state = 0";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the message text of every row whose msg_id equals msgId.
	 */
	public void updateMessageContent(String content, int msgId) {
		try {
			String sql = "update message_info set message = ? where msg_id = ?";
			db.execSQL(sql, new String[] { content, String.valueOf(msgId) });
			sql = "update message_info set message = ? where msg_id = ?";
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

}
