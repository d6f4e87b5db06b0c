/*
 * Callback that receives an ImageView along with the bitmap produced for it.
 */
package com.BravoZa.boinradio.base;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

    public void resultImgCall(ImageView imageView, Bitmap bitmap);

}
