/*
 * Immutable record of one product's price details, with a readable toString for logs.
 */
package com.jaltevia.bean;

/**
 * One product's local price as billing reported it: the SKU, its type ("inapp" or "subs"), the
 * formatted price, the price in micros (millionths of the currency unit) and the currency code.
 */
public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    /**
     * Micros are kept as text. A price of 0.99 has micros "990000", since 990000 / 1000000 = 0.99.
     */
    private final String priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String sku, String type, String price, String priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        // Prints every field on one line, with micros and currency shown under short labels.
        return "SkuDetails{sku=" + sku + ", type=" + type + ", price=" + price + ", micros=" + priceAmountMicros
                + ", currency=" + priceCurrencyCode + "}";
    }
}
