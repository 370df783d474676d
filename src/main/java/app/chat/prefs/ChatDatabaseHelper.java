/*
 * Keeps a local SQLite chat store made of one friends table, created in onCreate, plus one message
 * table per friend that is named by that friend's id and created on demand. storeMessage is the
 * entry point for both sent and received messages. It makes sure the friend row and the dialog
 * table exist, then inserts or updates the message, which is kept as Gson JSON with a read flag of
 * "0" or "1". getDialogs and buildDialog build per-friend summaries from the friends row, the
 * newest message row and the unread count. Work is done in short open, query and close steps, and
 * most methods catch every exception, log it and return a default.
 */
package app.chat.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.AppLog;

import com.telnetia.app.chat.model.DialogModel;
import com.telnetia.app.chat.model.MessageModel;
import com.telnetia.app.chat.model.UserModel;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used to read the current user's info and to delete the database file in clearDatabase.
     */
    private final Context context;

    public ChatDatabaseHelper(Context context) {
        // Database file "Chat_Database" at schema version 1; raising the version makes the helper
        // call onUpgrade.
        super(context, "Chat_Database", null, 1);
        this.context = context;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, so a friend id such as a"b
     * becomes "a""b" and SQLite reads it as one table name. It is needed wherever a friend id is
     * spliced into SQL as a table name, because table names cannot be bound as ? parameters.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Reads the row with the highest id and decodes column 2, the JSON message column from
     * createDialogTable.
     */
    private MessageModel getLastMessage(UserModel user) {
        try {
            String selectQuery = "SELECT  * FROM " + quoteIdentifier(user.getId()) + " ORDER BY id DESC LIMIT 1";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            try {
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    MessageModel message = new Gson().fromJson(cursor.getString(2), MessageModel.class);
                    return message;
                }
            } finally {
                // Runs even after the early return, so the cursor and database are closed on every
                // path through the try.
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: getLastMessage: error = %s", e.getMessage());
        }
        // Reached when the table is missing or empty or anything threw. It builds a placeholder
        // with a random id, empty text and the user as both sender and receiver, dated from the
        // current user's createdAt read as yyyyMMddHHmmss. If parsing fails, the four-argument
        // constructor is used instead.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        try {
            Date chatTimestamp = simpleDateFormat.parse(PrefManager.getUserInfo(context).getCreatedAt());
            return new MessageModel(ChatUtils.generateRandomSuffix(), user, "", user, chatTimestamp, true);
        } catch (ParseException e) {
            return new MessageModel(ChatUtils.generateRandomSuffix(), user, "", user);
        }
    }

    /**
     * Counts rows whose read flag is "0", which addMessage writes for received messages. A missing
     * table makes the query throw, so the result stays 0.
     */
    private int getUnreadCount(UserModel user) {
        int count = 0;
        try {
            String selectQuery = "SELECT  * FROM " + quoteIdentifier(user.getId()) + " WHERE read=\"0\"";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            count = cursor.getCount();
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: getUnreadCount: error = %s", e.getMessage());
        }
        return count;
    }

    /**
     * Looks the table up in sqlite_master by the raw id, bound as a parameter. Stored table names
     * carry no surrounding quotes, so the raw id matches a table created through quoteIdentifier.
     */
    private boolean isDialogExist(UserModel user) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{user.getId()});
            cursor.moveToFirst();
            isExist = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: isDialogExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    /**
     * Guard used by addFriend, deleteFriend, getLastMessageId, getMessages and getMessagesRange.
     * Friend ids are unique, so there is at most one matching row.
     */
    private boolean isFriendExist(UserModel user) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM friends WHERE friend_id=?", new String[]{user.getId()});
            cursor.moveToFirst();
            isExist = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: isFriendExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    /**
     * Matches on the UNIQUE message_id column; storeMessage uses the result to choose between an
     * update and an insert. A missing table throws and yields false.
     */
    private boolean isMessageExist(MessageModel message, UserModel user) {
        boolean isExist = false;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + quoteIdentifier(user.getId()) + " WHERE message_id=?",
                    new String[]{message.getId()});
            cursor.moveToFirst();
            isExist = cursor.getCount() > 0;
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: isMessageExist: error = %s", e.getMessage());
        }
        return isExist;
    }

    private void deleteDialogTable(UserModel user) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // IF EXISTS turns dropping a table that was never created into a no-op.
            db.execSQL("DROP TABLE IF EXISTS " + quoteIdentifier(user.getId()));
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: deleteDialogTable: error = %s", e.getMessage());
        }
    }

    private void deleteFriend(UserModel user) {
        try {
            if (isFriendExist(user)) {
                SQLiteDatabase db = this.getWritableDatabase();
                db.delete("friends", "friend_id=?", new String[]{user.getId()});
                db.close();
            }
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: deleteFriend: error = %s", e.getMessage());
        }
    }

    /**
     * Returns one model per friends row, in whatever order SQLite yields, since there is no ORDER
     * BY. Columns 1 to 3 are friend_id, friend_name and friend_gender, as laid out in onCreate;
     * the id and friend_muted columns are not read.
     */
    public ArrayList<UserModel> getFriends() {
        ArrayList<UserModel> userModels = new ArrayList<>();
        try {
            String selectQuery = "SELECT  * FROM friends";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    userModels.add(new UserModel(cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3)));
                    cursor.moveToNext();
                }
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: getFriends: error = %s", e.getMessage());
        }
        return userModels;
    }

    /**
     * Returns column 0, the INTEGER PRIMARY KEY, of the newest row, or 0 when there is no friend
     * row, the table is empty or a query fails. New rows get the current largest id plus one, so
     * after three inserts into a fresh table this returns 3.
     */
    public int getLastMessageId(UserModel user) {
        int lastId = 0;
        try {
            if (isFriendExist(user)) {
                String selectQuery = "SELECT  * FROM " + quoteIdentifier(user.getId()) + " ORDER BY id DESC LIMIT 1";
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    lastId = cursor.getInt(0);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: getLastMessageId: error = %s", e.getMessage());
        }
        return lastId;
    }

    /**
     * Decodes the JSON of every row. If at least one row exists, the whole table is marked read.
     * Returns an empty list when the friend is unknown.
     */
    public ArrayList<MessageModel> getMessages(UserModel user) {
        ArrayList<MessageModel> messageModels = new ArrayList<>();
        try {
            if (isFriendExist(user)) {
                String selectQuery = "SELECT  * FROM " + quoteIdentifier(user.getId());
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        messageModels.add(new Gson().fromJson(cursor.getString(2), MessageModel.class));
                        cursor.moveToNext();
                    }
                    clearUnreadMessages(user);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: getMessages: error = %s", e.getMessage());
        }
        return messageModels;
    }

    public ArrayList<MessageModel> getMessagesRange(UserModel user, int firstId, int lastId) {
        ArrayList<MessageModel> messageModels = new ArrayList<>();
        try {
            if (isFriendExist(user)) {
                // BETWEEN includes both ends: firstId 5 and lastId 8 return the rows with ids 5,
                // 6, 7 and 8. firstId greater than lastId returns nothing. clearUnreadMessages
                // below marks the whole table read, not just this range.
                String selectQuery = "SELECT  * FROM " + quoteIdentifier(user.getId()) + " WHERE [id]BETWEEN " + firstId + " AND " + lastId;
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                cursor.moveToFirst();
                if (cursor.getCount() > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        messageModels.add(new Gson().fromJson(cursor.getString(2), MessageModel.class));
                        cursor.moveToNext();
                    }
                    clearUnreadMessages(user);
                }
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: getMessagesRange: error = %s", e.getMessage());
        }
        return messageModels;
    }

    /**
     * Returns "1" only when the friend row exists with friend_muted "1". An unknown friend or a
     * failed query gives "0".
     */
    public String isFriendMuted(UserModel user) {
        String muted = "0";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM friends WHERE friend_id=? AND friend_muted=\"1\"",
                    new String[]{user.getId()});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                muted = "1";
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: isFriendMuted: error = %s", e.getMessage());
        }
        return muted;
    }

    /**
     * Compares the sender with the current user. For a sent message, the receiver's table is used,
     * an existing row is updated or a new one is inserted as read, and the whole dialog is then
     * marked read. For a received message, the sender's table gets an unread row only if the id is
     * new; a duplicate is neither updated nor reported. Returns true only when a new received
     * message was stored.
     */
    public boolean storeMessage(MessageModel message) {
        UserModel user = message.getUser();
        UserModel receiver = message.getReceiver();
        if (user.getId().equals(PrefManager.getUserInfo(context).getId())) {
            addFriend(receiver);
            createDialogTable(receiver);
            if (isMessageExist(message, receiver)) {
                updateMessage(message, receiver);
            } else {
                addMessage(message, receiver, "1");
            }
            clearUnreadMessages(receiver);
        } else {
            addFriend(user);
            createDialogTable(user);
            if (!isMessageExist(message, user)) {
                addMessage(message, user, "0");
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the flag exactly as given, while isFriendMuted treats only "1" as muted. The brackets
     * are SQLite identifier quoting, and an unknown friend id updates no row.
     */
    public void setFriendMuted(UserModel user, String muted) {
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("friend_muted", muted);
            SQLiteDatabase db = this.getReadableDatabase();
            db.update("[" + "friends" + "]", cValues, "friend_id=?", new String[]{user.getId()});
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: setFriendMuted: error = %s", e.getMessage());
        }
    }

    /**
     * Inserts only when no row exists, so a friend's stored name and gender are never refreshed
     * here. New friends start unmuted with "0".
     */
    public void addFriend(UserModel user) {
        try {
            if (!isFriendExist(user)) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("friend_id", user.getId());
                values.put("friend_name", user.getName());
                values.put("friend_gender", user.getGender());
                values.put("friend_muted", "0");
                db.insert("friends", null, values);
                db.close();
            }
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: addFriend: error = %s", e.getMessage());
        }
    }

    /**
     * Stores the whole model as JSON, with message_id copied out for lookups. The table must
     * already exist. A repeated message_id breaks the UNIQUE constraint, and SQLiteDatabase.insert
     * then logs the error and returns -1 instead of throwing.
     */
    public void addMessage(MessageModel message, UserModel user, String read) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String jsonMessage = new Gson().toJson(message);
            ContentValues values = new ContentValues();
            values.put("message_id", message.getId());
            values.put("message", jsonMessage);
            values.put("read", read);
            String tableName = quoteIdentifier(user.getId());
            db.insert(tableName, null, values);
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: addMessage: error = %s", e.getMessage());
        }
    }

    /**
     * Sets read to "1" on unread rows. The numeric 0 in the clause still matches the stored text
     * "0", because SQLite applies the column's TEXT affinity to the literal.
     */
    public void clearUnreadMessages(UserModel user) {
        try {
            ContentValues cValues = new ContentValues();
            cValues.put("read", "1");
            SQLiteDatabase db = this.getReadableDatabase();
            String tableName = quoteIdentifier(user.getId());
            db.update(tableName, cValues, "read=0", null);
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: clearUnreadMessages: error = %s", e.getMessage());
        }
    }

    /**
     * Creates the per-friend message table only if sqlite_master lacks it. The id ordering is what
     * getLastMessage and getLastMessageId rely on, message_id is unique per dialog, message holds
     * JSON and read holds "0" or "1".
     */
    public void createDialogTable(UserModel user) {
        try {
            if (!isDialogExist(user)) {
                SQLiteDatabase db = this.getWritableDatabase();
                String CREATE_DIALOG_TABLE = "CREATE TABLE " + quoteIdentifier(user.getId()) + "(id INTEGER PRIMARY KEY," +
                        "message_id TEXT UNIQUE," +
                        "message TEXT," +
                        "read TEXT" + " )";
                db.execSQL(CREATE_DIALOG_TABLE);
                db.close();
            }
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: createDialogTable: error = %s", e.getMessage());
        }
    }

    public void clearDatabase() {
        // Deletes the whole file, including friends and every dialog table; the next open through
        // the helper runs onCreate again.
        context.deleteDatabase("Chat_Database");
    }

    /**
     * Removes the friends row first and then drops the message table; afterwards getDialogs no
     * longer lists the friend and getMessages returns an empty list.
     */
    public void removeFriend(UserModel user) {
        deleteFriend(user);
        deleteDialogTable(user);
    }

    /**
     * Replaces only the JSON column; the id and read flag stay as they were, and an unmatched
     * message_id changes nothing.
     */
    public void updateMessage(MessageModel message, UserModel user) {
        try {
            String jsonMessage = new Gson().toJson(message);
            ContentValues cValues = new ContentValues();
            cValues.put("message", jsonMessage);
            SQLiteDatabase db = this.getReadableDatabase();
            String tableName = quoteIdentifier(user.getId());
            db.update(tableName, cValues, "message_id=?", new String[]{message.getId()});
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: updateMessage: error = %s", e.getMessage());
        }
    }

    public void deleteMessage(MessageModel message, UserModel user) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String tableName = quoteIdentifier(user.getId());
            db.delete(tableName, "message_id=?", new String[]{message.getId()});
            db.close();
        } catch (Exception e) {
            AppLog.info("xmpp: DBHelper: deletedMessage: error = %s", e.getMessage());
        }
    }

    /**
     * Picks the other party of the message: the receiver when the current user sent it, otherwise
     * the sender. The dialog is keyed by that user's id and holds that user alone, with the same
     * summary queries as getDialogs.
     */
    public DialogModel buildDialog(MessageModel message) {
        UserModel sender = message.getUser();
        UserModel receiver = message.getReceiver();
        if (sender.getId().equals(PrefManager.getUserInfo(context).getId())) {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(receiver);
            return new DialogModel(receiver.getId(), receiver.getName(), users, getLastMessage(receiver),
                    getUnreadCount(receiver), false, isFriendMuted(receiver));
        } else {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(sender);
            return new DialogModel(sender.getId(), sender.getName(), users, getLastMessage(sender),
                    getUnreadCount(sender), false, isFriendMuted(sender));
        }
    }

    /**
     * Builds one dialog per friends row and runs three more queries for each. A friend without a
     * message table still gets a dialog, with the placeholder last message and 0 unread.
     */
    public ArrayList<DialogModel> getDialogs() {
        ArrayList<DialogModel> dialogs = new ArrayList<>();
        ArrayList<UserModel> friends = getFriends();
        for (UserModel user : friends) {
            ArrayList<UserModel> users = new ArrayList<>();
            users.add(user);
            DialogModel dialog = new DialogModel(user.getId(), user.getName(), users, getLastMessage(user),
                    getUnreadCount(user), false, isFriendMuted(user));
            dialogs.add(dialog);
        }
        return dialogs;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the friends table is created here; friend_id UNIQUE backs isFriendExist and
        // addFriend. Message tables come later from createDialogTable.
        String CREATE_FRIENDS_TABLE = "CREATE TABLE " + "friends" + "("
                + "id INTEGER PRIMARY KEY," +
                "friend_id TEXT UNIQUE," +
                "friend_name TEXT," +
                "friend_gender TEXT," +
                "friend_muted TEXT" + ")";
        db.execSQL(CREATE_FRIENDS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates only the friends table; the per-friend message tables are left as
        // they are.
        db.execSQL("DROP TABLE IF EXISTS friends");
        onCreate(db);
    }

    /**
     * Starts from a model holding only the given id and replaces it with the stored id, name and
     * gender when a row exists. A failed query therefore still returns the id-only model.
     */
    public UserModel getFriendById(String friendId){
        UserModel um=new UserModel(friendId);
        String selectQuery ="SELECT  * FROM friends WHERE friend_id=?";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{friendId});
            cursor.moveToFirst();
            if (cursor.getCount()>0) {
                um = new UserModel(cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
            cursor.close();
            db.close();
        }
        catch (Exception e){
            AppLog.info("xmpp: DBHelper: getFriendByID: error = %s", e.getMessage());
        }
        return um;
    }
}
