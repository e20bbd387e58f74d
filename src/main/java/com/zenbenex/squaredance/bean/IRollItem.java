/*
 * Contract for items that each supply an image URL string and a title string.
 */
package com.zenbenex.squaredance.bean;

public interface IRollItem {
    public String getImageUrl();

    public String getTitle();
}
