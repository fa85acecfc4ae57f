/*
 * Holds the order's item list as LiveData and applies edits by list position. Each update mutates
 * the item in place and reports the change to CreateOrderActivity. It then sets the same list
 * again so observers are notified. setActivity must be called before any update method, because
 * each of them dereferences activity.
 */
package com.galrotix.epicentrk.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galrotix.epicentrk.data.OrderItem;
import com.galrotix.epicentrk.view.activity.CreateOrderActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderViewModel extends ViewModel {
    /**
     * Starts as an empty list, so getValue is non-null even before setData is called.
     */
    private MutableLiveData<List<OrderItem>> data = new MutableLiveData<>(new ArrayList<>());
    private CreateOrderActivity activity;

    public MutableLiveData<List<OrderItem>> getData() {
        return data;
    }

    public void setData(List<OrderItem> newData) {
        data.setValue(newData);
    }

    /**
     * pos must be a valid index into the current list, or get throws.
     */
    public void updateCount(int pos, double quantity, boolean updateEt) {
        List<OrderItem> currentList = data.getValue();
        OrderItem orderItem = currentList.get(pos);
        orderItem.setUpdateET(updateEt);
        // Runs before setCount, so the activity receives the item while it still holds its old
        // count, together with the new quantity.
        activity.setOrigDataVal(orderItem, quantity);
        orderItem.setCount(quantity);
        // Setting the same list instance again still dispatches to observers, which is how the
        // in-place change becomes visible.
        data.setValue(currentList);
    }

    public void updatePrice(int pos, double price, boolean updateEt) {
        List<OrderItem> currentList = data.getValue();
        OrderItem orderItem = currentList.get(pos);
        orderItem.setUpdateET(updateEt);
        // Like updateCount, the activity sees the item before its price is replaced.
        activity.setOrigDataPrice(orderItem, price);
        orderItem.setPrice(price);
        data.setValue(currentList);
    }

    public void setUpdateEt(int pos, boolean updateEt) {
        List<OrderItem> currentList = data.getValue();
        OrderItem orderItem = currentList.get(pos);
        orderItem.setUpdateET(updateEt);
        activity.setUpdateData(false);
        data.setValue(currentList);
    }

    public void setActivity(CreateOrderActivity activity){
        this.activity = activity;
    }
}
