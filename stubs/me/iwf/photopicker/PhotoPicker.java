// Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry serves. start()
// opens PhotoPickerActivity, which lets the system image picker choose and hands the chosen files'
// paths back to the caller's onActivityResult as an ArrayList<String> under "SELECTED_PHOTOS".
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 1;
        // The system picker has its own grid and its own camera entry; these two are only kept.
        private int gridColumnCount;
        private boolean showCamera;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public PhotoPickerBuilder setGridColumnCount(int gridColumnCount) {
            this.gridColumnCount = gridColumnCount;
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
