/*
 * Screen for building a numbered list of note items, returned to the caller as JSON. The list
 * starts, and is rebuilt after a scan, ending with one item built with true as its last argument.
 * addItem inserts before that item, and confirming strips it before serialising a NodeData of the
 * number text and the items into the QR_VALUE extra. The scan button opens the camera preview in
 * text-recognition mode, and its SN_VALUE result replaces both the number and the list. Rows are
 * dragged through an ItemTouchHelper that the adapter triggers via requestDrag.
 */
package com.galrotix.epicentrk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.adapter.NoteInputAdapter;
import com.galrotix.epicentrk.adapter.callback.ItemMoveCallback;
import com.galrotix.epicentrk.adapter.callback.StartDragListener;
import com.galrotix.epicentrk.data.NodeData;
import com.galrotix.epicentrk.data.NoteInputItem;
import com.galrotix.epicentrk.tools.Config;
import com.galrotix.epicentrk.view.activity.mlKit.CameraXLivePreviewActivity;
import com.galrotix.epicentrk.widget.AttachActionSheetPopup;
import com.google.gson.Gson;

import java.util.ArrayList;

public class ConsNoteInputActivity extends AppCompatActivity implements StartDragListener {

    /**
     * Bundle key for the item list; NoteInputItem must be Parcelable to go through
     * putParcelableArrayList.
     */
    private static final String K_NOTE_ARR = "K_NOTE_ARR";

    private ImageView ivBack;
    private Button btnConfirmOrder;
    private RecyclerView rvConsNote;
    private NoteInputAdapter adapter;
    private ItemTouchHelper touchHelper;
    private Button btnScan;
    private EditText etNumber;
    private ArrayList<NoteInputItem> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cons_note_input);

        init();

        adapter = new NoteInputAdapter(this, this);
        ItemMoveCallback callback = new ItemMoveCallback(adapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rvConsNote);


        rvConsNote.setAdapter(adapter);
        // A fresh screen starts with one blank item followed by the trailing item flagged true.
        if (savedInstanceState != null) data = savedInstanceState.getParcelableArrayList(K_NOTE_ARR);
        else {
            data = new ArrayList<>();
            data.add(new NoteInputItem("", "", false));
            data.add(new NoteInputItem("", "", true));
        }
        adapter.setData(data);

        ivBack.setOnClickListener(view -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        btnConfirmOrder.setOnClickListener(view -> {
            Intent intent = new Intent();
            data = adapter.getData();
            // Removes the last element, which is the trailing item. data and this.data are the
            // same field here, so the list the adapter returned is changed in place.
            this.data.remove(data.size()-1);
            NodeData node = new NodeData(etNumber.getText().toString(), data);
            intent.putExtra("QR_VALUE", new Gson().toJson(node));
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        btnScan.setOnClickListener(view -> openScanForResult());
    }

    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    private void openScanForResult() {
        Intent scanIntent = new Intent(this, CameraXLivePreviewActivity.class);
        scanIntent.putExtra("ML_KIT_SCAN_MODE", Config.ScanMode.RECOG_TEXT);
        startActivityForResult(scanIntent, AttachActionSheetPopup.NOTE_REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result is handled as a scan result, whatever its request code, and the
        // returned Intent is expected to be non-null.
        if ((resultCode == Activity.RESULT_OK)) {
            String value = data.getStringExtra("SN_VALUE");
            NodeData node = new Gson().fromJson(value, NodeData.class);
            ArrayList<NoteInputItem> newData = node.getNoteItems();
            // A scan without items still gets the trailing item, so the list keeps its usual
            // shape.
            if (newData == null) newData = new ArrayList<>();
            newData.add(new NoteInputItem("", "", true));
            etNumber.setText(node.getNumber());
            // The field is repointed at the list given to the adapter, so addItem, removeItem and
            // onSaveInstanceState act on the scanned items.
            this.data = newData;
            adapter.setData(newData);
            adapter.notifyDataSetChanged();
        }
    }

    private void init() {
        ivBack = findViewById(R.id.iv_back);
        btnConfirmOrder = findViewById(R.id.btn_confirm_order);
        rvConsNote = findViewById(R.id.rv_order_items_list);
        btnScan = findViewById(R.id.btn_scan_order);
        etNumber = findViewById(R.id.et_item_number);
    }

    /**
     * pos indexes this.data directly; an out-of-range position throws IndexOutOfBoundsException.
     */
    public void removeItem(int pos) {
        this.data.remove(pos);
    }

    public void addItem() {
        // Inserts just before the last item: with a list of size 2, the new item goes to index 1
        // and the trailing item moves to index 2.
        this.data.add(this.data.size()-1, new NoteInputItem());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(K_NOTE_ARR, data);
        super.onSaveInstanceState(outState);
    }
}
