/*
 * Lets the user take a photo or pick one from the gallery, passes it through the system crop
 * activity and returns the cropped file through OnImageBackListener. The Builder sets the crop
 * aspect and output size and binds the Activity, and start launches the camera or the gallery. The
 * host Activity must forward its onActivityResult and onRequestPermissionsResult calls here. There
 * the request codes chain a camera or gallery result into a crop request, and the crop result into
 * getCropPath. The storage-permission flag and the pending camera path are static, so all
 * instances share them.
 */
package com.lordemex.channel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.lordemex.channel.app.Constant;

import java.io.File;

public class CImageManager {
    private Activity activity;
    private Uri imageCropUri;
    /**
     * These request codes are also the type values passed to start, and CROP_TYPE is used only for
     * the crop step. onActivityResult switches on all three, so they must stay distinct.
     */
    private final int CROP_TYPE = 19;                           //裁剪
    public static final int CAMERA_TYPE = 16;                   //拍照
    public static final int PHONE_TYPE = 18;                    //相册
    /**
     * Passed unchanged as crop extras, and 0 when the matching Builder setter was not called.
     */
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    public int imageType;                                       //拍摄类型

    /**
     * Set when the camera launches and read back in onActivityResult. After a crop result, the
     * file is deleted and the field cleared.
     */
    private static String capturePath;                //本地拍照的路径
    private static String cropPath;                   //本地图片的路径

    private File cropFile;
    /**
     * Static permission flag: start launches nothing until it is true, and no shown code sets it
     * back to false.
     */
    private static boolean canRead = false;

    private OnImageBackListener onImageBackListener;

