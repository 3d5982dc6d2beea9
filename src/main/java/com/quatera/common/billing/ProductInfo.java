/*
 * Holds one store product parsed from a JSON string with productId, price, title and description;
 * the constructor throws JSONException if any is missing and keeps the raw string for getJson.
 */
package com.quatera.common.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo {
    String sku;
    String localizedPrice;
    int priceValJP;
    String title;
    String description;
    String sourceJson;

    public ProductInfo(String sJson) throws JSONException {
        JSONObject jo = new JSONObject(sJson);
        sku = jo.getString("productId");
        localizedPrice = jo.getString("price");
        title = jo.getString("title");
        description = jo.getString("description");
        sourceJson = sJson;
    }

    public int getPrice(){
        return (priceValJP);
    }
    /**
     * priceValJP is not read from the JSON, so getPrice returns 0 until this is called.
     */
    public void setPrice(int price){
        priceValJP = price;
    }

    public String getLocalizedPrice(){
        return(localizedPrice);
    }

    public String getSku(){
        return(sku);
    }

    public String getJson(){
        return(sourceJson);
    }

}
