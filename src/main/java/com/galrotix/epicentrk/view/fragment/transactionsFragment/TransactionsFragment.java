/*
 * Shows the user's transaction history in a swipe-to-refresh list and lets the user attach camera
 * photos to an entry. The presenter loads the list and hands it back through setTransactionsList,
 * which replaces the adapter's data and stops the refresh spinner. For a photo, the adapter calls
 * takePhoto, which remembers the entry, row position and codec id, points the camera at a new file
 * and launches it; on success the path and codec id go to the presenter, and reload appends that
 * path to the entry and redraws its row.
 */
package com.galrotix.epicentrk.view.fragment.transactionsFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.presenter.transactionsPresenter.ITransactionsPresenter;
import com.galrotix.epicentrk.presenter.transactionsPresenter.TransactionsPresenter;
import com.galrotix.epicentrk.repository.data.HistoryDetail;
import com.galrotix.epicentrk.tools.CameraUtility;
import com.galrotix.epicentrk.tools.ProjectFileUtils;
import com.galrotix.epicentrk.view.activity.MainActivity;
import com.galrotix.epicentrk.view.fragment.partnersListFragment.PartnersListFragment;
import com.galrotix.epicentrk.view.fragment.transactionsFragment.adapter.TransactionsAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransactionsFragment extends Fragment implements ITransactionsFragment {
    private RecyclerView recyclerView;
    private TransactionsAdapter adapter;
    /**
     * The same list object the adapter reads; replaced whenever a new transaction list arrives.
     */
    private List<HistoryDetail> arrayList = null;
    private ITransactionsPresenter mPresenter;
    private SwipeRefreshLayout srlTransactions;

    /**
     * Registered in onAttach; takePhoto launches it, so it cannot be used before the fragment is
     * attached.
     */
    private ActivityResultLauncher<Intent> cameraLauncher = null;
    /**
     * Absolute path of the file the camera writes into, or null when the file could not be
     * created; read by the result callback and by reload.
     */
    private String photo;
    /**
     * Entry, codec id and row position from the latest takePhoto, read back by the camera result
     * callback and by reload.
     */
    private HistoryDetail item;
    private String codecID;
    private int pos;


    public TransactionsFragment() {
        // Required empty public constructor
    }

    public static TransactionsFragment newInstance() {
        return new TransactionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPresenter == null)
            mPresenter = new TransactionsPresenter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_transactions, container, false);
        recyclerView = v.findViewById(R.id.recyclerView);
        srlTransactions = v.findViewById(R.id.srl_transactions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Starts empty so the adapter has a list to count before the first load returns.
        arrayList = new ArrayList<>();
        adapter = new TransactionsAdapter(recyclerView, this);
        adapter.setData(arrayList);
        recyclerView.setAdapter(adapter);

        srlTransactions.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getTransactionList();
            }
        });
        // Posting defers the first load until the view is attached and its message queue runs, so
        // the list fetches once on opening; the refresh listener above handles later pulls.
        srlTransactions.post(new Runnable() {
            @Override public void run() {
                mPresenter.getTransactionList();
            }
        });

        return v;
    }

    @Override
    public void init(View view) {

    }

    /**
     * Goes back to the partners list through the host, which must be a MainActivity for the cast
     * to hold.
     */
    @Override
    public void onBackPressed() {
        ((MainActivity) getActivity()).navigatorBackPressed(
                PartnersListFragment.newInstance());
    }

    @Override
    public String getCurrentTag() {
        return getClass().getName();
    }

    @Override
    public void setTransactionsList(List<HistoryDetail> transactions) {
        // Keeps the presenter's list itself as the data for both the fragment and the adapter,
        // then redraws every row.
        arrayList = transactions;
        adapter.setData(transactions);
        adapter.notifyDataSetChanged();
        // Stops the pull-to-refresh spinner that a swipe started.
        srlTransactions.setRefreshing(false);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The Activity Result API requires registering before the fragment is started, so it is
        // done here rather than when a photo is requested.
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Path and codec id come from fields set by takePhoto before launch; a
                        // cancelled capture sends nothing.
                        mPresenter.sendPhotoAdd(photo, codecID);
                    }
                });
    }

    @Override
    public void takePhoto(String codecID, HistoryDetail item, int pos) {
        this.pos = pos;
        this.item = item;
        this.codecID = codecID;
        // Standard capture intent; with EXTRA_OUTPUT set, the camera writes the full image into
        // the given file instead of returning a thumbnail.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Nothing launches unless CameraUtility reports permission, and a null path from
            // failed file creation also skips the launch.
            if (CameraUtility.checkPermission(getActivity())) {
                photo = attachPhotoFileToIntent(intent);
                if (photo != null) {
                    cameraLauncher.launch(intent);
                }
            }
        } catch (Exception e) {
            // Any failure, such as no activity able to take pictures, shows a warning only when
            // the host is MainActivity.
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).showWarning(getString(R.string.no_camera));
        }
    }

    @Override
    public void reload() {
        // Appending with ### makes the entry's answer a multi-link value, so the adapter shows it
        // in its thumbnail grid; item, photo and pos must have been set by an earlier takePhoto.
        item.setAnswer2(item.getAnswer2()+"###"+photo);
        adapter.notifyItemChanged(pos);
    }

    @SuppressLint("QueryPermissionsNeeded")
    private String attachPhotoFileToIntent(Intent cameraIntent) {
        String path = null;
        try {
            // A new image file is made from the current time in milliseconds, and its Uri becomes
            // the camera's output target.
            File photoFile = ProjectFileUtils.createImageFile((new Date()).getTime());
            path = photoFile.getAbsolutePath();
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ProjectFileUtils.getFileUri(photoFile));
        } catch (IOException e) {
            // On failure the path stays null, which takePhoto treats as no file and does not
            // launch the camera.
            e.printStackTrace();
        }
        return path;
    }

}