    /**
     * Creates the save directory up front. start checks again in case the directory has been
     * removed since.
     */
    public CImageManager() {
        File file = new File(Constant.ICON_SAVE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void setOnImageBackListener(OnImageBackListener onImageBackListener) {
        this.onImageBackListener = onImageBackListener;
    }

    /**
     * Below API 23 storage access is granted at install, so the flag is set at once. On API 23 and
     * later, a granted permission sets it. Otherwise a rationale toast may show and both storage
     * permissions are requested, and the flag can then turn true only through
     * onRequestPermissionsResult.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Storage Permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    UIUtils.toastShort("请在设置中赋予武曲星读取文件权限");
                }
                activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            } else {
                canRead = true;
            }
        } else {
            canRead = true;
        }
    }

    //拍照或者打开相册
    public void start(int type) {
        // Without permission this call only requests it again and shows a toast. Nothing resumes
        // the launch after a grant, so the caller must call start again.
        if (!canRead) {
            verifyStoragePermissions(activity);
            UIUtils.toastShort("请开启武曲星文件读写权限");
        } else {
            // If external storage is not mounted, it shows a toast, reports through getFileErr and
            // stops.
            if (!Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                UIUtils.toastShort("请确认已经插入SD卡");
                if (onImageBackListener != null) {
                    onImageBackListener.getFileErr("phone is no sdcard");
                }
                return;
            }

            File file = new File(Constant.ICON_SAVE_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            // Each start picks a fresh timestamped crop target, so a new start before the crop
            // returns replaces the file that getCropPath will report.
            cropFile = new File(Constant.ICON_SAVE_PATH + "icon_crop_" + System.currentTimeMillis() + ".png");
            imageCropUri = Uri.fromFile(cropFile);
            if (type == CAMERA_TYPE) {
                // If ValidateUtil reports the camera unusable, an alert offers to open this app's
                // page in system settings, and start returns without launching the camera.
                if (!ValidateUtil.isCameraCanUse()) {
                    UIUtils.alert(activity, "摄像头权限未开启", "是否开启", "开启", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent localIntent = new Intent();
                            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The two branches cover every API level, because the else-if takes
                            // FROYO and earlier while the first branch takes GINGERBREAD and
                            // later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                                localIntent.setAction("android.intent.action.VIEW");
                                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                            }
                            UIUtils.dismissAlertDialog();
                            activity.startActivity(localIntent);
                        }
                    });
                    return;
                }
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                // The camera writes the full photo to this timestamped file through EXTRA_OUTPUT,
                // so onActivityResult finds the file by its path, not in data.
                capturePath = Constant.ICON_SAVE_PATH + "icon_" + System.currentTimeMillis() + ".png";
                XLog.d("getImageByCamera : " + capturePath);
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
                activity.startActivityForResult(getImageByCamera, CAMERA_TYPE);
            } else if (type == PHONE_TYPE) {
                // Gallery pick through ACTION_GET_CONTENT, limited to image types. The chosen uri
                // comes back in data.
                Intent openAlbumIntent = new Intent(
                        Intent.ACTION_GET_CONTENT);
                openAlbumIntent.setType("image/*");
                activity.startActivityForResult(openAlbumIntent, PHONE_TYPE);
            }
        }
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public void end() {
    }

    /**
     * resultCode is ignored, and each case checks for its own output instead. A camera result is
     * cropped only if the capture file exists. A gallery result turns the uri into a file path,
     * with ImageUtils.getPath on KitKat and later or ImageUtils.selectImage before, and crops it
     * if a path is found. A crop result with non-null data is reported through getCropPath.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_TYPE:
                XLog.d("capturePath:" + capturePath);
                if (capturePath == null) {
                    break;
                }
                File temp2 = new File(capturePath);
                if (temp2.exists()) {
                    cropImage(Uri.fromFile(temp2), CROP_TYPE);
                }
                break;
            case PHONE_TYPE:
                if (data != null && data.getData() != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        cropPath = ImageUtils.getPath(activity, data.getData());
                    } else {
                        cropPath = ImageUtils.selectImage(activity, data);
                    }
                    if (cropPath != null) {
                        File temp1 = new File(cropPath);
                        cropImage(Uri.fromFile(temp1), CROP_TYPE);
                    }
                }
                break;
            case CROP_TYPE:
                if (data == null) {
                    XLog.e("data == null");
                } else {
                    getCropPath();
                }
                break;
        }
    }

    /**
     * 裁剪
     *
     * @param uri
     */
    private void cropImage(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX",aspectX);
        intent.putExtra("aspectY",aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        // The crop is written to the file chosen in start. With return-data false, the result is
        // read from that file, not from data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获得裁剪路径
     */
    private void getCropPath() {
        // Reports only the path of the crop file chosen in start, so key, url and bitmap in
        // LocalFile stay null. It then deletes the camera capture and clears the static path but
        // keeps the crop file for the caller.
        if (imageCropUri != null) {
            LocalFile file = new LocalFile();
            file.path = cropFile.getPath();
            if (onImageBackListener != null) {
                onImageBackListener.backFile(file);
            }
        }
        if (capturePath != null) {
            File file = new File(capturePath);
            if (file.exists()) {
                file.delete();
            }
            capturePath = null;
        }
    }

    /**
     * The host Activity must forward this call. Only a full grant for request code 1 sets the
     * flag. A partial grant leaves start refusing to launch.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE && allGranted(grantResults)) {
            canRead = true;
        }
    }

    // true only when every requested permission was granted
    private static boolean allGranted(int[] grantResults) {
        // An empty result array, which the platform delivers when the request is interrupted,
        // counts as denied.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Result holder, of which this class fills only path.
     */
    public static class LocalFile {
        public String key;
        public String url;
        public String path;
        public Bitmap bitmap;
    }

    /**
     * backFile receives the crop result. In this class getFileErr is called only when external
     * storage is not mounted.
     */
    public interface OnImageBackListener {
        void backFile(LocalFile file);

        void getFileErr(String err);
    }

    /**
     * Collects crop settings into one instance. Creating the Builder already creates the save
     * directory. build binds the Activity and checks storage permission at once, which may bring
     * up the system permission prompt.
     */
    public static class Builder {
        CImageManager cImageManager;

        public Builder() {
            cImageManager = new CImageManager();
        }

        public CImageManager build(Activity activity) {
            cImageManager.activity = activity;
            CImageManager.verifyStoragePermissions(activity);
            return cImageManager;
        }

        public Builder setAspectX(int aspectX) {
            cImageManager.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            cImageManager.aspectY = aspectY;
            return this;
        }

        public Builder setOutputX(int outputX) {
            cImageManager.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            cImageManager.outputY = outputY;
            return this;
        }

        public Builder setImageType(int imageType) {
            cImageManager.imageType = imageType;
            return this;
        }
    }

}
