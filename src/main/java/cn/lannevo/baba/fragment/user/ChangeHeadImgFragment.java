/*
 * Lets the user replace their avatar with a gallery pick or a camera shot, crops it to a square
 * with UCrop, previews it, and uploads it when the save button is tapped. onViewCreated shows the
 * current avatar URL and seeds photoFile with it, so uploadHeadImg can spot an unchanged image and
 * skip the request. Gallery results arrive with request code 1002 and camera results as any other
 * OK result. Both go through UCrop into one cache file, and the crop output becomes the new
 * photoFile. photoPath and photoFile survive recreation through the instance-state bundle written
 * in onSaveInstanceState and read back in onCreate.
 */
package cn.lannevo.baba.fragment.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannevo.baba.R;
import cn.lannevo.baba.auth.UserManager;
import cn.lannevo.baba.core.BaseFragment;
import cn.lannevo.baba.image.ImageLoader;
import cn.lannevo.baba.network.ApiObserver;
import cn.lannevo.baba.network.NetworkApi;
import cn.lannevo.baba.network.result.ErrorResult;
import cn.lannevo.baba.util.logger.Logger;

import com.yalantis.ucrop.UCrop;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;

public class ChangeHeadImgFragment extends BaseFragment {

    private TextView titleText;
    private CircleImageView headImage;
    private TextView chooseText;
    private TextView photoText;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView rightText;

    /**
     * Path of the image about to be cropped: set by createImageFile before the camera opens, or by
     * the picker result.
     */
    private String photoPath;
    /**
     * Image that uploadHeadImg sends. It starts as the current avatar URL wrapped in a File and is
     * replaced by the crop output.
     */
    private File photoFile;
    /**
     * UCrop destination in the cache dir; the same name is reused for every crop.
     */
    private File cropFile;

