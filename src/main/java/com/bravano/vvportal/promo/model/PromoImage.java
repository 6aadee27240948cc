/*
 * A mutable holder for a promotional image: visibility flag, title and bitmap, all public and set
 * by the constructor.
 */
package com.bravano.vvportal.promo.model;

import android.graphics.Bitmap;

public class PromoImage {
    public boolean visible;
    public String title;
    public Bitmap bitmap;

    public PromoImage(boolean visible, String url, String title, Bitmap bitmap) {
        this.visible = visible;
        this.title = title;
        this.bitmap = bitmap;
    }
}
