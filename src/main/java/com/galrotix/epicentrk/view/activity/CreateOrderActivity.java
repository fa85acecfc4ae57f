/*
 * Shows the item list for one task so the user can set counts and prices, then returns the changed
 * items to the caller. onCreate wires the adapter's count and price callbacks to OrderViewModel,
 * and observes its list to redraw the adapter. The initial load and each pull to refresh ask
 * OrderListPresenter for the task's items, which are handed to setData. There origData keeps the
 * full loaded list while data holds the filtered, sorted view. Confirm serialises the changed
 * items from origData to JSON and finishes with RESULT_OK, while back finishes with
 * RESULT_CANCELED.
 */
package com.galrotix.epicentrk.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galrotix.epicentrk.R;
import com.galrotix.epicentrk.adapter.OrderItemAdapter;
import com.galrotix.epicentrk.data.OrderItem;
import com.galrotix.epicentrk.presenter.orderListPresenter.OrderListPresenter;
import com.galrotix.epicentrk.viewmodel.OrderViewModel;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CreateOrderActivity extends AppCompatActivity {

    /**
     * Passed to the adapter with the next list the observer delivers, then reset to true, so
     * setUpdateData(false) affects only that one delivery.
     */
    private boolean updateData = true;
    private List<OrderItem> data;
    /**
     * Full list from the last load, never filtered; confirm and the setOrigData methods work on
     * it, while data may be a filtered subset.
     */
    private List<OrderItem> origData;

    private RecyclerView rvOrderItems;
    private EditText etFilterItems;
    private OrderItemAdapter adapter;
    private OrderViewModel viewModel;
    private OrderListPresenter presenter;
    private SwipeRefreshLayout srRefresh;
    private Button btnConfirmOrder;
    private ImageView ivBack;
    private int taskID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        init();
        // Falls back to 0 when the caller sends no TASK_ID, and that value is then used for every
        // presenter request.
        taskID = getIntent().getIntExtra("TASK_ID", 0);

        viewModel = new ViewModelProvider(this).get(OrderViewModel.class);
        // The view model is given the activity so it can reach this instance's public methods.
        viewModel.setActivity(this);

        adapter = new OrderItemAdapter(new ArrayList<>(), new OrderItemAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(int index, double count, boolean updateEt) {
                viewModel.updateCount(index, count, updateEt);
            }
        }, new OrderItemAdapter.OnChangePriceListener(){
            @Override
            public void onPriceChange(int index, double price, boolean updateEt) {
                viewModel.updatePrice(index, price, updateEt);
            }

            @Override
            public void setUpdateEt(int index, boolean updateEt) {
                viewModel.setUpdateEt(index, updateEt);
            }

        });
        // Stable ids let RecyclerView keep each row's view bound to its item when the list is
        // reordered by filterItems.
        adapter.setHasStableIds(true);
        rvOrderItems.setAdapter(adapter);


        // Hides the soft keyboard on every scroll state change, so a price or count field being
        // edited loses its keyboard as soon as the list moves.
        rvOrderItems.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState)
                    {
                        super.onScrollStateChanged(recyclerView, scrollState);
                        InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(rvOrderItems.getWindowToken(), 0);
                    }
                }
        );



        presenter = new OrderListPresenter(this, this);

        viewModel.getData().observe(this, new Observer<List<OrderItem>>() {
            @Override
            public void onChanged(List<OrderItem> orderItems) {
                adapter.setData(orderItems, updateData);
                updateData = true;
            }
        });

        etFilterItems.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterItems(s.toString().trim().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                List<OrderItem> orderedItemList = new ArrayList<>();
                // Before the first load nothing can have changed, so the result is "[]" too.
                if (origData != null) for (OrderItem item: origData
                     ) {
                    if(item.isChanged()) orderedItemList.add(item);
                }
                // Only fields marked with @Expose are written, so other OrderItem state stays out
                // of the ORDER_RES string.
                String res = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(orderedItemList);
                Log.d("Order res", "res = " + res);
                intent.putExtra("ORDER_RES", res);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        srRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.getOrderList(taskID);
            }
        });

        // Posting to the refresh layout starts the first load after the view is attached; setData
        // later turns the spinner off.
        srRefresh.post(new Runnable() {
            @Override
            public void run() {
                presenter.getOrderList(taskID);
            }
        });

    }

    /**
     * Rebuilds data from origData: an empty filter keeps every item, otherwise items with a count
     * above 0 are always kept and others must contain the filter in name or article. For example,
     * with filter "ab", an item counted 2 stays even if its name lacks "ab". The result is sorted
     * by count ascending and pushed to the view model.
     */
    void filterItems(String filterString) {
        data = origData;
        if(data == null) return;
        if(!filterString.isEmpty()) {
            List<OrderItem> filteredList = new ArrayList<>();
            for (OrderItem item : data) {
                // Every item is marked to refresh its edit field, so rows rebound after filtering
                // show current values.
                item.setUpdateET(true);
                if (item.getCount() > 0) {
                    filteredList.add(item);
                    continue;
                }
                if ((item.getName() != null && item.getName().toLowerCase().contains(filterString)) || ((item.getArticle() != null && item.getArticle().toLowerCase().contains(filterString))))
                    filteredList.add(item);

            }
            data = filteredList;
        }
        // Collections.sort is stable, so items with equal counts keep their loaded order. With an
        // empty filter data is origData itself, so origData gets reordered too.
        Collections.sort(data, new Comparator<OrderItem>() {
            public int compare(OrderItem obj1, OrderItem obj2) {
                // ## Ascending order
                if(obj1.getCount() > obj2.getCount()) return 1;
                if(obj1.getCount() < obj2.getCount()) return -1;
                obj1.getCount();
                obj2.getCount();
                return 0;
            }
        });
        viewModel.setData(data);
    }

    void init() {
        rvOrderItems = findViewById(R.id.rv_order_items_list);
        etFilterItems = findViewById(R.id.et_filter_items);
        btnConfirmOrder = findViewById(R.id.btn_confirm_create_order);
        ivBack = findViewById(R.id.iv_back);
        srRefresh = findViewById(R.id.srl_order_list);
    }

    /**
     * Finds the item in origData with indexOf, which relies on OrderItem's equals; an item not
     * found is ignored.
     */
    public void setOrigDataVal(OrderItem item, double val){
        int i = origData.indexOf(item);
        if(i > -1){
            OrderItem changeItem = origData.get(i);
            changeItem.setCount(val);
            origData.set(i, changeItem);
        }
    }

    public void setOrigDataPrice(OrderItem item, double val){
        int i = origData.indexOf(item);
        if(i > -1){
            OrderItem changeItem = origData.get(i);
            changeItem.setPrice(val);
            origData.set(i, changeItem);
        }
    }

    /**
     * A null list becomes an empty one, so origData and data are never left null after a load. For
     * a non-null list, both fields share the same list.
     */
    public void setData(List<OrderItem> mItems) {
        srRefresh.setRefreshing(false);
        if(mItems != null)
            this.origData = mItems;
        else this.origData = new ArrayList<>();
        if(mItems == null) mItems = new ArrayList<>();
        this.data = mItems;
        viewModel.setData(mItems);
    }

    public void setUpdateData(boolean flag) {
        this.updateData = flag;
    }
}