    public static ChangeHeadImgFragment newInstance() {
        Bundle args = new Bundle();
        ChangeHeadImgFragment fragment = new ChangeHeadImgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_change_head_img;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftImage = findViewSafe(R.id.iv_left);
        titleText = findViewSafe(R.id.tv_title);
        rightText = findViewSafe(R.id.tv_right);
        rightImage = findViewSafe(R.id.iv_right);
        headImage = findViewSafe(R.id.iv_head);
        chooseText = findViewSafe(R.id.tv_choose);
        photoText = findViewSafe(R.id.tv_photo);

        setTitleText("设置头像");
        initLeftButton();
        initRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadHeadImg();
            }
        });

        // The null check keeps a file restored in onCreate, such as an unsaved crop after
        // recreation, from being replaced by the server URL.
        ImageLoader.loadThumbnail(this.getHostActivity(), UserManager.getInstance().getUser().buHeadImgUrl, headImage);
        if (photoFile == null && !TextUtils.isEmpty(UserManager.getInstance().getUser().buHeadImgUrl)) {
            photoFile = new File(UserManager.getInstance().getUser().buHeadImgUrl);
        }

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        chooseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-picker camera is hidden because the camera has its own button. Request
                // code 1002 is what onActivityResult matches for gallery picks.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setGridColumnCount(3)
                        .setShowCamera(false)
                        .start(getHostActivity(), 1002);
            }
        });

        photoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
    }

    private void uploadHeadImg() {
        // photoFile stays null only if the user has no avatar URL and nothing was picked.
        if (photoFile == null) {
            return;
        }
        // Both sides go through new File(...).getAbsolutePath(), so an untouched photoFile built
        // from the URL compares equal and no upload happens.
        if (photoFile.getAbsolutePath().equals(new File(UserManager.getInstance().getUser().buHeadImgUrl).getAbsolutePath())) {
            // unmodified
            return;
        }

        showProgress("上传中...");
        // On success the host activity finishes with RESULT_OK so the caller can refresh. On
        // failure the server message is shown and the screen stays open.
        NetworkApi.User.uploadAvatar(photoFile, "jpg").subscribe(new ApiObserver<Boolean>(this.getPageContext()) {
            @Override
            public void onFailure(ErrorResult errorResult) {
                dismissProgress();
                showToast(errorResult.message);
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                dismissProgress();
                getHostActivity().setResult(Activity.RESULT_OK);
                getHostActivity().finish();
            }
        });
    }

    /**
     * 开启相机
     */
    private void openCamera() {
        try {
            Intent intent = createCaptureIntent();
            // Request code 1 is not tested by name; onActivityResult treats any OK result not
            // matched earlier as the camera return.
            startActivityForResult(intent, 1);
        } catch (IOException | ActivityNotFoundException e) {
            e.printStackTrace();
            showToast("无法打开相机");
        }
    }

    /**
     * 创建照相intent
     */
    private Intent createCaptureIntent() throws IOException {
        // If no camera app resolves, the bare intent is returned, and startActivityForResult then
        // throws ActivityNotFoundException, which openCamera turns into a toast.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getHostActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File imageFile = createImageFile();
            Uri photoURI = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = getHostActivity().getApplicationInfo().packageName;
                String authority = packageName + ".provider";
                photoURI = FileProvider.getUriForFile(getHostActivity().getApplicationContext(), authority, imageFile);
            } else {
                photoURI = Uri.fromFile(imageFile);
            }
            if (photoURI != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }
        return takePictureIntent;
    }

    /**
     * 创建文件名
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level. Failure raises an IOException, which
            // openCamera reports with a toast.
            if (!storageDir.mkdir()) {
                Log.e("TAG", "Throwing Errors....");
                throw new IOException();
            }
        }
        File image = new File(storageDir, imageFileName);
        // Recorded here because with EXTRA_OUTPUT the camera's result intent doesn't carry the
        // path. That is why onSaveInstanceState also saves it, in case the activity is killed
        // while the camera is in front.
        photoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate.
        outState.putString("PHOTOPTAH", photoPath);
        if (photoFile != null) {
            outState.putString("CURRENTPHOTOPTAH", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("PHOTOPTAH");
            try {
                // When no photoFile was saved, getString returns null and new File(null) throws
                // NullPointerException. The catch leaves photoFile null, so onViewCreated falls
                // back to the avatar URL.
                photoFile = new File(savedInstanceState.getString("CURRENTPHOTOPTAH"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // 获得选择的图片
            if (data != null) {
                List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // The picker was limited to one photo, so exactly one path is expected.
                if (photos.size() == 1) {
                    photoPath = photos.get(0);
                    cropFile = new File(getHostActivity().getCacheDir(), "temp.jpg");
                    // The old crop output is removed so a stale temp.jpg can't be mistaken for the
                    // new result.
                    if (cropFile.exists()) {
                        cropFile.delete();
                    }
                    // Crops to a 1:1 ratio at no more than 400x400. Because it starts from the
                    // host activity, the result comes back with UCrop.REQUEST_CROP.
                    UCrop.of(Uri.fromFile(new File(photoPath)),
                            Uri.fromFile(cropFile))
                            .withAspectRatio(1, 1)//比例
                            .withMaxResultSize(400, 400)//分辨率
                            .start(getHostActivity());
                    return;
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // UCrop returns a file: URI, and java.net.URI lets File accept it directly. If the
            // conversion throws, control falls through to super.onActivityResult.
            Uri resultUri = UCrop.getOutput(data);
            try {
                photoFile = new File(URI.create(resultUri.toString()));
                Logger.log(photoFile.length() + "byte");
                ImageLoader.loadHolder(getHostActivity(), photoFile.getAbsolutePath(), headImage);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            showToast(cropError.getMessage());

            return;
        } else if (resultCode == Activity.RESULT_OK) {
            Logger.log(photoPath);
            if (TextUtils.isEmpty(photoPath)) {
                return;
            }
            cropFile = new File(getHostActivity().getCacheDir(), "temp.jpg");
            if (cropFile.exists()) {
                cropFile.delete();
            }
            UCrop.of(Uri.fromFile(new File(photoPath)),
                    Uri.fromFile(cropFile))
                    .withAspectRatio(1, 1)//比例
                    .withMaxResultSize(400, 400)//分辨率
                    .start(getHostActivity());
            // Shows the uncropped shot at once; the later crop result replaces the preview and
            // photoFile.
            ImageLoader.loadHolder(getHostActivity(), photoPath, headImage);
        }
        // Reached for unmatched results, after the camera branch, and when a crop URI couldn't be
        // turned into a File.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
