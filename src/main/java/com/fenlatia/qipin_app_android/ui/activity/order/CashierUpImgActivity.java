/*
 * Lets the user attach up to six payment-voucher images to an order and submit them. Images come
 * from the camera or the album and are uploaded one at a time. Files over 1 MiB are compressed
 * before upload. The returned file URLs are merged into dataImg, which backs a three-column grid
 * and ends with an empty "" entry that acts as the add button. Submitting joins the non-empty URLs
 * with ";" and posts them with the order and transaction ids from the launching intent.
 */
package com.fenlatia.qipin_app_android.ui.activity.order;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlatia.lib_base.base.BaseActivity;
import com.fenlatia.lib_base.base.BaseUIActivity;
import com.fenlatia.lib_base.ui.dialog.PhotoItemSelectedDialog;
import com.fenlatia.lib_base.util.permission.PermissionChecker;
import com.fenlatia.lib_base.util.recycler.GridSpaceItemDecoration;
import com.fenlatia.lib_base.util.screen.PixUtils;
import com.fenlatia.lib_base.util.sp.SpUtils;
import com.fenlatia.qipin_app_android.R;
import com.fenlatia.qipin_app_android.other.UserManager;
import com.fenlatia.qipin_app_android.other.callback.JsonCallback;
import com.fenlatia.qipin_app_android.other.constant.Constants;
import com.fenlatia.qipin_app_android.ui.activity.login.LoginActivity;
import com.fenlatia.qipin_app_android.ui.activity.order.adapter.RvImageAdapter;
import com.fenlatia.qipin_app_android.ui.activity.photo.CameraActivity;
import com.fenlatia.qipin_app_android.ui.activity.photo.ImageActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CashierUpImgActivity extends BaseUIActivity implements
        PhotoItemSelectedDialog.OnItemClickListener {
    @BindView(R.id.view)
    View view;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.re_layout)
    RelativeLayout reLayout;
    @BindView(R.id.iv_img)
    ImageView ivImg;
    @BindView(R.id.rv_list)
    RecyclerView rvList;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    /**
     * Raw ";"-separated image URL string received through the "imageurls" extra.
     */
    private String mImgeUrls;
    private RvImageAdapter imageAdapter;
    /**
     * Grid contents: image URLs, followed by an empty "" placeholder only while fewer than six
     * images are held. Every add, remove and upload path keeps this shape, so a list of 6 has no
     * placeholder.
     */
    private List<String> dataImg = new ArrayList<>();
    /**
     * Index into upImge of the file currently being uploaded; reset to 0 when a batch ends or
     * fails.
     */
    private int imageIndexOne = 0;
    /**
     * Server URLs gathered during the current batch, merged into dataImg only after the last file
     * succeeds.
     */
    private ArrayList<String> upImageUrl = new ArrayList<>();
    /**
     * Local paths picked from the album for the current batch; stays empty for a camera shot.
     */
    private ArrayList<String> upImge = new ArrayList<>();
    private String morderSn;
    private String mtransId;
    private String mtransurl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cashier_up_img;
    }

    @Override
    protected void initView() {
        ImmersionBar.with(this).statusBarView(R.id.view).statusBarDarkFont(true, 0.2f).init();
        tvTitle.setText("收银台");
        tvRight.setVisibility(View.GONE);

        // Seeds the grid with only the add placeholder, so the adapter has a tappable cell before
        // initData runs.
        dataImg.add("");
        imageAdapter = new RvImageAdapter(dataImg);
        imageAdapter.addChildClickViewIds(R.id.iv_x);
        int spanCount = 3; // 3 columns
        int spacing = PixUtils.dp2px(5); // 5dp
        int verticalSpacing = PixUtils.dp2px(10);//10dp
        rvList.addItemDecoration(new GridSpaceItemDecoration(spanCount, 0, 0, spacing, verticalSpacing));
        //网格布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.setAdapter(imageAdapter);

        imageAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.iv_x) {
                    // Removing an entry can turn a full list of 6 into 5 real images. The last
                    // entry is then non-empty, so a placeholder is appended to bring the add cell
                    // back.
                    if (dataImg.size() > 0) {
                        dataImg.remove(position);
                        imageAdapter.notifyItemRemoved(position);
                        if (!TextUtils.isEmpty(dataImg.get(dataImg.size() - 1))){
                            dataImg.add("");
                            imageAdapter.notifyItemInserted(dataImg.size() - 1);
                        }
                        // Rebinds the cells from the removed position to the end so their bound
                        // positions match their new indexes.
                        imageAdapter.notifyItemRangeChanged(position, dataImg.size() - position);
                    }
                }
            }
        });
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Only the trailing empty entry starts an add; any other tap opens the full-size
                // viewer at the tapped position.
                if (TextUtils.isEmpty(dataImg.get(position)) && position == dataImg.size() - 1) {//添加图
                    requestPermission();
                } else {
                    ArrayList<String> imageUrl = new ArrayList<>();
                    //跳转到View大图
                    if (dataImg.size() < 6){
                        imageUrl.addAll(dataImg.subList(0, dataImg.size() - 1));
                    }else{
                        if (TextUtils.isEmpty(dataImg.get(dataImg.size() - 1))){
                            imageUrl.addAll(dataImg.subList(0, dataImg.size() - 1));
                        }else{
                            imageUrl.addAll(dataImg);
                        }
                    }
                    ImageActivity.start(CashierUpImgActivity.this, imageUrl, position);
                }
            }
        });
    }

    @Override
    protected void initData() {
        morderSn = getIntent().getStringExtra("ordersn");
        mtransId = getIntent().getStringExtra("transid");
        mtransurl = getIntent().getStringExtra("transUrl");

        if (!TextUtils.isEmpty(mtransurl)){
            Glide.with(this).load(mtransurl).into(ivImg);
        }

        // For example "a;b" becomes [a, b, ""], restoring earlier uploads with an add cell. Six
        // URLs get no placeholder.
        mImgeUrls = getIntent().getStringExtra("imageurls");
        if (!TextUtils.isEmpty(mImgeUrls)) {
            String[] split = mImgeUrls.split(";");
            dataImg.clear();
            dataImg.addAll(Arrays.asList(split));
            if (dataImg.size() < 6) {
                dataImg.add("");
            }
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    @OnClick({R.id.iv_back, R.id.tv_submit,R.id.iv_img})
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Opens the transaction image loaded from transUrl.
            case R.id.iv_img:
                toSeePhoto();
                break;
            case R.id.tv_submit://提交
                toSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * 查看大图
     */

    private void toSeePhoto(){
        ArrayList<String> picList = new ArrayList<>();
        // mtransurl is added even when it is empty, because no check is made here.
        picList.add(mtransurl);
        ImageActivity.start(CashierUpImgActivity.this,picList);
    }

    /**
     * Camera permission is checked first, then both storage permissions. The photo dialog opens
     * only when all three are held; otherwise this method requests the missing group and returns
     * without opening it.
     */
    private void requestPermission() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showSelectPhotoDialog();
            } else {
                PermissionChecker.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        5);
            }
        } else {
            PermissionChecker.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    2);
        }
    }

    /**
     * 选择拍照或者相册
     */
    private void showSelectPhotoDialog() {
        PhotoItemSelectedDialog dialogFragment = PhotoItemSelectedDialog.newInstance();
        dialogFragment.setOnItemClickListener(this);
        dialogFragment.show(getSupportFragmentManager(), "PhotoItemSelectedDialog");
    }

    @Override
    public void onItemClick(@NonNull View view, int position) {
        // Position 0 of the dialog takes a photo and position 1 picks from the album.
        if (position == 0) {//拍摄照片
            CameraActivity.start(this, new CameraActivity.OnCameraListener() {
                @Override
                public void onSelected(@NonNull File file) {
                    showDialog();
                    // upImge is not filled here. Once the single upload succeeds, imageIndexOne
                    // becomes 1, which is not below upImge.size(), so the batch finishes with just
                    // this one URL.
                    upImageUrl.clear();
                    toUpLoadImageSize(file.getPath());
                }
            });
        } else if (position == 1) {//选择相册
            // dataImg normally includes the placeholder when images can still be added, so 7 minus
            // its size equals 6 minus the real image count. For example, [a, b, ""] allows 4 more,
            // for a total of 6.
            int limitCount = 7 - dataImg.size();
            //选择多张图片
            EasyPhotos.createAlbum(getActivity(), false, true, GlideEngine.getInstance())//参数说明：上下文，是否显示相机按钮，是否使用宽高数据，图片加载引擎
                    .setCount(limitCount)//参数说明：设置照片选择的张数
                    .start(new SelectCallback() {
                        @Override
                        public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                            upImge.clear();
                            upImageUrl.clear();
                            int length = photos.size();
                            for (int i = 0; i < length; i++) {
                                upImge.add(photos.get(i).path);
                            }
                            showDialog();
                            // Only the first photo is started here. Each successful upload in
                            // uploadImage chains the next one, so the files go up sequentially and
                            // in the selected order.
                            toUpLoadImageSize(upImge.get(0));
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Files larger than 1048576 bytes go through compression first. Smaller files are uploaded
     * as-is. A missing file gives a size of -1 from getFileSize and is also sent directly.
     */
    private void toUpLoadImageSize(String path) {
        long fileSize = getFileSize(path);
        if (fileSize > 1024 * 1024) {
            toImageSize(path);
        } else {
            uploadImage(path);
        }
    }

    /**
     * Compresses with Luban, leaving files under 100 KB alone and skipping empty paths and GIFs
     * through the filter. The compressed file is then uploaded. On failure, all batch state is
     * reset and the loading dialog is hidden.
     */
    private void toImageSize(String path) {
        Luban.with(this)
                .load(path)///传入要压缩的图片
                .ignoreBy(100)///忽略不压缩图片的大小
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String s) {
                        return !TextUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                    }
                })
                .setCompressListener(new OnCompressListener() { ///设置回调
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        uploadImage(file.getPath());
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast("图片压缩失败，请重新上传图片");
                        upImageUrl.clear();
                        upImge.clear();
                        imageIndexOne = 0;
                        hideDialog();
                    }
                }).launch();    //启动压缩
    }

    /**
     * 上传图片
     *
     * @param path 本地图片路径
     */
    private void uploadImage(String path) {
        // Sends the file as a multipart form with fileType "1". A response code of 0 carries the
        // stored URL in data.fileUrl.
        OkGo.<String>post(Constants.POST_UPLOAD_FILE)
                .tag(this)
                .params("fileType", "1")
                .params("files", new File(path))
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull Response<String> response) {
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String fileUrl = data.getString("fileUrl");

                            upImageUrl.add(fileUrl);

                            //循环下一张图
                            imageIndexOne = imageIndexOne + 1;
                            if (imageIndexOne < upImge.size()) {
                                String path = upImge.get(imageIndexOne);
                                toUpLoadImageSize(path);
                            } else {
                                hideDialog();

                                imageIndexOne = 0;
                                if (TextUtils.isEmpty(dataImg.get(dataImg.size() - 1))){
                                    dataImg.remove(dataImg.size() - 1);
                                }

                                dataImg.addAll(upImageUrl);
                                if (dataImg.size() < 6){
                                    dataImg.add("");
                                }

                                imageAdapter.notifyDataSetChanged();
                                upImageUrl.clear();
                                upImge.clear();

                            }
                        } else {
                            // Any non-zero code abandons the rest of the batch. URLs already
                            // uploaded in this batch are discarded rather than merged, and the
                            // server message is shown.
                            upImageUrl.clear();
                            upImge.clear();
                            imageIndexOne = 0;
                            hideDialog();
                            toast(jsonObject.getString("message"));
                        }
                    }

                    @Override
                    public void onError(@NonNull Response<String> response) {
                        super.onError(response);
                        // A network failure also drops the whole batch, so nothing from it reaches
                        // the grid.
                        upImageUrl.clear();
                        upImge.clear();
                        imageIndexOne = 0;
                        toast(getResources().getString(R.string.net_error_please_reload));
                        hideDialog();
                    }
                });
    }

    /**
     * 提交支付凭证
     */
    private void toSubmit() {
        // Builds a ";"-joined list of the non-empty entries and drops the trailing separator. For
        // example, [a, b, ""] gives "a;b;", which becomes "a;b". If no images are present, the
        // method warns and returns before any request is made.
        showDialog();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataImg.size(); i++) {
            if (!TextUtils.isEmpty(dataImg.get(i))) {
                builder.append(dataImg.get(i));
                builder.append(";");
            }
        }
        String voucherUrls = null;
        if (!TextUtils.isEmpty(builder.toString())) {
            voucherUrls = builder.substring(0, builder.toString().length() - 1);
        } else {
            hideDialog();
            toast("请上传凭证图片");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("orderSn", morderSn);
        jsonObject.put("transId", mtransId);
        jsonObject.put("voucherUrls", voucherUrls);
        // The stored login token travels inside the JSON body, alongside the order and transaction
        // ids read in initData.
        jsonObject.put("token", SpUtils.getCustomAppProfile("token"));
        OkGo.<String>post(Constants.POST_SAVE_ORDER_VOUCHER)
                .tag(this)
                .upJson(jsonObject.toString())
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull Response<String> response) {
                        hideDialog();
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        if (jsonObject.getIntValue("code") == 0) {
                            toast("提交成功！");
                            // Result code 555 tells the launching screen that the voucher was
                            // saved.
                            setResult(555);
                            finish();
                        } else if (111 == (jsonObject.getIntValue("code"))) {
                            SpUtils.clearCustomAppProfile("token");
                            UserManager.getInstance().clearUser();

                            toast(getResources().getString(R.string.please_login));
                            startActivityForResult(LoginActivity.class, new BaseActivity.OnActivityCallback() {
                                @Override
                                public void onActivityResult(int resultCode, @Nullable Intent data) {
                                    //从登录页面返回，已登录则重新提交
                                    if (UserManager.getInstance().isLogin()) {
                                        toSubmit();
                                    }
                                }
                            });
                        } else {
                            toast(jsonObject.getString("message"));
                        }
                    }

                    @Override
                    public void onError(@NonNull Response<String> response) {
                        super.onError(response);
                        hideDialog();
                        toast("网络异常，请稍后再试试.");
                    }
                });
    }


    /**
     * @param filePath 文件路径
     * @return 获取指定文件大小
     */
    public static long getFileSize(String filePath) {
        // Returns -1 for a null or blank path, or when the path is not an existing regular file;
        // otherwise it returns the length in bytes.
        long size = -1;
        if (isBlank(filePath)) {
            return size;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            size = file.length();
        }
        return size;
    }

    /**
     * True for null, empty or whitespace-only strings.
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
