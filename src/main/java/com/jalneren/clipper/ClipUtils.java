/*
 * Helper that wraps clip storage, the system clipboard and the ongoing notification. Inserts,
 * edits, favorite changes and deletes go through the content provider at Clip.CONTENT_URI. Lookups
 * and counts instead open the Clipboard table directly through DatabaseHelper and close it after
 * each call. The favorite column also carries a category: -1 marks an automatic recent clip pruned
 * by removeRecentClips, 1 a favorite, and hasClipName skips recent clips. setNotification compares
 * clipboard text with the last clip stored in settings, and getExpandableListAdapter groups a clip
 * cursor into per-day lists.
 */
package com.jalneren.clipper;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.SimpleExpandableListAdapter;

import com.jalneren.clipper.data.DatabaseHelper;
import com.jalneren.clipper.data.SettingsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ClipUtils {
  public static final String TAG = "ClipUtils";
  private Context context;
  private ContentResolver mContentResolver;
  private DatabaseHelper dbHelper;

  /**
   * Copy-mode values read from settings; BootReceiver starts the service for every mode except
   * ACTION_MODE_NONE.
   */
  public static final int ACTION_MODE_PROMPT = 0;
  public static final int ACTION_MODE_COPY = 1;
  public static final int ACTION_MODE_RECENT = 2;
  public static final int ACTION_MODE_NONE = 3;
  /**
   * Number of recent (favorite = -1) clips kept by removeRecentClips(false).
   */
  public static final int recentClipLength = 24;

  /**
   * A single fixed notification id, so each notify replaces the previous clipboard notification
   * and cancel removes it.
   */
  private final int NOTIFICATION_DEFAULT = 1;
  /**
   * Auto names grow word by word until they pass cropLengthForAutoClipName characters, then are
   * cut to maxCropLengthForAutoClipName.
   */
  private static final int cropLengthForAutoClipName = 16;
  private static final int maxCropLengthForAutoClipName = 24;

  public ClipUtils(Context context) {
    this.context = context;
    dbHelper = new DatabaseHelper(context);
    mContentResolver = context.getContentResolver();
  }

  /**
   * content must be non-null, since its length and word count are stored with it. A null name is
   * replaced by a unique auto name, favoriteOrCount goes into the favorite column as given, and
   * the row is stamped with the current time.
   */
  public void addToClip(String name, String type, String content, int favoriteOrCount) {
    if (name == null) {
      name = getClipNameFromContent(content);
    }
    long time = System.currentTimeMillis();
    ContentValues values = new ContentValues();
    values.put(Clip.LABEL_COLUMN, name);
    values.put(Clip.TYPE_COLUMN, type);
    values.put(Clip.CONTENT_COLUMN, content);
    values.put(Clip.TIME_COLUMN, time);
    values.put(Clip.LENGTH_COLUMN, content.length());
    values.put(Clip.WORDS_COLUMN, getWordCount(content));
    values.put(Clip.FAVORITE_COLUMN, favoriteOrCount);
    mContentResolver.insert(Clip.CONTENT_URI, values);
  }

  /**
   * Updates the row with this _id; unlike addToClip, the time column is left unchanged.
   */
  public void editClip(long id, String name, String type, String content, int favoriteOrCount) {
    if (name == null) {
      name = getClipNameFromContent(content);
    }
    ContentValues values = new ContentValues();
    values.put(Clip.LABEL_COLUMN, name);
    values.put(Clip.TYPE_COLUMN, type);
    values.put(Clip.CONTENT_COLUMN, content);
    values.put(Clip.LENGTH_COLUMN, content.length());
    values.put(Clip.WORDS_COLUMN, getWordCount(content));
    values.put(Clip.FAVORITE_COLUMN, favoriteOrCount);
    mContentResolver.update(Clip.CONTENT_URI, values, Clip._ID + "=?", new String[]{String.valueOf(id)});  
  }

  public static String getTimeAsString(Context context, long timeStamp) {
    String timeString = "none";
    // A timestamp of -1 means no time and yields "none"; otherwise the date and time follow the
    // device's locale formats.
    if (timeStamp != -1) {
      Date date = new Date(timeStamp);
      timeString = DateFormat.getDateFormat(context).format(date) + " " + 
      DateFormat.getTimeFormat(context).format(date);
    }
    return timeString;
  }

  /**
   * True when a row with a different _id already carries the label oldName; rows with favorite
   * below 0 (the recent clips) are ignored.
   */
  public boolean hasClipName(String oldName, long clickId) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor mCursor = db.query(Clip.CLIPBOARD_TABLE, 
    new String[] {Clip.LABEL_COLUMN}, Clip.LABEL_COLUMN + "=? AND " + Clip._ID + "<>? AND " + Clip.FAVORITE_COLUMN + ">=0", 
    new String[] {oldName, String.valueOf(clickId)}, null, null, null);
    boolean returnValue = false;
    if (mCursor.moveToFirst()) {
      // found one
      returnValue = true;
    }
    else {
      returnValue = false;
    }
    mCursor.close();
    db.close();
    return returnValue;
  }

  /**
   * Exact match on content across all rows, recent clips included.
   */
  public boolean hasClipContent(String content) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor mCursor = db.query(Clip.CLIPBOARD_TABLE, 
    new String[] {Clip.CONTENT_COLUMN}, Clip.CONTENT_COLUMN + "=?", 
    new String[] {content}, null, null, null);
    boolean returnValue = false;
    if (mCursor.moveToFirst()) {
      // found one
      returnValue = true;
    }
    else {
      returnValue = false;
    }
    mCursor.close();
    db.close();
    return returnValue;
  }


  public void updateFavorite(long id, boolean newFavorite) {
    ContentValues values = new ContentValues();
    values.put(Clip.FAVORITE_COLUMN, newFavorite);
    mContentResolver.update(Clip.CONTENT_URI, values, Clip._ID+"=?", new String[]{String.valueOf(id)});        
  }

  public void removeClip(long id) {
    mContentResolver.delete(Clip.CONTENT_URI, Clip._ID+"=?", new String[]{String.valueOf(id)});    
  }

  public void removeClipByName(String name) {
    mContentResolver.delete(Clip.CONTENT_URI, Clip.LABEL_COLUMN+"=?", new String[]{name});    
  }
  /**
   * Deletes recent clips (favorite = -1) only. With removeAll the whole set goes. Otherwise the
   * query uses LIMIT with offset 24 and count 1 to find the 25th newest id, then deletes that row
   * and every older one. Example: recent ids 1 to 30 give id 6, so ids 1 to 6 are removed and 7 to
   * 30 stay. With 24 or fewer recent clips the query finds no row and nothing is deleted.
   */
  public void removeRecentClips(boolean removeAll) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String filter = "";
    boolean success = true;
    if (removeAll == false) {
      // only keep X most recent
      Cursor cur = db.query(Clip.CLIPBOARD_TABLE, new String[] {Clip._ID}, Clip.FAVORITE_COLUMN+"=-1", null, null, null, Clip._ID + " DESC", ClipUtils.recentClipLength+",1");
      if (cur.moveToFirst()) {
        long highestRemoveId = cur.getLong(0);
        filter = " AND " + Clip._ID+"<="+highestRemoveId;
      }
      else {
        success = false;
      }
      cur.close();
    }
    if (success) {
      db.delete(Clip.CLIPBOARD_TABLE, Clip.FAVORITE_COLUMN+"=-1" + filter, null);
    }
    dbHelper.close();
  }

  /**
   * Deletes every row through the provider, favorites included.
   */
  public void emptyClipboard() {
    mContentResolver.delete(Clip.CONTENT_URI, null, null);
  }

  public int getTotalClipCount() {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cur = db.query(Clip.CLIPBOARD_TABLE, null,  null, null, null, null, null);
    int returnValue = cur.getCount();
    cur.close();
    db.close();
    return returnValue;
  }

  /**
   * Builds a label from the content's space-separated words, stopping once the name passes 16
   * characters and then cutting it to 24. Example: "the quick brown fox jumps" stops at "the quick
   * brown fox" (19 characters). If any row already uses that label, 1, 2 and so on are appended to
   * the cropped name until a free one is found, for example "the quick brown fox1".
   */
  public String getClipNameFromContent(String content) {
    String[] contentSplit = content.split(" ");
    String name = "";
    for (int i = 0; i < contentSplit.length; i++) {
      if (i != 0) {
        name += " ";
      }
      name += contentSplit[i];
      if (name.length() > cropLengthForAutoClipName) {
        break;
      }
    }
    if (name.length() > maxCropLengthForAutoClipName) {
      name = name.substring(0,maxCropLengthForAutoClipName);
    }
    String origName = name;
    int count = 0;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // Runs one query per candidate label and stops once a label matches no row.
    for (;;) {
      Cursor cur = db.query(Clip.CLIPBOARD_TABLE, new String[]{Clip._ID},  Clip.LABEL_COLUMN+"=?", new String[]{name}, null, null, null);
      int rescount = cur.getCount();
      cur.close();
      if (rescount == 0) {
        break;
      }
      count++;
      name = origName + count;
    }
    db.close();

    return name;
  }

  public int getFavoritesClipCount() {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // Counts only rows whose favorite value is exactly 1.
    Cursor cur = db.query(Clip.CLIPBOARD_TABLE, null,  Clip.FAVORITE_COLUMN+"=1", null, null, null, null);
    int returnValue = cur.getCount();
    cur.close();
    db.close();
    return returnValue;
  }

  /**
   * Opens a chooser for ACTION_SEND with the given MIME type, subject and text.
   */
  public void shareClip(String subject, String content, String type) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType(type);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    shareIntent.putExtra(Intent.EXTRA_TEXT,    content);
    context.startActivity(Intent.createChooser(shareIntent, "Share with:"));
  }


  /**
   * Returns an unshown builder, so callers add their own buttons before showing it.
   */
  public AlertDialog.Builder getOverwriteDialog(String name) {
    AlertDialog.Builder overwriteDialog = new AlertDialog.Builder(context)
    .setTitle("Clip found")
    .setMessage(name+" already exists. Do you wish to overwrite it?")
    .setIconAttribute(android.R.attr.alertDialogIcon);
    return overwriteDialog;
  }

  /**
   * Shows the current primary clip's text in the ongoing notification. The update runs when init
   * is set, or when the text differs from the last clip stored in settings and the two are not
   * both empty. Example: stored "abc" with clipboard "abc" does nothing, while stored "abc" with
   * an empty clipboard posts "Clipboard empty".
   */
  public void setNotification(boolean init) {
    SettingsManager settings = new SettingsManager(context);
    ClipboardManager mClipManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    String content = null;
    String oldClip = settings.getLastClip();
    if (mClipManager.hasPrimaryClip()) {
      ClipData data = mClipManager.getPrimaryClip();
      ClipData.Item item = data.getItemAt(0);
      // Only the first item is used, coerced to text, so non-text clips still yield a string.
      content = item.coerceToText(context).toString();
    }
    if ((!(TextUtils.isEmpty(content) && TextUtils.isEmpty(oldClip)) && (TextUtils.isEmpty(oldClip) || !oldClip.equals(content))) || init) {    
      NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      Intent clipintent = new Intent(context, ClipperDialogActivity.class);
      clipintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      PendingIntent pintent = PendingIntent.getActivity(context, 0, clipintent, PendingIntent.FLAG_UPDATE_CURRENT);
      String currentClip = "Currently on clipboard:";
      if (TextUtils.isEmpty(content)) {
        currentClip = "Clipboard empty";
        content = "No item on clipboard";
      }
      else {
        // The stored last clip changes only for non-empty text, so an empty clipboard keeps the
        // previous value for the next comparison.
        settings.edit().putLastClip(content).commit();
      }


      // init posts the notification even when the setting is off; otherwise the setting decides.
      if (init || settings.getNotification()) {
        Notification notification =  new Notification.Builder(context).setOngoing(true).setContentText(content)
          .setSmallIcon(R.drawable.icon).setContentTitle(currentClip).setContentIntent(pintent)
          .getNotification();

        mNotificationManager.notify(NOTIFICATION_DEFAULT, notification);
      }
    }
  }

  public void clearNotification() {
    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.cancel(NOTIFICATION_DEFAULT);
  }


  public AlertDialog.Builder getDeleteDialog(String name) {
    AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context)
    .setTitle("Delete clip")
    .setMessage("Do you wish to delete "+name+"?")
    .setIconAttribute(android.R.attr.alertDialogIcon);
    return deleteDialog;
  }

  /**
   * Counts tokens separated by spaces only, so a run of spaces counts as one gap and tabs or
   * newlines do not split words. For example, "a  b" gives 2, "a\nb" gives 1 and empty text gives
   * 0.
   */
  public int getWordCount(String st) {
    int count = 0;
    StringTokenizer stk = new StringTokenizer(st, " ");
    while (stk.hasMoreTokens()) {
        stk.nextToken();
        count += 1;
    }
    Log.d(TAG, "Number of words are: " + count);
    return count;
  }

  /**
   * Null or empty text is ignored. After the primary clip is set, setNotification(false) updates
   * the notification and the stored last clip only if the text changed.
   */
  public void copyToClipboard(String content) {
    if (!TextUtils.isEmpty(content)) {
      ClipboardManager mClipManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
      ClipData.Item clipItem = new ClipData.Item(content);
      ClipData clipData = new ClipData("My Clip", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN}, clipItem);
      mClipManager.setPrimaryClip(clipData);    
      setNotification(false);
    }
  }

  /**
   * Maps sort modes 0 to 3 (date, name, content, length) to an ascending ORDER BY term; any other
   * value gives null.
   */
  public static String getSortMode(int sortMode) {
    String sortFilter = null;
    switch (sortMode) {
      case 0: // date
        sortFilter = Clip.TIME_COLUMN + " ASC";
        break;
      case 1: // name
        sortFilter = Clip.LABEL_COLUMN + " ASC";
        break;
      case 2: // content
        sortFilter = Clip.CONTENT_COLUMN + " ASC";
        break;
      case 3: // length
        sortFilter = Clip.LENGTH_COLUMN + " ASC";
        break;
      default:
        break;
    }
    return sortFilter;
  }


  /**
   * Groups the cursor's rows by calendar day (MM/dd/yyyy in the default time zone), in order of
   * first appearance; an empty cursor gives no groups. For each new day the whole cursor is
   * rescanned to collect that day's rows as child maps keyed by column name, with time and content
   * under "time" and "content". Both cursor names refer to one cursor, so each rescan leaves it on
   * the first row and the outer loop resumes from the second row. Days that already have a group
   * are skipped by isDuplicate. Groups display "name" and children display "content".
   */
  public SimpleExpandableListAdapter getExpandableListAdapter(Cursor cursor, Context context) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
    List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
    Cursor groupCursor = cursor;
    Cursor childrenCursor = groupCursor;
    if (groupCursor.moveToFirst())
    {
     // Go thru parent cursor
     do
     {
      Map<String, String> curGroupMap = new HashMap<String, String>();

      long longDate = groupCursor.getLong(groupCursor.getColumnIndex(Clip.TIME_COLUMN));
      Date mDate = new Date(longDate);
      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
      String dateToString = formatter.format(mDate);

      if (groupData.isEmpty() || !isDuplicate(groupData, dateToString))
      {
             curGroupMap.put("name", dateToString);
             groupData.add(curGroupMap);

             List<Map<String, String>> children = new ArrayList<Map<String, String>>();
             // At least one row exists here, since the outer moveToFirst succeeded.
             childrenCursor.moveToFirst();
             // Go thru child cursor
             do
             {
               long childRawDate = childrenCursor.getLong(childrenCursor.getColumnIndex(Clip.TIME_COLUMN));
               String childContent = childrenCursor.getString(childrenCursor.getColumnIndex(Clip.CONTENT_COLUMN));
               long childId = childrenCursor.getLong(childrenCursor.getColumnIndex(Clip._ID));
               String childLabel = childrenCursor.getString(childrenCursor.getColumnIndex(Clip.LABEL_COLUMN));
               String childType = childrenCursor.getString(childrenCursor.getColumnIndex(Clip.TYPE_COLUMN));
               int childFavorite = childrenCursor.getInt(childrenCursor.getColumnIndex(Clip.FAVORITE_COLUMN));
               int childLength = childrenCursor.getInt(childrenCursor.getColumnIndex(Clip.LENGTH_COLUMN));
               int childWords = childrenCursor.getInt(childrenCursor.getColumnIndex(Clip.WORDS_COLUMN));
               Date mChildDate = new Date(childRawDate);
               SimpleDateFormat childFormatter = new SimpleDateFormat("MM/dd/yyyy");
               String childDate = childFormatter.format(mChildDate);
               // Only rows whose formatted day equals the current group's day become children.
               if (childDate.equals(dateToString))
               {
                  Map<String, String> curChildMap = new HashMap<String, String>();
                  curChildMap.put("time", String.valueOf(childRawDate));
                  curChildMap.put("content", childContent);
                  curChildMap.put(Clip._ID, String.valueOf(childId));
                  curChildMap.put(Clip.LABEL_COLUMN, childLabel);
                  curChildMap.put(Clip.TYPE_COLUMN, childType);
                  curChildMap.put(Clip.FAVORITE_COLUMN, String.valueOf(childFavorite));
                  curChildMap.put(Clip.LENGTH_COLUMN, String.valueOf(childLength));
                  curChildMap.put(Clip.WORDS_COLUMN, String.valueOf(childWords));
                  children.add(curChildMap);
               }
             }
             while (childrenCursor.moveToNext());
             childData.add(children);
             childrenCursor.moveToFirst();
         }
     }
     while (groupCursor.moveToNext());
 }
 // The cursor stays open: its loader owns it, and reloads the list when the clips change.

 db.close();
 // Construct and return adapter
 return new SimpleExpandableListAdapter(
   context,
   groupData,
   R.layout.simple_expandable_list_item_1,
   new String[] { "name" },
   new int[] { android.R.id.text1 },
   childData,
   R.layout.simple_expandable_list_item_2,
   new String[] { "content" },
   new int[] { android.R.id.text1 }
 );

}
/**
 * True when any group map holds value. Group maps hold only the "name" day string, so this asks
 * whether that day already has a group.
 */
private boolean isDuplicate(List<Map<String, String>> groups, String value)
{
  boolean found = false;
  for (int i = 0; i < groups.size(); i++)
  {
   Map<String, String> lstVals = groups.get(i);
   if (lstVals.containsValue(value))
   {
    found = true;
    break;
   }
  }
  return (found);
}

}
