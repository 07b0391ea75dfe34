package com.mobile.kseb.adapters;

import android.content.Context;
import android.widget.ImageView;

import java.util.Date;

/**
 * Static helpers only. For isAtLeastOneHourApart, 90 minutes gives 0 days and 1 hour, so true. 25
 * hours gives 1 day and 1 hour, also true. A later date before the earlier one gives negative
 * parts and false.
 */
public final class ImageDateUtils {
    public static void loadImage(Context context, ImageView imageView, int sampleImages) {


        // The options are built fresh for each call and used only for this request into imageView.
        final com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .centerCrop()
                .dontAnimate();
        com.bumptech.glide.Glide.with(context)
                .load(Integer.valueOf(sampleImages))
                .apply(options)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(imageView);
    }


    // this method allows the caller to pass two date values and returns
// true when at least one whole day lies between them, or when the part
// left over after the whole days is at least 1 hour.
    public static boolean isAtLeastOneHourApart(Date earlierDate, Date laterDate) {

        // calculate the difference in milliseconds
        long difference = laterDate.getTime() - earlierDate.getTime();

        // calculate the difference in days
        long differenceInDays = difference / (1000 * 60 * 60 * 24);

        // find the milliseconds remaining after the whole days
        long fractionOfDay = difference % (1000 * 60 * 60 * 24);

        // calculate the number of hours
        long differenceInHours = fractionOfDay / (1000 * 60 * 60);

        // a whole day or more counts as apart; otherwise only the
        // remaining hours are checked.
        return differenceInDays >= 1 || differenceInHours >= 1;
    }
}
