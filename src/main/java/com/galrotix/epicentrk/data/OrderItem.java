/*
 * Holds one order line that Gson fills from the JSON keys below. Setting count or price raises the
 * changed flag, and no member lowers it again, so an item stays changed for the rest of its life.
 * Equality and hashing look only at article.
 */
package com.galrotix.epicentrk.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An article of a task's order list. The exposed fields (article, count, price) form the order
 * answer; an item counts as changed once its count or price was set.
 */
public class OrderItem {
    @Expose
    @SerializedName("article")
    private String article;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("price")
    private double price;
    @SerializedName("bonus")
    private double bonus;
    @SerializedName("priceInput")
    private int priceInput;
    @Expose
    @SerializedName("count")
    private double count;
    /**
     * Being transient, both flags are skipped by Gson, so every parsed item starts with them false
     * and they never go into the JSON.
     */
    private transient boolean updateET;
    private transient boolean changed;

    public String getArticle() {
        return article;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
        changed = true;
    }

    public double getBonus() {
        return bonus;
    }

    public int getPriceInput() {
        return priceInput;
    }

    public double getCount() {
        return count;
    }

    /**
     * The flag rises even when the value does not differ: setCount(2) on an item whose count is
     * already 2 still makes isChanged true.
     */
    public void setCount(double count) {
        this.count = count;
        changed = true;
    }

    public boolean isUpdateET() {
        return updateET;
    }

    public void setUpdateET(boolean updateET) {
        this.updateET = updateET;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * The same article is the same item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OrderItem)) return false;
        OrderItem other = (OrderItem) o;
        // Two items with a null article count as equal; hashCode below returns 0 for them to stay
        // consistent.
        return article == null ? other.article == null : article.equals(other.article);
    }

    @Override
    public int hashCode() {
        return article == null ? 0 : article.hashCode();
    }

    @Override
    public String toString() {
        return "OrderItem{" +
                "article='" + article + '\'' +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", bonus=" + bonus +
                ", count=" + count +
                ", changed=" + changed +
                '}';
    }
}
