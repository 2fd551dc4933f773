package com.mitara.pro.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.mitara.pro.R;

import java.util.List;

/**
 * Every selector below opens with request code 188. The activity must check for that code to
 * receive the chosen media.
 */
public class PicSelectUtils {
    public static void onPictureSelector(Activity activity, List<LocalMedia> selectedPicList, int selectType,
                                         int maxSelectLength, boolean isMultipleSelect, boolean isCut, boolean isCompress, boolean issGif) {
        // Same as the full variant, with the camera button hidden.
        onPictureSelector(activity, selectedPicList, selectType, maxSelectLength, isMultipleSelect, isCut, isCompress, issGif, false);
    }

    //选择多张
    public static void onSelectorMore(Activity activity, int selectedPicType, int maxSelectLength, List<LocalMedia> selectedPicList) {
        // Multi-select up to maxSelectLength with no camera. Images are compressed at quality 80,
        // except those under 100 KB. selectedPicList appears preselected.
        PictureSelector.create(activity)
                .openGallery(selectedPicType)
                .imageEngine(GlideEngine.Companion.getInstance())
                .theme(R.style.picture_white_style)//图片选择样式主题
                .selectionData(selectedPicList)//已选中的图片 LocalMedia
                .imageSpanCount(4)// 每行4张图片
                .maxSelectNum(maxSelectLength)// 最大选择数量
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isPreviewImage(true) // 是否可预览图片
                .isCamera(false) // 是否显示拍照按钮
                .isZoomAnim(false) // 图片列表点击 缩放效果 默认true
                .isEnableCrop(false)// 是否裁剪
                .withAspectRatio(1, 1) // 裁剪比例
                .isCompress(true)// 是否压缩
                .compressQuality(80) // 压缩质量
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .cutOutQuality(80)// 裁剪输出质量 默认100
                .minimumCompressSize(100)// 小于kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    //选择一张  isCamera 是否开启相机
    public static void onSelectorSingle(Activity activity, Boolean isCamera) {
        // Selects a single image, cropped to a 1:1 aspect ratio, then compressed at quality 80.
        // The camera button is shown only when isCamera is true.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.Companion.getInstance())
                .theme(R.style.picture_white_style)//图片选择样式主题
                .imageSpanCount(4)// 每行4张图片
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .isPreviewImage(true) // 是否可预览图片
                .isCamera(isCamera)// 是否显示拍照按钮
                .isZoomAnim(false) // 图片列表点击 缩放效果 默认true
                .isEnableCrop(true)// 是否裁剪
                .withAspectRatio(1, 1) // 裁剪比例
                .isCompress(true)// 是否压缩
                .compressQuality(80) // 压缩质量
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .cutOutQuality(80)// 裁剪输出质量 默认100
                .minimumCompressSize(100)// 小于kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * @param activity        上下文
     * @param selectedPicList 选中的图片
     */
    public static void onPictureSelector(Activity activity, List<LocalMedia> selectedPicList) {
        // Any media type, 1 to 9 images and at most one video. The camera button is shown and
        // recording is capped at 60 s. Images are compressed at quality 80 unless under 100 KB,
        // and cropping is off.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())
                .imageEngine(GlideEngine.Companion.getInstance())
                .theme(R.style.picture_white_style)//图片选择样式主题
                .isWithVideoImage(false)//是否显示选择的视频图片
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .maxSelectNum(9) // 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1) // 最大视频选择数量
                .imageSpanCount(4)// 每行4张图片
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isCamera(true) // 是否显示拍照按钮
                .isZoomAnim(false) // 图片列表点击 缩放效果 默认true
                .isEnableCrop(false) // 是否裁剪
                .isCompress(true) // 是否压缩
                .compressQuality(80) // 压缩质量
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .isGif(false) // 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .selectionData(selectedPicList) // 是否传入已选图片
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .recordVideoSecond(60) // 录制视频秒数 默认60s
                .cutOutQuality(90) // 裁剪质量
                .minimumCompressSize(100)// 小于kb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public static void onPictureSelector(Activity activity, List<LocalMedia> selectedPicList, int selectedPicType, int maxSelectLength, boolean isMultipleSelect, boolean isCut, boolean isCompress, boolean issGif, boolean camera) {
        // This variant uses the older builder method names and sets no image engine. Selection
        // mode, crop, compression, GIFs and the camera button all follow the arguments. At least
        // one item must be chosen.
        PictureSelector.create(activity)
                .openGallery(selectedPicType)
                .theme(R.style.picture_white_style)//图片选择样式主题
                .maxSelectNum(maxSelectLength) // 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行4张图片
                .selectionMode(isMultipleSelect ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(true)
                .isCamera(camera) // 是否显示拍照按钮
                .isZoomAnim(true) // 图片列表点击 缩放效果 默认true
                .enableCrop(isCut) // 是否裁剪
                .compress(isCompress) // 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// 输出图片宽高
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(true)
                .isGif(issGif)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(false)// 是否开启点击声音
                .selectionMedia(selectedPicList)// 是否传入已选图片
                .isDragFrame(true)// 是否可拖动裁剪框(固定)
                .minimumCompressSize(100)// 小于xxkb的图片不压缩
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
