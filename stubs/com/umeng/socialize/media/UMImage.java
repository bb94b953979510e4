// Stand-in for the Umeng social SDK's UMImage (com.umeng.socialize.media), which no registry
// serves: an image to share, here a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final int resourceId;

    public UMImage(Context context, int resourceId) {
        this.resourceId = resourceId;
    }
}
