/*
 * Backs a chat screen that lists messages and tasks. When online it fetches a one-week history
 * from the server; when offline it reads every stored entry from the local database. Entries of
 * the same task are grouped so that one entry stands in the list with the others attached. Results
 * are published through LiveData: mChatEntries holds what is shown, origChatEntries holds the
 * unfiltered copy the filters start from, and chatEntryList holds the flat history used to expand
 * a task. Local messages are saved, images are resized, and messages go to the API with upload
 * progress sent over EventBus. Task answers, photo answers, check-ins and product checks each
 * update the matching task entry from the reply.
 */
package com.galrotix.epicentrk.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galrotix.epicentrk.App;
import com.galrotix.epicentrk.data.SentAnswer;
import com.galrotix.epicentrk.event.ReloadChatEntryEvent;
import com.galrotix.epicentrk.event.StartUploadingFileEvent;
import com.galrotix.epicentrk.event.StopUploadingProgressEvent;
import com.galrotix.epicentrk.event.UpdateUploadingProgressEvent;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.ChatEntryPosition;
import com.galrotix.epicentrk.model.MessageFromApi;
import com.galrotix.epicentrk.repository.IModel;
import com.galrotix.epicentrk.repository.Model;
import com.galrotix.epicentrk.repository.data.Question;
import com.galrotix.epicentrk.repository.data.RequestCheckIn;
import com.galrotix.epicentrk.repository.data.RequestCheckTask;
import com.galrotix.epicentrk.repository.data.RequestMessagesHistoryPojo;
import com.galrotix.epicentrk.repository.data.RequestSendMessagePojo;
import com.galrotix.epicentrk.repository.data.RequestSignatureManager;
import com.galrotix.epicentrk.repository.data.ResponseCheckIn;
import com.galrotix.epicentrk.repository.data.ResponseCheckTask;
import com.galrotix.epicentrk.repository.data.ResponseMessagesHistoryPojo;
import com.galrotix.epicentrk.repository.data.ResponseSendMessagePojo;
import com.galrotix.epicentrk.repository.data.TaskResponseAnswer;
import com.galrotix.epicentrk.repository.database.AppDatabase;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.KeyStoreHelper;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;
import com.galrotix.epicentrk.widget.DialogCheckTaskResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Extends AndroidViewModel so the application context is available for the database and for Glide
 * without holding an Activity.
 */
public class MessengerViewModel extends AndroidViewModel {

  /**
   * Media type given to every plain text part that createPartFromString builds for multipart
   * requests.
   */
  public static final String MULTIPART_FORM_DATA = "multipart/form-data";
  /**
   * Target width and height in pixels that Glide loads an attachment to before it is re-encoded as
   * a JPEG in resizeImageFile.
   */
  private static final int IMAGE_ATTACHMENT_MAX_SIZE = 1280;
  private String TAG = MessengerViewModel.class.getSimpleName();

  /**
   * Set through setmFragment and may be null. It is used to expand an entry after addSubItem and
   * as the Context for failure Toasts, so the Toast paths need it set.
   */
  private MessengerFragment mFragment;
  /**
   * Kept so each result handler can unsubscribe its own request. mSendMessageSubscription is
   * shared by plain sends, image sends and both photo-task sends, so a newer send replaces the
   * reference an older handler will read.
   */
  private Subscription mSendTaskSubscription, mSendMessageSubscription,
      mMessagesHistorySubscription, mCheckInSubscription, mCheckTaskSubscription, mSendPhotoTaskSubscription;
  /**
   * Stored by sendCheckTask and read by both of its result handlers to hide progress and show the
   * outcome text.
   */
  private DialogCheckTaskResult dialog;

  /**
   * Created up front so updateEntry and the photo error handler can post to it even before
   * getSendTaskLData is called.
   */
  private MutableLiveData<Boolean> mSendTaskLData = new MutableLiveData<Boolean>();
  /**
   * Replaced with a new instance on every getCheckInLData call, so only observers of the latest
   * returned object see the check-in result.
   */
  private MutableLiveData<String> mCheckinLData;

  private MutableLiveData<Boolean> mSendPhotoTaskLData;
  /**
   * Created lazily by getChatEntries. Nearly every method here reads or writes it, so
   * getChatEntries must be called before loading, adding, sending or filtering.
   */
  private MutableLiveData<List<ChatEntry>> mChatEntries;
  private AppDatabase mAppDatabase;
  private IModel mModel;
  /**
   * Flat, preference-filtered history from the last successful server load, before grouping.
   * getListExtend reads it to rebuild a task's follow-up entries.
   */
  List<ChatEntry> chatEntryList;
  /**
   * Created lazily by getLdExtendList and written by getListExtend, so it must be requested before
   * a task is expanded.
   */
  private MutableLiveData<ChatEntryPosition> ldExtendList;
  Map<Integer, List<ChatEntry>> bufferList;
  /**
   * Last limit passed to loadChatEntries. The check-in handler reuses it, and a forced refresh
   * sets it to 1000.
   */
  private int limit = 100;
  /**
   * Id from the last sendCheckIn call, held until the reply arrives so the success handler can
   * store it as TP_ID.
   */
  String mTpid = null;
  /**
   * Unfiltered grouped list, set together with mChatEntries on each load. Both filters copy from
   * it, so an empty filter restores the full list.
   */
  private MutableLiveData<List<ChatEntry>> origChatEntries = new MutableLiveData<>();

  /**
   * Opens the Room database and creates the repository once per ViewModel; every later request and
   * DAO call goes through these two.
   */
  public MessengerViewModel(@NonNull Application application) {
    super(application);
    mAppDatabase = AppDatabase.getDatabase(getApplication());
    mModel = new Model();
  }

  public MutableLiveData<ChatEntryPosition> getLdExtendList() {
    if (ldExtendList == null) {
      ldExtendList = new MutableLiveData<>();
    }
    return ldExtendList;
  }

  public LiveData<List<ChatEntry>> getChatEntries() {
    if (mChatEntries == null) {
      mChatEntries = new MutableLiveData<List<ChatEntry>>();
    }

    return mChatEntries;
  }

  public void setmFragment(MessengerFragment mFragment) {
    this.mFragment = mFragment;
  }

  public LiveData<String> getCheckInLData() {
    mCheckinLData = new MutableLiveData<>();
    return mCheckinLData;
  }

  /**
   * The existing comment covers the instance made up front. Each call here replaces it, so
   * updateEntry and the photo error handler post only to the object returned by the most recent
   * call.
   */
  public MutableLiveData<Boolean> getSendTaskLData() {
    mSendTaskLData = new MutableLiveData<>();
    return mSendTaskLData;
  }

