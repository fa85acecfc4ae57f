/*
 * Binds a list of chat entries that the adapter shares with its caller and edits in place.
 * onBindViewHolder resets every part of a recycled row and rebuilds it from one entry: side and
 * bubble by sender, then text, image, status, answer and sent answers. For a task head, bindTask
 * picks the input controls from the entry's type and wires the send button to a MessengerFragment
 * method. The "earlier" link toggles a block of sub-rows: it first tries to hide the block, and
 * otherwise asks the fragment for it; addExtendList then inserts the block. shownSubEntries
 * remembers each inserted block so that a second tap can remove the same objects.
 */
package com.galrotix.epicentrk.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.event.RetrySendMessageEvent;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.model.ChatEntryPosition;
import com.galrotix.epicentrk.repository.database.SharedPreferencesHelper;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.galrotix.epicentrk.view.activity.MessengerDetailsActivity;
import com.galrotix.epicentrk.view.fragment.messengerFragment.MessengerFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the chat. Messages of this phone sit on the right with their send status (a REJECTED
 * one is sent again on a tap); others on the left. A task row shows the answer controls its type
 * asks for and hands the answer to MessengerFragment; answers sent from this device show below it,
 * and the task's earlier entries (isONE rows) can be shown under it.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

    /**
     * The caller's list itself, not a copy: sub-entries are inserted into it and removed from it,
     * so whoever owns the list sees those rows too.
     */
    private final List<ChatEntry> data;
    /**
     * Receives the answers, the scroll requests and the swipe locks raised by the rows.
     */
    private final MessengerFragment fragment;
    /**
     * False shows tasks without their answer controls.
     */
    private final boolean answerable;
    /**
     * Sub-entries shown under a task, by task id, so a second tap hides them again.
     */
    private final Map<String, List<ChatEntry>> shownSubEntries = new HashMap<>();

    public ChatAdapter(List<ChatEntry> data, MessengerFragment fragment, boolean answerable) {
        this.data = data;
        this.fragment = fragment;
        this.answerable = answerable;
    }

    /**
     * Shows a task's earlier entries (from MessengerViewModel.getListExtend) under its row.
     */
    public void addExtendList(ChatEntryPosition extend) {
        List<ChatEntry> list = extend.getList();
        int position = extend.getPosition();
        // A null or empty block, or a position outside the current list, is dropped. An example is
        // a position that went stale because rows were removed while the block was being loaded.
        if (list == null || list.isEmpty() || position < 0 || position >= data.size()) return;
        showSubEntries(data.get(position), position, list);
        // Scrolls to the first inserted row, which sits right under the head.
        fragment.scrollToPosition(position + 1);
    }

    /**
     * Shows the sub-entries of an entry that has just been given a new answer.
     */
    public void expandEntry(ChatEntry entry) {
        if (entry == null || entry.getChatEntries() == null) return;
        // indexOf compares with equals and returns -1 when the entry is not in the list, so
        // nothing is shown for it.
        int position = data.indexOf(entry);
        if (position == -1) return;
        showSubEntries(entry, position, entry.getChatEntries());
    }

    private void showSubEntries(ChatEntry head, int position, List<ChatEntry> list) {
        // Removes any block already shown for this task first, so showing it again replaces the
        // block instead of stacking a second copy.
        hideSubEntries(head.getTaskId());
        List<ChatEntry> shown = new ArrayList<>();
        for (ChatEntry sub : list) {
            // Entries already in the list are skipped, so one object never appears as two rows.
            if (data.contains(sub)) continue;
            // Marks the entry object itself as a sub-row; binding then draws it as an answer and
            // never as a task head.
            sub.setONE(true);
            shown.add(sub);
        }
        // Example: a head at position 4 with three new sub-entries puts them at 5, 6 and 7, and
        // notifies an insertion of 3 rows starting at 5.
        data.addAll(position + 1, shown);
        shownSubEntries.put(head.getTaskId(), shown);
        notifyItemRangeInserted(position + 1, shown.size());
    }

    /**
     * Returns true only when a block was shown and is now removed; the click handler uses this to
     * choose between hiding and loading.
     */
    private boolean hideSubEntries(String taskId) {
        List<ChatEntry> shown = shownSubEntries.remove(taskId);
        if (shown == null) return false;
        // removeAll drops every element that equals one of the shown entries. A full refresh
        // follows because the removed positions are not tracked.
        data.removeAll(shown);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_entry, parent, false));
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, int position) {
        ChatEntry entry = data.get(position);
        Context context = holder.itemView.getContext();
        // A row counts as this phone's own when the sender id equals the value stored under
        // "Phone_Number" in settings.
        boolean mine = SharedPreferencesHelper.getInstance().getStringValue("Phone_Number").equals(entry.getFromUserId());
        // Sub-rows keep their task id, so isONE is what keeps them from being drawn as task heads.
        boolean task = entry.getTaskId() != null && !entry.isONE();

        holder.root.setGravity(mine ? Gravity.END : Gravity.START);
        holder.bubble.setBackgroundResource(mine ? R.drawable.msg_bubble_outgoing : R.drawable.msg_bubble_incoming);
        // Example: task 57 with a cost of "100" and cost type 0 gets the header "№57  ₴100". A
        // null header hides the view.
        show(holder.tvHeader, task ? "№" + entry.getTaskId() + costText(entry) : null);
        show(holder.tvText, TextUtils.isEmpty(entry.getText()) ? null
                : HtmlCompat.fromHtml(entry.getText(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Settings' short tasks (MINI_VIEW): a task's text cut to its first two lines.
        boolean mini = task && SharedPreferencesHelper.getInstance().getBool(Config.MINI_VIEW);
        // Both the line limit and the ellipsis are set on every bind, because a recycled row may
        // still carry the short-task settings of another entry.
        holder.tvText.setMaxLines(mini ? 2 : Integer.MAX_VALUE);
        holder.tvText.setEllipsize(mini ? TextUtils.TruncateAt.END : null);
        show(holder.tvDate, entry.getDate());
        show(holder.tvComment, entry.getComment());
        bindImage(holder.ivImage, entry);
        bindStatus(holder, entry);
        bindAnswer(holder, entry);

        // A fresh horizontal adapter is made on each bind; rows without sent answers hide the
        // list.
        if (entry.getSentAnswers() != null && !entry.getSentAnswers().isEmpty()) {
            SentAnswesAdapter sentAdapter = new SentAnswesAdapter();
            sentAdapter.setData(entry.getSentAnswers());
            holder.rvSent.setAdapter(sentAdapter);
            holder.rvSent.setVisibility(View.VISIBLE);
        } else {
            holder.rvSent.setVisibility(View.GONE);
        }

        // The link shows only on task heads that have nested entries.
        boolean hasEarlier = task && entry.getChatEntries() != null && !entry.getChatEntries().isEmpty();
        holder.tvShowEarlier.setVisibility(hasEarlier ? View.VISIBLE : View.GONE);
        // The position is read from the holder at click time, because blocks inserted above this
        // row after binding shift it.
        holder.tvShowEarlier.setOnClickListener(v -> {
            if (!hideSubEntries(entry.getTaskId()))
                fragment.getListExtend(entry.getTaskId(), holder.getAdapterPosition());
        });

        holder.btnAnswers.setVisibility(task ? View.VISIBLE : View.GONE);
        holder.btnAnswers.setOnClickListener(v -> {
            Intent intent = new Intent(context, MessengerDetailsActivity.class);
            // The whole entry is put into the intent for the answers screen.
            intent.putExtra("ROOT_ENTRY", entry);
            context.startActivity(intent);
        });

        // Clears the checkboxes and hides the spinner and text fields first, since a recycled row
        // may hold the controls of another task type.
        hideTaskInputs(holder);
        if (task && answerable) {
            holder.llActions.setVisibility(View.VISIBLE);
            bindTask(holder, entry, context);
        } else {
            // A task on a screen that does not take answers keeps its action row for the answers
            // button, but loses the send button and the check mark.
            holder.llActions.setVisibility(task ? View.VISIBLE : View.GONE);
            holder.btnTask.setVisibility(View.GONE);
            holder.ivCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Examples: a null cost or "0" gives ""; "-1" gives the hryvnia sign alone; "250" gives "
     * ₴250" for cost type 0 and "  250%" for any other type.
     */
    private String costText(ChatEntry entry) {
        String cost = entry.getCoast();
        if (cost == null || cost.equals("0")) return "";
        if (cost.equals("-1")) return "  \u20b4";
        return entry.getTaskCostType() == 0 ? "  \u20b4" + cost : "  " + cost + "%";
    }

    /**
     * A remote image URL comes first. Without one, the entry's local thumbnail file is used if it
     * exists, and an IOException while building its path counts as no image.
     */
    private void bindImage(ImageView imageView, ChatEntry entry) {
        Object source = null;
        if (!TextUtils.isEmpty(entry.getImageUrl())) {
            source = entry.getImageUrl();
        } else {
            try {
                File thumb = ProjectFileUtils.createThumbFile(entry.getEntryId());
                if (thumb.exists()) source = thumb;
            } catch (IOException ignored) {
            }
        }
        if (source == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(imageView).load(source).into(imageView);
        }
    }

    private void bindStatus(ChatHolder holder, ChatEntry entry) {
        // The listener is cleared on every bind, so a recycled row does not keep the retry handler
        // of a rejected message.
        holder.ivStatus.setOnClickListener(null);
        if (entry.getStatus() == null) {
            holder.ivStatus.setVisibility(View.GONE);
            return;
        }
        holder.ivStatus.setVisibility(View.VISIBLE);
        // PAID shows the OK icon and REJECTED shows the error icon with retry; every other status
        // shows the waiting icon.
        switch (entry.getStatus()) {
            case PAID:
                holder.ivStatus.setImageResource(R.drawable.msg_status_ok);
                break;
            case REJECTED:
                holder.ivStatus.setImageResource(R.drawable.msg_status_error);
                // The tap only posts the entry id on the default EventBus; whichever subscriber
                // receives it performs the resend.
                holder.ivStatus.setOnClickListener(v -> EventBus.getDefault().post(new RetrySendMessageEvent(entry.getEntryId())));
                break;
            default:
                holder.ivStatus.setImageResource(R.drawable.msg_status_wait);
                break;
        }
    }

    /**
     * An isONE row is an answer of the task: its values, and answer2 as a picture when it names
     * an image file.
     */
    private void bindAnswer(ChatHolder holder, ChatEntry entry) {
        if (!entry.isONE()) {
            holder.tvAnswer.setVisibility(View.GONE);
            return;
        }
        StringBuilder text = new StringBuilder();
        // Answer parts are separated by "###" and shown one per line; for example, "Yes###12"
        // becomes "Yes" and "12" on two lines.
        if (!TextUtils.isEmpty(entry.getAnswer()))
            text.append(entry.getAnswer().replace("###", "\n"));
        String answer2 = entry.getAnswer2();
        if (!TextUtils.isEmpty(answer2)) {
            // The extension check ignores case. A path starting with "/" loads as a local file,
            // anything else as a URL, and it replaces whatever bindImage put in the same view.
            if (answer2.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)$")) {
                holder.ivImage.setVisibility(View.VISIBLE);
                Glide.with(holder.ivImage).load(answer2.startsWith("/") ? new File(answer2) : answer2).into(holder.ivImage);
            } else {
                if (text.length() > 0) text.append('\n');
                text.append(answer2);
            }
        }
        // With neither answer nor text part of answer2, the answer view is hidden.
        show(holder.tvAnswer, text.length() == 0 ? null : text);
    }

    private void hideTaskInputs(ChatHolder holder) {
        // Checkboxes are created anew on each bind, so the old ones must be removed or they would
        // pile up.
        holder.llQuestions.removeAllViews();
        holder.llQuestions.setVisibility(View.GONE);
        holder.spOptions.setVisibility(View.GONE);
        holder.etValue.setVisibility(View.GONE);
        holder.etValue2.setVisibility(View.GONE);
    }

    private void bindTask(ChatHolder holder, ChatEntry entry, Context context) {
        String type = entry.getType() == null ? "" : entry.getType();
        // When the type ends with MESSAGE_TYPE_TP, its last three characters are cut to get the
        // kind that picks the controls; the full type is still what the fragment receives.
        String kind = type.endsWith(Config.MESSAGE_TYPE_TP) ? type.substring(0, type.length() - 3) : type;
        List<String> questions = new ArrayList<>();
        // Example: "Red###Blue###" yields the options Red and Blue, because empty pieces are
        // skipped.
        if (!TextUtils.isEmpty(entry.getQuestions()))
            for (String question : entry.getQuestions().split("###"))
                if (!question.isEmpty()) questions.add(question);

        // A finished task (isDone 1) shows a disabled, empty button and the check mark; its
        // checkboxes are disabled too.
        boolean done = entry.getIsDone() == 1;
        Button btn = holder.btnTask;
        ImageView ivCheck = holder.ivCheck;
        btn.setVisibility(View.VISIBLE);
        btn.setEnabled(!done);
        // Falls back to the generic send label when the entry has no caption.
        btn.setText(done ? "" : TextUtils.isEmpty(entry.getCaption()) ? context.getString(R.string.send_answer) : entry.getCaption());
        ivCheck.setVisibility(done ? View.VISIBLE : View.GONE);
        String mId = entry.getEntryId();

        switch (kind) {
            case Config.MESSAGE_TYPE_TEXT_TEXT:
            case Config.MESSAGE_TYPE_TEXT_TEXT_SCROLL:
                showInput(holder.etValue, entry.getInputPlaceholder(), entry.getDefaultValue());
                showInput(holder.etValue2, entry.getInputPlaceholder2(), entry.getDefaultValue2());
                // Both fields are read and trimmed at click time, so the user's edits are sent
                // rather than the default values.
                btn.setOnClickListener(v -> fragment.sendTask(entry.getLink(), text(holder.etValue), text(holder.etValue2),
                        btn, mId, ivCheck, type, false, entry.getTp(), entry.getTaskId(), entry));
                break;
            case Config.MESSAGE_TYPE_CONFIRMATION:
                // A confirmation task sends the fixed value "1".
                btn.setOnClickListener(v -> fragment.sendTask(entry.getLink(), "1", btn, mId, ivCheck, type, false,
                        entry.getTp(), entry.getTaskId(), entry));
                break;
            // Example: with A and C checked, the value sent is "A###C###"; with nothing checked,
            // it is an empty string.
            case Config.MESSAGE_TYPE_CHECK_LIST:
                holder.llQuestions.setVisibility(View.VISIBLE);
                List<CheckBox> boxes = new ArrayList<>();
                for (String question : questions) {
                    CheckBox box = new CheckBox(context);
                    box.setText(question);
                    box.setEnabled(!done);
                    holder.llQuestions.addView(box);
                    boxes.add(box);
                }
                btn.setOnClickListener(v -> {
                    StringBuilder value = new StringBuilder();
                    for (CheckBox box : boxes)
                        if (box.isChecked()) value.append(box.getText()).append("###");
                    fragment.sendTask(entry.getLink(), value.toString(), btn, mId, ivCheck, type, false,
                            entry.getTp(), entry.getTaskId(), entry);
                });
                break;
            case Config.MESSAGE_TYPE_SPINNER:
            case Config.MESSAGE_TYPE_COMBOBOX:
                holder.spOptions.setVisibility(View.VISIBLE);
                holder.spOptions.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, questions));
                // Sends the spinner's current choice as text, using the same split options as the
                // checklist.
                btn.setOnClickListener(v -> fragment.sendTask(entry.getLink(), String.valueOf(holder.spOptions.getSelectedItem()),
                        btn, mId, ivCheck, type, false, entry.getTp(), entry.getTaskId(), entry));
                break;
            case Config.MESSAGE_TYPE_IMAGE:
            case Config.MESSAGE_TYPE_PLANOGRAM_IMAGE:
            case Config.MESSAGE_TYPE_CONSIGNMENT_NOTE:
                // Photo kinds do not send directly; the fragment opens a photo dialog and gets the
                // expected length and schedule.
                btn.setOnClickListener(v -> fragment.showAddPhotoTaskDialog(entry.getLink(), type, btn, mId, ivCheck,
                        entry.getShedule(), entry.getTaskId(), entry.getExpectedLength(), entry));
                break;
            case Config.MESSAGE_TYPE_TEXT_IMAGE:
                showInput(holder.etValue, entry.getInputPlaceholder(), entry.getDefaultValue());
                btn.setOnClickListener(v -> fragment.showAddTextPhotoTaskDialog(entry.getLink(), type, btn, mId, ivCheck,
                        text(holder.etValue), holder.etValue, entry.getShedule(), entry.getTaskId(), entry.getExpectedLength(), entry));
                break;
            case Config.MESSAGE_TYPE_ORDER:
                // An order task opens the fragment's order screen and passes nothing for its two
                // optional values.
                btn.setOnClickListener(v -> fragment.showOrderActivity(entry.getLink(), type, btn, mId, ivCheck,
                        null, null, entry.getShedule(), entry.getTaskId(), entry.getExpectedLength(), entry));
                break;
            // Any unlisted kind falls back to a single text field sent as it is typed.
            default:
                showInput(holder.etValue, entry.getInputPlaceholder(), entry.getDefaultValue());
                btn.setOnClickListener(v -> fragment.sendTask(entry.getLink(), text(holder.etValue), btn, mId, ivCheck, type,
                        false, entry.getTp(), entry.getTaskId(), entry));
                break;
        }
    }

    private void showInput(EditText editText, String hint, String value) {
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        editText.setText(value);
    }

    /**
     * Trimmed, so input made only of spaces is sent as an empty string.
     */
    private String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void show(TextView view, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    class ChatHolder extends RecyclerView.ViewHolder {
        LinearLayout root, bubble, llQuestions, llActions;
        TextView tvHeader, tvText, tvAnswer, tvComment, tvShowEarlier, tvDate;
        ImageView ivImage, ivCheck, ivStatus;
        Spinner spOptions;
        EditText etValue, etValue2;
        Button btnTask, btnAnswers;
        RecyclerView rvSent;

        ChatHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.ll_chat_root);
            bubble = itemView.findViewById(R.id.ll_bubble);
            tvHeader = itemView.findViewById(R.id.tv_task_header);
            tvText = itemView.findViewById(R.id.tv_chat_text);
            ivImage = itemView.findViewById(R.id.iv_chat_image);
            tvAnswer = itemView.findViewById(R.id.tv_chat_answer);
            tvComment = itemView.findViewById(R.id.tv_chat_comment);
            llQuestions = itemView.findViewById(R.id.ll_questions);
            spOptions = itemView.findViewById(R.id.sp_options);
            etValue = itemView.findViewById(R.id.et_task_value);
            etValue2 = itemView.findViewById(R.id.et_task_value2);
            llActions = itemView.findViewById(R.id.ll_task_actions);
            btnTask = itemView.findViewById(R.id.btn_task);
            ivCheck = itemView.findViewById(R.id.iv_check);
            btnAnswers = itemView.findViewById(R.id.btn_task_answers);
            rvSent = itemView.findViewById(R.id.rv_sent_answers);
            tvShowEarlier = itemView.findViewById(R.id.tv_show_earlier);
            tvDate = itemView.findViewById(R.id.tv_chat_date);
            ivStatus = itemView.findViewById(R.id.iv_chat_status);

            rvSent.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            // A sideways drag on the sent answers must not turn the main screen's pages.
            rvSent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    int action = e.getActionMasked();
                    // A finger down locks the main pager and lifting or cancelling unlocks it;
                    // returning false lets the list still scroll itself.
                    if (action == MotionEvent.ACTION_DOWN) fragment.disableScrolling(true);
                    else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) fragment.disableScrolling(false);
                    return false;
                }
            });
        }
    }
}
