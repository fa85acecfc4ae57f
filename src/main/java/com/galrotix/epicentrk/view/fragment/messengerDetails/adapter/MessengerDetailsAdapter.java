/*
 * RecyclerView adapter for a chat thread in which every ChatEntry is shown in the same item layout
 * in one of two forms. An entry with a sender id shows the original task card: id, cost, HTML
 * text, and an image or YouTube video. Any other entry shows a user answer with a comment, parsed
 * answer text, a photo or second text, an avatar and a status label. Data arrives through setData,
 * and since holders are recycled, every branch sets the visibility of the views it controls. A
 * nested polling runnable can drive a progress bar from the shared MediaPlayer and ProgressBar
 * fields.
 */
package com.galrotix.epicentrk.view.fragment.messengerDetails.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.data.OrderItem;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.UiUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessengerDetailsAdapter extends RecyclerView.Adapter<MessengerDetailsAdapter.ViewHolder> {

    /**
     * The caller's list is stored directly, not copied; stays null until setData is called.
     */
    private List<ChatEntry> data;
    private Context mContext;
    /**
     * Both are read by MediaObserver, so they must be set before its run starts.
     */
    private MediaPlayer mediaPlayer;
    private ProgressBar progressBar;
    private MediaObserver observer = null;
    private ImageButton ibPlaySelected = null;

    public MessengerDetailsAdapter(Context context){
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_answer, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Assumes setData has already been called; getItemCount returns 0 while data is null, so
        // no bind happens before then.
        ChatEntry entry = data.get(position);

        // A non-null sender id selects the task card form; otherwise the answer form is used, and
        // each form hides the other's container.
        if (entry.getFromUserId() != null) {
            holder.cvOrigTask.setVisibility(View.VISIBLE);
            holder.llDetailView.setVisibility(View.GONE);
            holder.tvTaskID.setText(entry.getTaskId());
            // A cost of "-1" opens the task check page for the current user
            if (entry.getCoast().equals("-1")) {
                holder.tvTaskCost.setVisibility(View.VISIBLE);
                holder.tvTaskCost.setText("\u20b4");
                holder.tvTaskCost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a JSON object with USER_ID set to the stored Phone_Number
                        // preference and TASK_ID left unquoted, then Base64-encodes its bytes with
                        // flag 0 (Base64.DEFAULT). For task 42 and stored value P, the encoded
                        // text is {"USER_ID":"P", "TASK_ID": 42}.
                        String url = "https://check.example/check_task.php?q=" + Base64.encodeToString(("{\"USER_ID\":\""+ SharedPreferencesHelper.getInstance().getStringValue("Phone_Number") +"\", \"TASK_ID\": "+entry.getTaskId()+"}").getBytes(),0);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        holder.tvTaskCost.getContext().startActivity(intent);
                    }
                });
            } else if (entry.getCoast().equals("0")) {
                holder.tvTaskCost.setVisibility(View.GONE);
            } else {
                holder.tvTaskCost.setVisibility(View.VISIBLE);
                // Cost type 0 puts the hryvnia sign in front, any other type adds a percent sign:
                // cost "50" shows as ₴50 or 50%.
                holder.tvTaskCost.setText(entry.getTaskCostType() == 0? "\u20b4"+entry.getCoast() : entry.getCoast()+"%");
            }
            // Html.fromHtml with flags and a tag handler exists only from API 24; older devices
            // use HtmlCompat with the same legacy mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tvTaskMessage.setText(Html.fromHtml(UiUtils.customizeListTags(entry.getText()),Html.FROM_HTML_MODE_LEGACY, null, UiUtils.tagHandler));
            } else {
                holder.tvTaskMessage.setText(HtmlCompat.fromHtml(UiUtils.customizeListTags(entry.getText()),HtmlCompat.FROM_HTML_MODE_LEGACY, null, UiUtils.tagHandler));
            }
            // Without LinkMovementMethod, links in the rendered HTML would show but not respond to
            // taps.
            holder.tvTaskMessage.setMovementMethod(LinkMovementMethod.getInstance());
            // Sets both media views in each case, so a recycled holder never keeps media from an
            // earlier entry.
            if (!TextUtils.isEmpty(entry.getImageUrl())) {
                holder.youTubePlayerView.setVisibility(View.GONE);
                holder.ivTaskImage.setVisibility(View.VISIBLE);
                Picasso.get().load(entry.getImageUrl()).into(holder.ivTaskImage);
            } else {
                holder.youTubePlayerView.setVisibility(View.GONE);
                holder.ivTaskImage.setVisibility(View.GONE);
            }
            // Runs after the image check, so when an entry has both an image URL and a video id,
            // the video wins and the image is hidden.
            if (entry.getYoutubeID() != null && !entry.getYoutubeID().isEmpty()) {
                holder.ivTaskImage.setVisibility(View.GONE);
                // Automatic initialization is turned off so the player starts only through the
                // explicit initialize call below.
                holder.youTubePlayerView.setEnableAutomaticInitialization(false);
                holder.youTubePlayerView.setVisibility(View.VISIBLE);
                holder.youTubePlayerView.initialize(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        // cueVideo loads the video at 0 seconds without starting playback.
                        youTubePlayer.cueVideo(entry.getYoutubeID(), 0);
                    }
                });
            }
            // Reads getQuestions() and getType(), so both must be non-null for task-card entries.
            initTaskByType(holder, entry);
        } else {
            holder.cvOrigTask.setVisibility(View.GONE);
            holder.llDetailView.setVisibility(View.VISIBLE);

            // A comment is shown only when it is non-null and non-empty.
            if (entry.getComment() != null && !entry.getComment().isEmpty()) {
                holder.tvComment.setVisibility(View.VISIBLE);
                holder.tvComment.setText(entry.getComment());
            } else
                holder.tvComment.setVisibility(View.GONE);

            List<String> questions = null;
            if (isset(entry.getAnswer())) {
                holder.tvAnswer1.setVisibility(View.VISIBLE);
                // An answer that looks like a JSON array whose text contains both "article" and
                // "count" is parsed with Gson as a list of OrderItem; each item becomes "article:
                // count;".
                if (entry.getAnswer().startsWith("[{") && entry.getAnswer().contains("article") && entry.getAnswer().contains("count")) {
                    Log.d("Format", entry.getAnswer());
                    Type listType = new TypeToken<List<OrderItem>>(){}.getType();
                    List<OrderItem> orderArray = new Gson().fromJson(entry.getAnswer(), listType);
                    questions = new ArrayList<>();
                    for (OrderItem it : orderArray)
                        questions.add(it.getArticle()+": "+it.getCount()+";");
                } else {
                    // Any other answer is split on the ### separator, so "A###B" gives two items.
                    if (entry.getAnswer() != null)
                        questions = Arrays.asList(entry.getAnswer().split("###"));
                }
                // Each item becomes a bullet line: ["A","B"] yields "• A\n• B\n".
                String res = "";
                if (questions != null)
                    for (String it : questions)
                        res += "\u2022 "+it+"\n";
                // The raw answer is shown only if parsing produced no list or an empty one.
                if (questions != null && questions.size() > 0)
                    holder.tvAnswer1.setText(res);
                else
                    holder.tvAnswer1.setText(entry.getAnswer());
            } else
                holder.tvAnswer1.setVisibility(View.GONE);

            if (isset(entry.getAnswer2())) {
                // The extension check ignores case, so ".JPG" and ".Png" are also treated as
                // images to load.
                if (entry.getAnswer2().toLowerCase().endsWith(".jpg") ||
                        entry.getAnswer2().toLowerCase().endsWith(".jpeg") ||
                        entry.getAnswer2().toLowerCase().endsWith(".png") ||
                        entry.getAnswer2().toLowerCase().endsWith(".gif")) {
                    holder.tvAnswer2.setVisibility(View.GONE);
                    holder.ivAnswerPhoto.setVisibility(View.VISIBLE);
                    // onlyScaleDown means only images larger than 2048x1600 are resized; smaller
                    // ones load at their own size.
                    Picasso.get().load(entry.getAnswer2()).resize(2048, 1600).onlyScaleDown().into(holder.ivAnswerPhoto);
                } else {
                    holder.tvAnswer2.setVisibility(View.VISIBLE);
                    holder.tvAnswer2.setText(entry.getAnswer2());
                    holder.ivAnswerPhoto.setVisibility(View.GONE);
                }
            } else {
                holder.tvAnswer2.setVisibility(View.GONE);
                holder.ivAnswerPhoto.setVisibility(View.GONE);
            }

            // Loaded for every answer entry whatever the avatar value holds.
            Picasso.get().load(entry.getAvatar()).into(holder.ivUserAvatar);

            // Reset to centered before the switch, because the PAID case switches to start gravity
            // and a recycled holder would otherwise keep it.
            holder.btTaskStatus.setGravity(Gravity.CENTER);

            // Each listed status sets its own Russian label; only PAID shows the paid amount.
            switch (entry.getStatus()) {
                case SUBMITTED:
                    holder.btTaskStatus.setText("Принято");
                    holder.tvPaidAmount.setVisibility(View.GONE);
                    break;
                case PAID:
                    holder.btTaskStatus.setText("Оплачено");
                    holder.btTaskStatus.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    holder.tvPaidAmount.setVisibility(View.VISIBLE);
                    // Shows the paid value divided by 100, prefixed with a plus sign.
                    holder.tvPaidAmount.setText("+"+entry.getPaid()/100);
                    break;
                case FRAUD:
                    holder.btTaskStatus.setText("Не подтверждено");
                    holder.tvPaidAmount.setVisibility(View.GONE);
                    break;
                case EXPIRED:
                    holder.btTaskStatus.setText("Закончен");
                    holder.tvPaidAmount.setVisibility(View.GONE);
                    break;
                case REJECTED:
                    holder.btTaskStatus.setText("Отклонено");
                    holder.tvPaidAmount.setVisibility(View.GONE);
                    break;
                case BYOTHERS:
                    holder.btTaskStatus.setText("Выполнено другим");
                    holder.tvPaidAmount.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Applies type-specific setup to task cards; only the CHECK_LIST_TP and CHECK_LIST types are
     * handled.
     */
    private void initTaskByType(ViewHolder holder, ChatEntry entry) {
        // Splits the questions text on ###; a text with no separator gives a one-element list.
        List<String> questions = Arrays.asList(entry.getQuestions().split("###"));
        switch (entry.getType())    {
            case "CHECK_LIST_TP":
            case "CHECK_LIST":
                // Needs more than one question and ASSIGN status.
                if (questions.size() > 1 && entry.getStatus() == ChatEntry.Status.ASSIGN) {
                    // State order matters: ColorStateList takes the first matching entry, so the
                    // unchecked state (negated attribute) maps to gray and the checked state to
                    // blue.
                    int[][] states = new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked},
                    };

                    ColorStateList taskColors = new ColorStateList(
                            states,
                            new int[] {Color.GRAY, Color.BLUE }
                    );
                }
                break;
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, since no finer change information is given.
     */
    public void setData(List<ChatEntry> data){
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * True only for a non-null, non-empty string.
     */
    private boolean isset(String value) {
        return value != null && !value.isEmpty();
    }

    @Override
    public int getItemCount() {
        return data == null? 0 : data.size();
    }


    /**
     * Caches every child view of item_user_answer once, so binding does no repeated findViewById
     * lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvAnswer1, tvAnswer2, tvTaskID, tvTaskCost, tvTaskRetail, tvTaskMessage, tvPaidAmount, tvComment;
        ImageView ivAnswerPhoto, ivUserAvatar, ivTaskImage, mIvCheck;
        Button btTaskStatus;
        LinearLayout llDetailView;
        ProgressBar progressBar;
        CardView cvOrigTask, cvAvatar;
        YouTubePlayerView youTubePlayerView;

        ViewHolder(View itemView){
            super(itemView);

            tvAnswer1 = itemView.findViewById(R.id.tv_inner_answer1);
            tvAnswer2 = itemView.findViewById(R.id.tv_inner_answer2);
            ivAnswerPhoto = itemView.findViewById(R.id.iv_inner_image);
            ivUserAvatar = itemView.findViewById(R.id.iv_inner_avatar);
            btTaskStatus = itemView.findViewById(R.id.btn_inner_task_status);
            tvPaidAmount = itemView.findViewById(R.id.tv_inner_paid_amount);
            llDetailView = itemView.findViewById(R.id.ll_detail_view);
            tvComment = itemView.findViewById(R.id.tv_comment);
            progressBar = itemView.findViewById(R.id.progress_bar);
            cvOrigTask = itemView.findViewById(R.id.cv_main_task);
            tvTaskID = itemView.findViewById(R.id.tv_task_id);
            tvTaskCost = itemView.findViewById(R.id.tv_task_cost);
            tvTaskRetail = itemView.findViewById(R.id.tv_task_retail);
            tvTaskMessage = itemView.findViewById(R.id.tv_task_text);
            ivTaskImage = itemView.findViewById(R.id.iv_task_image);
            mIvCheck = itemView.findViewById(R.id.iv_check);
            youTubePlayerView = itemView.findViewById(R.id.youtube_player_view);
            cvAvatar = itemView.findViewById(R.id.cv_avatar);


        }
    }
    /**
     * Runnable that polls the shared MediaPlayer and writes playback progress as a percentage into
     * the shared ProgressBar until stopped.
     */
    private class MediaObserver implements Runnable {
        /**
         * AtomicBoolean lets stop() on one thread end the loop running on another thread.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        /**
         * Sets the flag first so the loop exits on its next check, then resets the bar to zero.
         */
        public void stop() {
            stop.set(true);
            progressBar.setProgress(0);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                // Progress is position over duration times 100: at 30000 ms of 120000 ms it sets
                // 25; nothing is written while playback is paused.
                if (mediaPlayer.isPlaying())
                    progressBar.setProgress((int) ((double) mediaPlayer.getCurrentPosition() / (double) mediaPlayer.getDuration() * 100.0));
                try {
                    // Polls five times a second; interruptions are swallowed, so only the stop
                    // flag ends the loop.
                    Thread.sleep(200);
                } catch (Exception e) {}
            }
        }
    }
}