  public MutableLiveData<Boolean> getSendPhotoTaskLData() {
    mSendPhotoTaskLData = new MutableLiveData<>();
    return mSendPhotoTaskLData;
  }

  /**
   * Online, this signs a history request covering one week back to now, capped at limit, and hands
   * the reply to getMessagesHistoryHandler. Offline, it reads every stored entry on a worker
   * thread and posts that list unchanged, without grouping or sorting.
   */
  public void loadChatEntries(int limit) {
    this.limit = limit;
    if (App.get().isOnline()) {
      String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
      DateFormat dateFormat = ChatEntry.SDF;
      Date now = new Date();
      String dateEnd = dateFormat.format(now);
      Calendar calendar = Calendar.getInstance();
      // The window begins exactly one week before now, and both ends are formatted with
      // ChatEntry.SDF. For example, a call made on a Friday afternoon asks for everything since
      // the previous Friday at the same time.
      calendar.add(Calendar.WEEK_OF_YEAR, -1);
      String dateBegin = dateFormat.format(calendar.getTime());
      RequestMessagesHistoryPojo requestMessagesHistoryPojo = new RequestMessagesHistoryPojo(phoneNumber, dateBegin, dateEnd, limit, null);
      RequestSignatureManager.sign(requestMessagesHistoryPojo);

      // The request runs on a new thread and the handlers run on the main thread, which is why
      // they can use setValue instead of postValue.
      mMessagesHistorySubscription = mModel.sendMessagesHistoryRequest(requestMessagesHistoryPojo)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::getMessagesHistoryHandler, this::showMessagesHistoryHandlerResponseException);
    } else {
      // This block runs off the main thread, so it must use postValue. Both LiveData objects
      // receive the same list instance.
      Executors.newFixedThreadPool(1).execute(() -> {
        List<ChatEntry> chatEntries = mAppDatabase.getChatEntryDao().getAllMessages();
        mChatEntries.postValue(chatEntries);
        origChatEntries.postValue(chatEntries);
      });
    }
  }

  public void setTaskIsRead(String entryID) {

    Executors.newFixedThreadPool(1).execute(() -> {
    });
  }

  /**
   * Flattens a list of groups, and every group must be non-empty because get(0) is read. A group
   * whose first entry has no task id is kept whole. For a task group only the first entry is kept,
   * marked ONE when the group has followers. For example, [[a], [t5, t7]] becomes [a, t5], with t5
   * flagged.
   */
  private List<ChatEntry> getChatEntryList(List<List<ChatEntry>> list) {
    List<ChatEntry> flatList = new ArrayList<>();
    for (List<ChatEntry> entryList : list) {
      if (entryList.get(0).getTaskId() == null) {
        flatList.addAll(entryList);
      } else {
        if (entryList.size() > 1) entryList.get(0).setONE(true);
        flatList.add(entryList.get(0));

      }
    }
    return flatList;
  }

  /**
   * Turns each MessageFromApi into a ChatEntry and filters by the Show_my_tasks preference. It
   * then groups entries by task id, sorts by entry id and publishes the result. Any non-2xx reply
   * publishes null instead.
   */
  private void getMessagesHistoryHandler(Response<JsonElement> response) {

    // Ends the one-shot subscription before the reply is processed.
    if (!mMessagesHistorySubscription.isUnsubscribed()) {
      mMessagesHistorySubscription.unsubscribe();
    }
    if (response.isSuccessful()) {
      JsonObject result = response.body().getAsJsonObject();
      ResponseMessagesHistoryPojo pojo = (new Gson()).fromJson(result, ResponseMessagesHistoryPojo.class);
      List<ChatEntry> chatEntries = new ArrayList<>();
      for (MessageFromApi messageFromApi : pojo.getMessages()) {
        ChatEntry chatEntry = new ChatEntry();
        chatEntry.setEntryId(messageFromApi.getEntryId());
        chatEntry.setText(messageFromApi.getText());
        Log.d("getText","rte"+ messageFromApi.getText());
        chatEntry.setDate(messageFromApi.getDate());
        chatEntry.setToUserId(messageFromApi.getToUserId());
        chatEntry.setFromUserId(messageFromApi.getFromUserId());
        chatEntry.setLink(messageFromApi.getLink());
        chatEntry.setCaption(messageFromApi.getCaption());
        chatEntry.setImageUrl(messageFromApi.getImageUrl());
        chatEntry.setAvatar(messageFromApi.getAvatar());
        chatEntry.setYoutubeID(messageFromApi.getYoutubeID());
        if (messageFromApi.getTask() != null) {
          chatEntry.setTaskId(messageFromApi.getTask().getTaskId());
          chatEntry.setType(messageFromApi.getTask().getType());
          chatEntry.setIsDone(messageFromApi.getTask().getIsDone());
          Log.d("getIsDone","rte"+ messageFromApi.getTask().getIsDone());
          chatEntry.setTaskCostType(messageFromApi.getTask().getTaskCostType());
          chatEntry.setCoast(messageFromApi.getTask().getCoast());
          chatEntry.setAnswer(messageFromApi.getTask().getAnswer());
          chatEntry.setAnswer2(messageFromApi.getTask().getAnswer2());
          chatEntry.setShedule(messageFromApi.getTask().getShedule());
          chatEntry.setComment(messageFromApi.getTask().getComment());
          chatEntry.setRequireLocation(messageFromApi.getTask().isRequireLocation());
          chatEntry.setExpectedLength(messageFromApi.getTask().getExpectedLength());
          // Question texts are joined with "###" after each one, so questions "A" and "B" become
          // "A###B###", including the trailing separator.
          StringBuilder text = new StringBuilder();
          for (Question question : messageFromApi.getTask().getQuestions()) {
            text.append(question.getText()).append("###");
          }
          chatEntry.setQuestions(text.toString());
          chatEntry.setRequiredCodes(messageFromApi.getTask().getRequiredCodes());
          chatEntry.setInputPlaceholder(messageFromApi.getTask().getInputPlaceholder());
          chatEntry.setDefaultValue(messageFromApi.getTask().getDefaultValue());
          chatEntry.setInputPlaceholder2(messageFromApi.getTask().getInputPlaceholder2());
          chatEntry.setDefaultValue2(messageFromApi.getTask().getDefaultValue2());
        }


        // With "yes", only entries addressed to the user's phone number from the fixed sender id
        // are kept. With "no", every entry is kept. Any other value drops every entry, and only a
        // log line is written.
        if (SharedPreferencesHelper.getInstance().getStringValue("Show_my_tasks").equals("yes")
            && chatEntry.getToUserId().equals(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"))
            && chatEntry.getFromUserId().equals("380500000000")) {
          Log.d("SHOW_MY", "SHOW_MY - " + SharedPreferencesHelper.getInstance().getStringValue("Show_my_tasks") + ". Phone my - " + chatEntry.getToUserId().equals(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number")) + "from server - " + chatEntry.getFromUserId().equals("380500000000"));
          chatEntries.add(chatEntry);
        } else if (SharedPreferencesHelper.getInstance().getStringValue("Show_my_tasks").equals("no")) {
          Log.d("SHOW_MY", "SHOW_MY - " + SharedPreferencesHelper.getInstance().getStringValue("Show_my_tasks") + ". Phone my - " + chatEntry.getToUserId().equals(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number")) + "from server - " + chatEntry.getFromUserId().equals("380500000000"));
          chatEntries.add(chatEntry);
        }  else {
          Log.d("SHOW_MY", "SHOW_MY - " + SharedPreferencesHelper.getInstance().getStringValue("Show_my_tasks") + ". Phone my - " + chatEntry.getToUserId().equals(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number")) + "from server - " + chatEntry.getFromUserId().equals("380500000000"));
        }

      }
      // The filtered flat list is kept before grouping because getListExtend needs every entry of
      // a task in server order.
      chatEntryList = chatEntries;
      Log.d("listSort", chatEntries.toString());
      if (pojo != null) {
        List<ChatEntry> tempList = new ArrayList<>();
        // A set, so each task id is grouped once however many entries carry it. Iteration order
        // does not matter because the whole list is sorted afterwards.
        Set<String> taskIdList = new HashSet<>();

        for (ChatEntry entry : chatEntryList) {
          if (entry.getTaskId() != null) taskIdList.add(entry.getTaskId());
          else tempList.add(entry);
        }
        // the first entry of each task stays in the list, the others go into its sub-list
        for (String id : taskIdList) {
          List<ChatEntry> background = new ArrayList<>();
          ChatEntry foreground = null;
          // Here "first" means first in server order. For example, entries 5, 7 and 9 of one task
          // leave 5 in the list with the sub-list [7, 9].
          for (ChatEntry entry : chatEntryList) {
            if (entry.getTaskId() != null) {
              if (entry.getTaskId().equals(id)) {
                if (foreground == null) {
                  foreground = entry;
                } else {
                  background.add(entry);
                }
              }
            }
          }
          // A task with a single entry gets no sub-list; foreground is never null here because the
          // id came from one of these entries.
          if (!background.isEmpty()) foreground.setChatEntries(background);
          tempList.add(foreground);
        }

        // Sorts ascending by numeric entry id, which mixes grouped tasks and plain messages back
        // into one timeline.
        Collections.sort(tempList, new EntryIdComparator());

        // Both LiveData objects hold the same list object, so later in-place edits of
        // mChatEntries' list are also seen through origChatEntries.
        mChatEntries.setValue(tempList);
          origChatEntries.setValue(tempList);
        for(ChatEntry entry:mChatEntries.getValue()){
          Log.d("Sorted ID", String.valueOf(entry.getTaskId()));
        }
      }
    } else {
      // A non-2xx reply publishes null, and observers of getChatEntries must handle a null list.
      mChatEntries.setValue(null);
    }
  }

  /**
   * Orders entries by entry id parsed as an int. A non-numeric id throws NumberFormatException
   * during the sort.
   */
  class EntryIdComparator implements Comparator<ChatEntry> {

    @Override
    public int compare(ChatEntry chatEntry, ChatEntry compareChatEntry) {
      int id1 = Integer.parseInt(chatEntry.getEntryId());
      int id2 = Integer.parseInt(compareChatEntry.getEntryId());
      return id1 - id2;
    }

  }

  /**
   * A network error also publishes null, the same as a failed reply.
   */
  private void showMessagesHistoryHandlerResponseException(Throwable throwable) {
    if (!mMessagesHistorySubscription.isUnsubscribed()) {
      mMessagesHistorySubscription.unsubscribe();
    }
    mChatEntries.setValue(null);
  }

  /**
   * Finds the first standalone (not ONE) entry of taskID. It bumps that entry's id by one and
   * builds a copy of it as the user's own answer. The copy goes first in the sub-list, the task's
   * state is updated, and the fragment is asked to expand the entry.
   */
  private void addSubItem(String previousEntryId, File imageFile, String answer, String answerText, String taskID,
                          String taskType, int isDone, String notificationID, int codecID, String newText) {
    List<ChatEntry> allEntries;
    ChatEntry background;
    if (mChatEntries.getValue() == null) {
      allEntries = new ArrayList<>();
    } else {
      allEntries = mChatEntries.getValue();
    }
    //try to find id in sublist of task-items
    ChatEntry foreground;
    foreground = null;
    for (ChatEntry entry : allEntries) {
      if (!entry.isONE() && entry.getTaskId() != null && entry.getTaskId().equals(taskID)) {
        int entryIndex = allEntries.indexOf(entry);
        foreground = entry;
        // The entry id must be numeric. For example, "41" becomes "42".
        String entryId = String.valueOf(Integer.parseInt(foreground.getEntryId()) + 1);
        foreground.setEntryId(entryId);
        // The copy starts from the matched entry, then loses its sub-list and takes the user's
        // phone number as both sender and receiver, the user's avatar, and done status 1.
        background = new ChatEntry(entry);
        background.setChatEntries(null);
        background.setToUserId(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
        background.setFromUserId(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
        background.setAvatar(SharedPreferencesHelper.getInstance().getStringValue("Image_path"));
        background.setIsDone(1);
        // A non-empty notificationID is stored as the copy's comment.
        if (notificationID != null && !notificationID.isEmpty()) {
          background.setComment(notificationID);
        }
        Log.i("SubItem", "value = " + answer + "; value2 = " + answerText);
        // With an image, answer holds the text and answer2 holds the image path. Without one,
        // answer and answer2 take answer and answerText as given.
        if (imageFile != null) {
          background.setAnswer(answerText);
          background.setAnswer2(imageFile.getAbsolutePath());
          background.setLocalImage(imageFile);
        } else {
          background.setAnswer(answer);
          background.setAnswer2(answerText);
        }
        // codecID 0 marks the task done. Any other value keeps it open and rewrites the link,
        // keeping everything up to three characters after the first "id" and appending the code.
        // For example, "task?id=17" with code 23 becomes "task?id=23".
        if (codecID == 0) {
          foreground.setIsDone(1);
        } else {
          foreground.setFromPush(true);
          foreground.setIsDone(0);
          foreground.setLink(foreground.getLink().substring(0, foreground.getLink().indexOf("id") + 3) + codecID);
        }
        if (newText != null && !newText.isEmpty()) {
          foreground.setText(newText);
        }
        List<ChatEntry> subEntries = foreground.getChatEntries();
        if (subEntries == null) subEntries = new ArrayList<>();
        // Removes any sub-entries that also sit in the top-level list, so they appear only under
        // their task.
        allEntries.removeAll(subEntries);
        background.setONE(true);
        // The newest answer goes at index 0, ahead of older sub-entries.
        subEntries.add(0, background);
        foreground.setChatEntries(subEntries);
        allEntries.set(entryIndex,foreground);

        break;
      }
    }
    // This is published even when nothing matched. In that case foreground is still null, and that
    // null is what expandEntry receives.
    mChatEntries.setValue(allEntries);
    if (mFragment != null) {
      Log.d("addItem", "mFragment expand");
      mFragment.expandEntry(foreground);
    } else {
      Log.d("addItem", "mFragment isNull");
    }
  }

  /**
   * Appends an entry to the shown list and stores it. For a task entry, the existing standalone
   * entry of the same task is dropped, its sub-entries are removed from the top level, and they
   * move to the new item. Locally created items are then resized, when they have an attachment,
   * and sent.
   */
  public void addItem(ChatEntry item, boolean isCreatedLocally) {
    List<ChatEntry> allEntries;
    if (mChatEntries.getValue() == null) {
      allEntries = new ArrayList<>();
    } else {
      allEntries = mChatEntries.getValue();
    }

    if (item.getTaskId() != null) {
      Log.d("TaskIdPush", item.getTaskId());
      for (ChatEntry entry : allEntries) {
        if (!entry.isONE() && entry.getTaskId() != null && entry.getTaskId().equals(item.getTaskId())) {
          // The list is modified inside a for-each, so the break right after it is required;
          // continuing the loop would throw ConcurrentModificationException.
          allEntries.remove(entry);
          List<ChatEntry> subEntries = entry.getChatEntries();
          if (subEntries == null) subEntries = new ArrayList<>();
          for (ChatEntry chatEntry : subEntries) {
            allEntries.remove(chatEntry);
          }
          item.setChatEntries(subEntries);
          break;
        }
      }
    }

    // Added at the end without sorting, so a new entry shows last until the next load re-sorts.
    allEntries.add(item);
    mChatEntries.setValue(allEntries);

    // Each database write gets its own single-thread pool so the main thread never waits on Room.
    Executors.newFixedThreadPool(1).execute(
        () -> {
          mAppDatabase.getChatEntryDao().insertAll(item);
        }
    );

    // Only entries created on this device are sent; entries that arrived from elsewhere are just
    // shown and stored.
    if (isCreatedLocally) {
      if (item.getAttachmentFile() != null) {
        resizeImageFile(item);
      } else {
        proceedWithSending(item);
      }
    }
  }

  /**
   * Same as addItem, except that the replaced task entry is kept. It is moved to the head of the
   * new item's sub-list, flagged ONE and marked as sent from the user's phone number.
   */
  public void addItemOld(ChatEntry item, boolean isCreatedLocally) {
    List<ChatEntry> allEntries;
    if (mChatEntries.getValue() == null) {
      allEntries = new ArrayList<>();
    } else {
      allEntries = mChatEntries.getValue();
    }

    if (item.getTaskId() != null) {
      Log.d("TaskIdPush", item.getTaskId());
      for (ChatEntry entry : allEntries) {
        if (!entry.isONE() && entry.getTaskId() != null && entry.getTaskId().equals(item.getTaskId())) {
          allEntries.remove(entry);
          entry.setFromUserId(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number"));
          List<ChatEntry> subEntries = entry.getChatEntries();
          if (subEntries == null) subEntries = new ArrayList<>();
          for (ChatEntry chatEntry : subEntries) {
            allEntries.remove(chatEntry);
          }
          // The old entry's own sub-list is cleared because those sub-entries now belong to the
          // new item, which avoids nesting.
          entry.setChatEntries(null);
          entry.setONE(true);
          subEntries.add(0, entry);
          item.setChatEntries(subEntries);
          break;
        }
      }
    }

    allEntries.add(item);
    mChatEntries.setValue(allEntries);

    Executors.newFixedThreadPool(1).execute(
        () -> {
          mAppDatabase.getChatEntryDao().insertAll(item);
        }
    );

    if (isCreatedLocally) {
      if (item.getAttachmentFile() != null) {
        resizeImageFile(item);
      } else {
        proceedWithSending(item);
      }
    }
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    Log.d(TAG, "on cleared called");
  }

  /**
   * On a worker thread, loads the attachment bounded to 1280 pixels and writes it as a quality-90
   * JPEG. It points imageUrl at that file and saves the entry, then writes a 200 by 200 thumbnail
   * named after the entry id.
   */
  private void resizeImageFile(final ChatEntry chatEntry) {
    if (chatEntry.getAttachmentFile() != null) {
      Executors.newFixedThreadPool(1).execute(
          () -> {
            try {
              Bitmap bitmap = Glide.with(getApplication())
                  .asBitmap()
                  .load(chatEntry.getAttachmentFile())
                  .submit(IMAGE_ATTACHMENT_MAX_SIZE, IMAGE_ATTACHMENT_MAX_SIZE)
                  .get();
              //сжать картинку
              Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
              File imageFile = ProjectFileUtils.createImageFile();
              FileOutputStream fos;
              fos = new FileOutputStream(imageFile);
              bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
              fos.close();
              // imageUrl must be set before the database update and before sending, because
              // sendMessageToAPI chooses the multipart upload only when imageUrl is non-empty.
              chatEntry.setImageUrl(Uri.fromFile(imageFile).toString());

              //обновить в базе с новой абсолютной ссылкой
              updateChatEntry(chatEntry);
              //сохранить превью, нужен id
              File thumbFile = ProjectFileUtils.createThumbFile(chatEntry.getEntryId());
              fos = new FileOutputStream(thumbFile);
              thumb.compress(Bitmap.CompressFormat.JPEG, 90, fos);
              fos.close();
            } catch (FileNotFoundException e) {
              Log.d("FNFE", "File not found: " + e.getMessage());
            } catch (IOException e) {
              Log.d("IOEX", "Error accessing file: " + e.getMessage());
            } catch (Exception e) {
              e.printStackTrace();
            }
            //обнулить файл для отправки в API, его больше нет
            chatEntry.setAttachmentFile(null);
            // Called from the worker thread; the request subscription then delivers its result on
            // the main thread.
            proceedWithSending(chatEntry);
          }
      );
    } else {
      proceedWithSending(chatEntry);
    }
  }

  /**
   * When offline nothing is sent and the entry keeps its current status.
   */
  private void proceedWithSending(final ChatEntry chatEntry) {
    if (App.get().isOnline()) {
      sendMessageToAPI(chatEntry);
    }
  }

  /**
   * Writes the entry through the same insertAll call used for new entries, on its own worker
   * thread.
   */
  private void updateChatEntry(final ChatEntry chatEntry) {
    Executors.newFixedThreadPool(1).execute(
        () -> {
          mAppDatabase.getChatEntryDao().insertAll(chatEntry);
        }
    );
  }

  /**
   * Signs "reg_balance" plus the phone number. A NullPointerException from the key store is
   * swallowed, which leaves the signature empty. A text-only message goes as one request, and a
   * message with an image goes as a multipart upload with progress reporting.
   */
  private void sendMessageToAPI(final ChatEntry message) {
    String id = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    String signature = "";
    try {
      signature = KeyStoreHelper.getInstance().generateSignature("reg_balance" + id);
    } catch (NullPointerException exception) {
    }
    RequestSendMessagePojo requestSendMessagePojo = new RequestSendMessagePojo(id, message, signature);

    // The upload type is chosen from imageUrl alone; the attachment file has already been cleared
    // by this point.
    if (TextUtils.isEmpty(message.getImageUrl())) {
      mSendMessageSubscription = mModel.sendMessageRequest(requestSendMessagePojo)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::getSendMessageHandler, this::showSendMessageHandlerResponseException);
    } else {
      Map<String, RequestBody> stringMap = new HashMap<>();
      stringMap.put("TYPE", createPartFromString(requestSendMessagePojo.getType()));
      stringMap.put("FROM_USER_ID", createPartFromString(requestSendMessagePojo.getId()));
      stringMap.put("USER_ID", createPartFromString(requestSendMessagePojo.getId()));
      stringMap.put("TO_USER_ID", createPartFromString("380500000000"));
      stringMap.put("ID", createPartFromString(message.getEntryId()));
      stringMap.put("TEXT", createPartFromString(message.getText()));
      stringMap.put("DATE_TIME", createPartFromString(message.getDate()));
      // Each field becomes its own text part under the key the server reads, and the recipient is
      // a fixed id.
      stringMap.put("SIGNATURE", createPartFromString(requestSendMessagePojo.getSignature()));

      File attachmentImageFile = null;

      try {
        Uri attachedFileUri = Uri.parse(message.getImageUrl());
        attachmentImageFile = new File(attachedFileUri.getPath());
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Start is posted before the upload begins. Progress is reported as a percentage, and both
      // error and finish post Stop so the progress UI always closes.
      EventBus.getDefault().post(new StartUploadingFileEvent());
      ProgressRequestBody requestBody = new ProgressRequestBody(attachmentImageFile, new ProgressRequestBody.UploadCallbacks() {
        @Override
        public void onProgressUpdate(int percentage) {
          EventBus.getDefault().post(new UpdateUploadingProgressEvent(percentage));
        }

        @Override
        public void onError(String mes) {
          Log.d("PROGRESS", "onError " + mes);
          EventBus.getDefault().post(new StopUploadingProgressEvent());
        }

        @Override
        public void onFinish() {
          EventBus.getDefault().post(new StopUploadingProgressEvent());
        }
      });

      // The file goes in a part named "upload" under the file's own name.
      MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("upload", attachmentImageFile.getName(), requestBody);

      mSendMessageSubscription = mModel.sendMessageWithImageRequest(stringMap, fileToUpload)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(this::getSendMessageHandler, this::showSendMessageHandlerResponseException);
    }
  }

  /**
   * Finds the sent entry with a probe ChatEntry that carries only the returned message id, so a
   * match depends on ChatEntry.equals. A match is marked PAID and loses its imageUrl, which sends
   * any resend down the text path. The reload event is then posted with its index and the change
   * is saved.
   */
  private void getSendMessageHandler(Response<JsonElement> response) {
    if (!mSendMessageSubscription.isUnsubscribed()) {
      mSendMessageSubscription.unsubscribe();
    }
    if (response.isSuccessful()) {
      JsonObject result = response.body().getAsJsonObject();
      ResponseSendMessagePojo pojo = (new Gson()).fromJson(result, ResponseSendMessagePojo.class);
      ChatEntry entry = new ChatEntry();
      entry.setEntryId(pojo.getMessageId());
      int index = mChatEntries.getValue().indexOf(entry);
      if (index != -1) {
        ChatEntry sentEntry = mChatEntries.getValue().get(index);
        sentEntry.setStatus(ChatEntry.Status.PAID);
        sentEntry.setImageUrl(null);
        EventBus.getDefault().post(new ReloadChatEntryEvent(index));
        //сохранить в базу уже отправленное сообщение
        updateChatEntry(sentEntry);
      }
    }
  }

  /**
   * A failed send only ends the subscription; the entry keeps its status.
   */
  private void showSendMessageHandlerResponseException(Throwable throwable) {
    if (!mSendMessageSubscription.isUnsubscribed()) {
      mSendMessageSubscription.unsubscribe();
    }
  }

  private RequestBody createPartFromString(String descriptionString) {
    return RequestBody.create(
        MediaType.parse(MULTIPART_FORM_DATA), descriptionString);
  }

  /**
   * Resends only entries that are REJECTED. The entry is set back to SUBMITTED and its row
   * reloaded before the request goes out, whether or not the device is online.
   */
  public void retryItem(String entryId) {
    ChatEntry entry = new ChatEntry();
    entry.setEntryId(entryId);
    int index = mChatEntries.getValue().indexOf(entry);
    if (index != -1 && mChatEntries.getValue().get(index).getStatus() == ChatEntry.Status.REJECTED) {
      entry = mChatEntries.getValue().get(index);
      entry.setStatus(ChatEntry.Status.SUBMITTED);
      EventBus.getDefault().post(new ReloadChatEntryEvent(index));
      sendMessageToAPI(entry);
    }
  }

  /**
   * Sends a task answer with free text. The message id is taken from button_data, and a zero
   * coordinate is sent as null. The reply updates the given entry.
   */
  public void sendTask(String button_data, String pr_id, String txt, String tp_id, double x, double y, String msg_id, String type, ChatEntry entry) {
    String tp_x = initLatLon(x);
    String tp_y = initLatLon(y);
    String message_id = getIdFromUrl(button_data);
    String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    mSendTaskSubscription = mModel.sendTaskRequest(message_id, pr_id, tp_id, tp_x, tp_y, phoneNumber, txt)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> sendTaskRequestHandler(response, button_data, pr_id, msg_id, type, entry), e -> sendTaskRequestResponseException(e, entry));
  }

  /**
   * Coordinates are sent only when tp_id is present. The handlers receive a null entry, so
   * updateEntry returns at once and only the subscription is ended.
   */
  public void sendTask(String button_data, String pr_id, String tp_id, double x, double y) {
    String tp_x = null;
    String tp_y = null;
    if (tp_id != null) {
      tp_x = initLatLon(x);
      tp_y = initLatLon(y);
    }
    String message_id = getIdFromUrl(button_data);
    String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    mSendTaskSubscription = mModel.sendTaskRequest(message_id, pr_id, tp_id, tp_x, tp_y, phoneNumber)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> sendTaskRequestHandler(response, button_data, pr_id, null, null, null), e -> sendTaskRequestResponseException(e, null));
  }

  /**
   * Same as the text variant above, but no text is sent.
   */
  public void sendTask(String button_data, String pr_id, String tp_id, double x, double y,
                       String msg_id,
                       String type, ChatEntry entry) {
    String tp_x = initLatLon(x);
    String tp_y = initLatLon(y);
    String message_id = getIdFromUrl(button_data);
    String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    mSendTaskSubscription = mModel.sendTaskRequest(message_id, pr_id, tp_id, tp_x, tp_y, phoneNumber)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> sendTaskRequestHandler(response, button_data, pr_id, msg_id, type, entry), e -> sendTaskRequestResponseException(e, entry));
  }

  /**
   * A network error is recorded as an answer with done -1 and code 0.
   */
  private void sendTaskRequestResponseException(Throwable throwable, ChatEntry entry) {
    if (!mSendTaskSubscription.isUnsubscribed()) {
      mSendTaskSubscription.unsubscribe();
    }
    updateEntry(entry, null, 0, -1);
  }

  /**
   * Appends a SentAnswer built from the answer fields, done and an optional bitmap to each
   * standalone entry with the same task id. It then applies the code to item, signals
   * mSendTaskLData and posts a reload for that row. The answer list read from the matched entry is
   * stored on item.
   */
  private void updateEntry(ChatEntry item, File file, int codecID, int done) {
    // Sends made without an entry have nothing to record.
    if (item == null) return;
    List<ChatEntry> allEntries;
    if (mChatEntries.getValue() == null) {
      allEntries = new ArrayList<>();
    } else {
      allEntries = mChatEntries.getValue();

    }
    Bitmap bitmap = null;
    // Decodes the answered image for the preview. The result is null when there is no file or it
    // cannot be decoded.
    if (file != null)
      bitmap = BitmapFactory.decodeFile(file.getPath());
    for (ChatEntry entry : allEntries) {
      if (!entry.isONE() && entry.getTaskId() != null && entry.getTaskId().equals(item.getTaskId())) {

        int entryIndex = allEntries.indexOf(entry);
        List<SentAnswer> answerList;
        if (entry.getSentAnswers() == null) answerList = new ArrayList<>();
        else answerList = entry.getSentAnswers();
        answerList.add(new SentAnswer(item.getAnswer(), item.getAnswer2(), done, bitmap));
        // Code 0 means the task is done and true is posted. Any other code keeps it open, marks it
        // as from a push, posts false, and rewrites the link the same way addSubItem does.
        if (codecID == 0) {
          item.setIsDone(1);
          mSendTaskLData.setValue(true);


        } else {

          String link = item.getLink().substring(0, item.getLink().indexOf("id") + 3) + codecID;
          Log.d("updateEntry", "New link=" + link);
          item.setLink(link);
          item.setFromPush(true);
          mSendTaskLData.setValue(false);
          item.setIsDone(0);
        }
        item.setSentAnswers(answerList);
        EventBus.getDefault().post(new ReloadChatEntryEvent(entryIndex));

      }
    }


  }

  /**
   * After a successful reply: a forced refresh reloads up to 1000 entries; otherwise the text is
   * replaced when new text is given, and the code is applied with done 1. A reply with success
   * false records done -1 and shows the server's comment as a Toast. A non-2xx reply records done
   * -1.
   */
  private void sendTaskRequestHandler(Response<JsonElement> response, String button_data, String pr_id, String msg_id, String type, ChatEntry entry) {
    if (!mSendTaskSubscription.isUnsubscribed()) {
      mSendTaskSubscription.unsubscribe();
    }
    if (response.isSuccessful()) {
      JsonObject result = response.body().getAsJsonObject();
      Log.d("json:", result.toString());
      TaskResponseAnswer responseAnswer = (new Gson()).fromJson(result, TaskResponseAnswer.class);
      if (responseAnswer.isSuccess()) {
        if (responseAnswer.isForceRefresh()) {
          // loadChatEntries also stores 1000 as limit, so later check-in reloads use it too.
          loadChatEntries(1000);
        } else {
          if (entry != null && responseAnswer.getNewMessageText() != null && !responseAnswer.getNewMessageText().isEmpty()) {
            entry.setText(responseAnswer.getNewMessageText());
          }
          updateEntry(entry, null, responseAnswer.getCodecID(), 1);
        }
      } else {
        updateEntry(entry, null, 0, -1);
        if (responseAnswer.getComment() != null && !responseAnswer.getComment().isEmpty()) {
          // Needs mFragment set through setmFragment to supply the Context.
          Toast toast = Toast.makeText(mFragment.getContext(),
              responseAnswer.getComment(), Toast.LENGTH_LONG);
          toast.show();
        }
      }
    } else {
      updateEntry(entry, null, 0, -1);
    }
  }

  /**
   * Builds the multipart fields, leaving out optional values that are null and coordinates equal
   * to 0. Each file is recompressed in place, and every file part is named "file". Only the first
   * file reaches the handlers for the preview. With no files, a text part "upload" with value "qr"
   * is sent instead.
   */
  public void sendPhotoTask(String url, List<File> file, String pr_id,
                            double y, double x,
                            String notificationID, String type, String msg_id, String taskTypeCheck, ChatEntry entry) {
    Map<String, RequestBody> map = new HashMap<>();
    map.put("user_id", createPartFromString(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number")));
    if (notificationID != null)
      map.put("value", createPartFromString(notificationID));
    if (type != null)
      map.put("txt", createPartFromString(type));
    // The id is everything three characters after the first "id" in url. For example, "page?id=17"
    // gives "17".
    map.put("id", createPartFromString(getIdFromUrl(url)));
    if (pr_id != null)
      map.put("tp_id", createPartFromString(pr_id));
    if (y != 0)
      map.put("tp_y", createPartFromString(initLatLon(y)));
    if (x != 0)
      map.put("tp_x", createPartFromString(initLatLon(x)));
    MultipartBody.Part multiImage = null;

    if (file != null && file.size() > 0) {
      MultipartBody.Part[] files = new MultipartBody.Part[file.size()];

      for (int i = 0; i < file.size(); i++) {
        File image = file.get(i);
        // Compression runs on the calling thread before the request is subscribed.
        compressImageFile(image);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), image);
        files[i] = MultipartBody.Part.createFormData("file", image.getName(), requestFile);
        Log.d("Multi img", "Image " + i + " name - " + image.getName());
      }
      Log.d("Multi img", "Sending images count = " + file.size());

      mSendMessageSubscription = mModel.sendPhotoTask(map, files)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(response -> sendPhotoTaskHandler(response, msg_id, file.get(0), notificationID, type, taskTypeCheck, entry),
              e -> sendPhotoTaskResponseException(e, entry, file.get(0)));
    } else {

      multiImage = MultipartBody.Part.createFormData("upload", "qr");
      mSendMessageSubscription = mModel.sendPhotoTask(map, multiImage)
          .subscribeOn(Schedulers.newThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(response -> sendPhotoTaskHandler(response, msg_id, null, notificationID, type, taskTypeCheck, entry),
              e -> sendPhotoTaskResponseException(e, entry, null));
    }
  }

  /**
   * Decodes the file as ARGB_8888 and overwrites the same file with a quality-100 JPEG, so a
   * non-JPEG input keeps its name but holds JPEG data afterwards.
   */
  private void compressImageFile(File imageFile) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

    Bitmap b = null;
    try {
      b = BitmapFactory.decodeStream(new FileInputStream(imageFile), null, options);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    // leave the file untouched when it could not be decoded
    if (b == null) return;

    OutputStream fout = null;
    try {
      fout = new BufferedOutputStream(new FileOutputStream(imageFile));
      b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
      Log.d("compressed AAS", "yes");
    } catch (IOException e) {
      e.printStackTrace();
      Log.d("compressed AAS", "no");
    } finally {
      if (fout != null) {
        try {
          fout.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }


  }

  /**
   * Single-file variant that reports upload progress through EventBus. No start event is posted
   * here. With no file, the same "qr" text part is sent.
   */
  public void sendPhotoTask(String url, File file, String pr_id, double y, double x,
                            String notificationID, String type, String msg_id, String taskTypeCheck, ChatEntry entry) {
    Map<String, RequestBody> map = new HashMap<>();
    map.put("user_id", createPartFromString(SharedPreferencesHelper.getInstance().getStringValue("Phone_Number")));
    if (notificationID != null)
      map.put("value", createPartFromString(notificationID));
    if (type != null)
      map.put("txt", createPartFromString(type));
    map.put("id", createPartFromString(getIdFromUrl(url)));
    if (pr_id != null)
      map.put("tp_id", createPartFromString(pr_id));
    if (y != 0)
      map.put("tp_y", createPartFromString(initLatLon(y)));
    if (x != 0)
      map.put("tp_x", createPartFromString(initLatLon(x)));


    MultipartBody.Part multiImage;

    if (file != null) {
      ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
        @Override
        public void onProgressUpdate(int percentage) {
          EventBus.getDefault().post(new UpdateUploadingProgressEvent(percentage));
        }

        @Override
        public void onError(String errorMessage) {
          Log.d("PROGRESS", "onError " + errorMessage);
          EventBus.getDefault().post(new StopUploadingProgressEvent());
        }

        @Override
        public void onFinish() {
          EventBus.getDefault().post(new StopUploadingProgressEvent());
        }
      }); // file is the image file
      multiImage = MultipartBody.Part.createFormData("upload",
          file.getName(), requestBody);
    } else {
      multiImage = MultipartBody.Part.createFormData("upload",
          "qr");
    }

    mSendMessageSubscription = mModel.sendPhotoTask(map, multiImage)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(response -> sendPhotoTaskHandler(response, msg_id, file, notificationID, type, taskTypeCheck, entry),
            e -> sendPhotoTaskResponseException(e, entry, file));
  }

  private void sendPhotoTaskResponseException(Throwable throwable, ChatEntry entry, File file) {
    if (mSendMessageSubscription.isUnsubscribed()) {
      mSendMessageSubscription.unsubscribe();
    }
    // An error posts false to the instance from the latest getSendTaskLData and closes the
    // progress UI.
    mSendTaskLData.setValue(false);
    EventBus.getDefault().post(new StopUploadingProgressEvent());
  }

  /**
   * Follows the same branches as sendTaskRequestHandler, but passes the file so the answer gets a
   * decoded preview. entry must be non-null whenever the reply carries new text.
   */
  private void sendPhotoTaskHandler(Response<JsonElement> response, String msg_id, File file, String notificationID,
                                    String type, String taskTypeCheck, ChatEntry entry) {
    if (mSendMessageSubscription.isUnsubscribed()) {
      mSendMessageSubscription.unsubscribe();
    }
    if (response.isSuccessful()) {
      JsonObject result = response.body().getAsJsonObject();
      Log.d("json:", result.toString());
      TaskResponseAnswer responseAnswer = (new Gson()).fromJson(result, TaskResponseAnswer.class);
      if (responseAnswer.isSuccess()) {
        if (responseAnswer.isForceRefresh()) {
          loadChatEntries(1000);
        } else {
          if (responseAnswer.getNewMessageText() != null && !responseAnswer.getNewMessageText().isEmpty()) {
            entry.setText(responseAnswer.getNewMessageText());
          }
          updateEntry(entry, file, responseAnswer.getCodecID(), 1);
        }

      } else {
        updateEntry(entry, file, 0, -1);
        if (responseAnswer.getComment() != null && !responseAnswer.getComment().isEmpty()) {
          Toast toast = Toast.makeText(mFragment.getContext(),
              responseAnswer.getComment(), Toast.LENGTH_LONG);
          toast.show();
        }

      }
    } else {
      updateEntry(entry, file, 0, -1);
    }

  }

  /**
   * Parses the id as a long, so non-numeric ids throw on the worker thread, and then calls the
   * DAO's readSimpleMessages.
   */
  public void updateMessageStatusInDb(String id) {
    Executors.newFixedThreadPool(1).execute(
        () -> {
          mAppDatabase.getChatEntryDao().readSimpleMessages(Long.parseLong(id));
        }
    );
  }

  /**
   * A value of 0 becomes null, which callers treat as "no coordinate". For example, 50.45 becomes
   * "50.45", while a true zero coordinate cannot be sent.
   */
  String initLatLon(double latLon) {
    if (latLon == 0) return null;
    return String.valueOf(latLon);
  }

  /**
   * Expects "id=" followed by the value. The first "id" anywhere in the string wins, and when none
   * exists indexOf returns -1, so the result starts at index 2.
   */
  String getIdFromUrl(String data) {
    // the id is everything after "id=" in the link
    int idStartPosition = data.indexOf("id") + 3;
    String result = data.substring(idStartPosition);
    Log.e("res", result);
    return result;
  }

  /**
   * Stores pr_id for the success handler and sends a signed check-in. getCheckInLData must have
   * been called first, because both handlers write to its LiveData.
   */
  public void sendCheckIn(String pr_id) {
    mTpid = pr_id;
    String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    RequestCheckIn requestCheckInPojo = new RequestCheckIn(phoneNumber, pr_id, null);

    RequestSignatureManager.sign(requestCheckInPojo);

    mCheckInSubscription = mModel.sendCheckInRequest(requestCheckInPojo)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::sendCheckInHandler, this::sendCheckInResponseException);

  }

  /**
   * On a successful reply, TP_ID is stored and IS_CHECK_IN is set to "yes". The status is then
   * posted and the chat reloaded with the current limit. A non-2xx reply is handled as a failure.
   */
  private void sendCheckInHandler(Response<JsonElement> jsonElementResponse) {
    if (!jsonElementResponse.isSuccessful()) {
      sendCheckInResponseException(null);
      return;
    }
    SharedPreferencesHelper.getInstance().putStringValue("TP_ID", mTpid);
    JsonObject jsonObject = jsonElementResponse.body().getAsJsonObject();
    Log.d("res", jsonObject.toString());
    ResponseCheckIn checkInResponse = (new Gson()).fromJson(jsonObject, ResponseCheckIn.class);
    SharedPreferencesHelper.getInstance().putStringValue("IS_CHECK_IN", "yes");
    mCheckinLData.setValue(checkInResponse.getStatus());
    loadChatEntries(limit);
  }

  /**
   * Also reached from the success handler with a null throwable for non-2xx replies; observers
   * receive null as the failure signal.
   */
  private void sendCheckInResponseException(Throwable throwable) {
    mCheckinLData.setValue(null);
  }

  /**
   * Sends a signed price-list check for input; the dialog is kept so the result can be shown in
   * it.
   */
  public void sendCheckTask(String input, DialogCheckTaskResult dialogCheckTaskResult) {
    dialog = dialogCheckTaskResult;
    String phoneNumber = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number");
    RequestCheckTask requestCheckTask = new RequestCheckTask("check_task_pricelist", phoneNumber, input, "");

    RequestSignatureManager.sign(requestCheckTask);

    mCheckTaskSubscription = mModel.sendCheckTaskRequest(requestCheckTask)
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::sendCheckTaskHandler, this::sendCheckTaskResponseException);
  }

  /**
   * Hides progress first. When the body is a JSON object and the dialog is still visible, it shows
   * model, description and reward when a non-empty model came back, and a fixed message otherwise.
   * Any other body only hides progress.
   */
  private void sendCheckTaskHandler(Response<JsonElement> jsonElementResponse) {
    JsonElement jsonElement = jsonElementResponse.body();
    dialog.hideProgress();
    if (jsonElement.isJsonObject()) {
      JsonObject jsonObject = jsonElement.getAsJsonObject();
      ResponseCheckTask checkTaskResponse = (new Gson()).fromJson(jsonObject, ResponseCheckTask.class);
      if (dialog != null && dialog.isVisible()) {
        if (checkTaskResponse.getTaskPrice() != null && !checkTaskResponse.getTaskPrice().getModel().isEmpty()) {
          String text = "Модель: " + checkTaskResponse.getTaskPrice().getModel() + ".\n " +
              "Опис: " + checkTaskResponse.getTaskPrice().getDesc() + ".\n " +
              "Винагорода: " + checkTaskResponse.getTaskPrice().getBonus();
          dialog.setCheckText(text);
        } else {
          String text = "Продукт не приймає участі в завданні.";
          dialog.setCheckText(text);
        }
      }
    }
  }

  /**
   * A network error shows the same fixed message as a product with no model.
   */
  private void sendCheckTaskResponseException(Throwable throwable) {
    dialog.hideProgress();
    String text = "Продукт не приймає участі в завданні.";
    dialog.setCheckText(text);
  }

  /**
   * Collects every entry of taskId from the flat history in server order and drops the first,
   * which is the one shown in the main list. The rest are posted with the list position; for
   * example, entries 5, 7 and 9 give [7, 9]. At least one entry must match, or remove(0) throws.
   */
  public void getListExtend(String taskId, int position) {
    List<ChatEntry> list = new ArrayList<>();
    for (ChatEntry entry : chatEntryList) {
      if (entry.getTaskId() != null) {
        if (entry.getTaskId().equals(taskId)) {
          list.add(entry);
        }
      }
    }
    list.remove(0);
    Log.d("listAdVM", list.toString());
    ldExtendList.setValue(new ChatEntryPosition(list, position));
  }


  /**
   * Starts from a copy of the unfiltered list and removes entries whose text lacks the query,
   * ignoring case. Entries flagged ONE always stay. For example, "shelf" keeps "Check Shelf 3". A
   * null or empty query restores the full list.
   */
  public void filterTasks(String text) {
    List<ChatEntry> fullList = origChatEntries.getValue();
    List<ChatEntry> list = fullList == null ? new ArrayList<>() : new ArrayList<ChatEntry>(fullList);

    if (text != null && !text.isEmpty() && fullList != null) {
      List<ChatEntry> snapshot = new ArrayList<>(fullList);
      for (ChatEntry entry : snapshot) {
        if (!entry.getText().toLowerCase().contains(text.toLowerCase())) {
          if (!entry.isONE()) {
            list.remove(entry);
          }
        }
      }
    }

    mChatEntries.setValue(list);

  }
  /**
   * Keeps entries whose task id equals taskId written as a decimal string, so 17 matches "17".
   * Entries with no task id are removed unless flagged ONE, and 0 restores the full list.
   */
  public void filterTasksByID(int taskId) {
    List<ChatEntry> fullList = origChatEntries.getValue();
    List<ChatEntry> list = fullList == null ? new ArrayList<>() : new ArrayList<ChatEntry>(fullList);

    if (taskId != 0 && fullList != null) {
      List<ChatEntry> snapshot = new ArrayList<>(fullList);
      for (ChatEntry entry : snapshot) {
        if (!(taskId + "").equals(entry.getTaskId())) {
          if (!entry.isONE()) {
            list.remove(entry);
          }
        }
      }
    }

    mChatEntries.setValue(list);

  }
}
