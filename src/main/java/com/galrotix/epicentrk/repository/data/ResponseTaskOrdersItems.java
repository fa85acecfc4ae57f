/*
 * Adds a list of OrderItem objects, read from the TASK_ORDERS_ITEMS key, to an AbstractDataPacket,
 * passing type and userId to the parent constructor.
 */
package com.galrotix.epicentrk.repository.data;

import com.galrotix.epicentrk.data.OrderItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseTaskOrdersItems extends AbstractDataPacket {
    @SerializedName("TASK_ORDERS_ITEMS")
    private List<OrderItem> taskOrderItems;

    public ResponseTaskOrdersItems(String type, String userId, List<OrderItem> taskOrderItems) {
        super(type, userId);
        this.taskOrderItems = taskOrderItems;
    }

    /**
     * Leaves taskOrderItems null. Gson uses this no-argument constructor when creating instances,
     * so the list stays null if the key is missing.
     */
    public ResponseTaskOrdersItems() {
        super();
    }

    public List<OrderItem> getTaskOrderItems() {
        return taskOrderItems;
    }

    public void setTaskOrderItems(List<OrderItem> taskOrderItems) {
        this.taskOrderItems = taskOrderItems;
    }
}
