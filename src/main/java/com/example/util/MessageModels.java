/*
 * Holds one message record read from a JSON object and exposes its fields through getters. The
 * constructor reads the keys one by one inside a single try. A missing or mistyped key is printed
 * and stops the reading, so that field and every later one keep their default: null, or 0 for id.
 */
package com.example.util;

import org.json.JSONObject;

public class MessageModels {
    private String name;
    private String message;
    private String date;
    private String transaction_code;
    private String product_type;
    private String earnings;
    private String price_product;
    private double id;
    /**
     * Not set by this class; it starts false and is public for callers to mark.
     */
    public boolean isUsed;

    public MessageModels(JSONObject data) {
        try {
            this.message = data.getString("message");
            this.date = data.getString("date");
            this.transaction_code = data.getString("transaction_code");
            this.product_type = data.getString("product_type");

            // name is read from the name_client key.
            this.name = data.getString("name_client");
            this.price_product = data.getString("price_product");
            this.earnings = data.getString("earnings");
            this.id = data.getDouble("id");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getTransaction_code() {
        return transaction_code;
    }
    public String getPrice_product() {
        return price_product;
    }
    public String getProduct_type() {
        return product_type;
    }
    public String getEarnings() { return earnings; }
    public String getName() { return name; }
    public double getId() { return id; }

}
