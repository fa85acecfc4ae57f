/*
 * Shows one chat entry and its answers. The root entry comes from the ROOT_ENTRY extra and is
 * shown at once as the only row. MessengerDetailsActivityPresenter, built with the entry's task id
 * and tp, then loads the thread and replaces the list through setData.
 */
package com.galrotix.epicentrk.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.model.ChatEntry;
import com.galrotix.epicentrk.presenter.messengerDetailsActivityPresenter.MessengerDetailsActivityPresenter;
import com.galrotix.epicentrk.repository.database.GreenDaoHelper;
import com.galrotix.epicentrk.view.IListDataAcepter;
import com.galrotix.epicentrk.view.fragment.messengerDetails.adapter.MessengerDetailsAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessengerDetailsActivity extends AppCompatActivity implements IListDataAcepter {

    private RecyclerView rvMessages;
    private ChatEntry baseEntry;
    private MessengerDetailsAdapter adapter;
    private List<ChatEntry> data;
    private MessengerDetailsActivityPresenter presenter;
    private String TAG = "MessengerDetailsActivity";
    private TextView tvActName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger_details);

        if (getIntent().getExtras() != null) {
            baseEntry = getIntent().getExtras().getParcelable("ROOT_ENTRY");
        }

        // With no entry there is nothing to show, so the screen closes before any view is looked
        // up.
        if(baseEntry == null) {
            finishActivity(null);
            return;
        }

        Log.d(TAG, baseEntry.toString());

        init();

        data = new ArrayList<>();
        data.add(baseEntry);

        adapter = new MessengerDetailsAdapter(this);
        adapter.setData(data);

        rvMessages.setAdapter(adapter);

        presenter = new MessengerDetailsActivityPresenter(this, this, baseEntry.getTaskId(), baseEntry.getTp());
        presenter.getMessagesDetailsList(baseEntry);
    }

    /**
     * Hands closing to the back-press handling of the parent class; the View parameter is not
     * read.
     */
    public void finishActivity(View view) { super.onBackPressed();
    }

    @Override
    public void setData(List data) {
        this.data = data;
        adapter.setData(data);
    }

    private void init(){
        rvMessages = findViewById(R.id.rv_inner_answers);
        tvActName = findViewById(R.id.tv_activity_name);
        // The title comes from GreenDaoHelper's language strings under the key users_answers.
        tvActName.setText(GreenDaoHelper.getLngString(this, "users_answers"));
    }
}
