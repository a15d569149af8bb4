/*
 * Lets a user file a report about a vehicle by entering or scanning its id, picking one or more
 * categories from a three-column grid, attaching one image and typing a description. Grid
 * selections live in chooseItemList, which the adapter's toggleItem changes and both convert and
 * the commit handler read. Scan and gallery results both come back through onActivityResult and
 * are told apart by request code. The chosen image is uploaded at once, and the commit button
 * passes validation only after that upload's callback has stored fileResourceId.
 */
package com.evledor.trip.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import api.ApiClient

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.evledor.trip.R
import com.evledor.trip.base.BaseActivity
import com.evledor.trip.model.UpLoadImgBean
import com.evledor.trip.utils.GlideEngine
import com.evledor.trip.utils.JsonCallback
import com.yanzhenjie.permission.AndPermission

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_report_illegal.*

import com.chad.library.adapter.base.listener.OnItemClickListener

import com.google.zxing.integration.android.IntentIntegrator

class ReportIllegalActivity: BaseActivity() {

    /**
     * Stays empty until an upload callback sets it, and the commit handler reads empty as no image
     * yet; each later successful upload overwrites it, so only the latest image id is submitted.
     */
    private var fileResourceId : String = ""
    /**
     * Holds adapter positions, which double as indices into itemTitles; entries keep the order
     * they were tapped, and that order carries into the submitted type string.
     */
    private var chooseItemList : ArrayList<Int> = arrayListOf()
    /**
     * Positions stored in chooseItemList index into this list, so reordering it changes which
     * category a stored selection means.
     */
    private val itemTitles : MutableList<String> = mutableListOf("加私锁","车停楼道","车停车库","车停小区","车身有广告","车停盲道","车停绿化带","车停机动车道","车停桥梁涵洞","其他")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.activity_report_illegal

    override fun initView() {
        super.initView()
        initToolbar(toolbar, true, "举报违章")

        // Three columns for ten titles gives four rows, the last holding one item.
        reportillegala_item_rv.layoutManager = GridLayoutManager(this, 3)
        reportillegala_item_rv.adapter = mAdapter
        mAdapter.setOnItemClickListener(object: OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping a selected item deselects it and tapping any other item adds it, so
                // several categories can be chosen at once.
                mAdapter.toggleItem(position)
            }
        })
        mAdapter.setList(itemTitles)
        reportillegala_scan_img.setOnClickListener(clickListener)
        reportillegala_uppic_rl.setOnClickListener(clickListener)
        reportillegala_commit_btn.setOnClickListener(clickListener)
    }

    /**
     * One listener serves all three views and dispatches on the view id; clicks from other ids
     * fall through and do nothing.
     */
    private val clickListener = View.OnClickListener { v: View? ->
        when (v?.id) {
            R.id.reportillegala_scan_img -> {
                //扫码按钮
                startScan()
            }
            R.id.reportillegala_uppic_rl -> {
                //上传图片
                openPictureSelector()
            }
            R.id.reportillegala_commit_btn -> {
                //提交举报

                val vid = reportillegala_vid_et.text.toString()
                val remark = reportillegala_remark_et.text.toString()

                // The checks run in this order and stop at the first failure, so only one message
                // shows per tap; the vehicle id is compared without trimming, so spaces alone
                // pass.
                if (vid == "") {
                    Toast.makeText(this,"车辆编号不能为空",Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                if (chooseItemList.isEmpty()) {
                    Toast.makeText(this,"请选择违章类型",Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                if (fileResourceId.isEmpty()) {
                    Toast.makeText(this,"请上传违章图片",Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                if (remark.isEmpty()) {
                    Toast.makeText(this,"请描述车辆具体违章情况",Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }

                // Selecting position 2 and then position 0 yields itemTitles[2] + "|" +
                // itemTitles[0] + "|", always ending in a separator.
                val sBuilder = StringBuilder()
                chooseItemList.forEach {i ->
                    sBuilder.append(itemTitles[i] + "|")
                }

                val type = sBuilder.toString()

                // Passes the fixed channel value 4 together with the validated fields.
                submitReport(4, vid,type , fileResourceId, remark)
            }

        }
    }

    private fun startScan() {
        // Scanning starts only from the permission-granted callback, so nothing opens if the
        // camera permission is refused.
        requestCameraPermission()
    }

    private fun requestCameraPermission() {
        AndPermission.with(this)
            .runtime()
            .permission("android.permission.CAMERA")
            .onGranted { permissions ->
                val integrator = IntentIntegrator(this)
                // Reuses the request code from MwebViewActivity so that onActivityResult can match
                // the scan result by the same call.
                integrator.setRequestCode(MwebViewActivity.getScanRequestCode())
                integrator.setCaptureActivity(NewQrScanActivity::class.java)
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                integrator.setPrompt("")
                integrator.initiateScan()
            }
            .onDenied { permissions ->
                Toast.makeText(this, "获取拍照和闪光灯权限失败", Toast.LENGTH_SHORT).show()
            }
            .start()
    }

    /**
     * 打开相册选择图片
     */
    private fun openPictureSelector() {
        // Allows a single image, compressed to PNG into the directory from getPictureSavePath; the
        // pick returns to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .maxSelectNum(1)
            .selectionMode(PictureConfig.SINGLE)
            .isCompress(true)
            .synOrAsy(true)
            .imageFormat(PictureMimeType.PNG)
            .isZoomAnim(true)
            .isPreviewImage(true)
            .compressSavePath(getPictureSavePath())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * 获取保存图片的目录
     */
    private fun getPictureSavePath(): String {
        val sdCardDir = Environment.getExternalStorageDirectory().absolutePath + "/PictureSelector/image/"
        val file = File(sdCardDir)
        // The result of mkdirs is ignored, so a folder that already exists needs no special case.
        file.mkdirs()// 创建文件夹
        return sdCardDir
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MwebViewActivity.getScanRequestCode() && resultCode == RESULT_OK) {
            //处理扫描结果（在界面上显示）
            val result = data?.getStringExtra("SCAN_RESULT")

            if (result == null) {
                Toast.makeText(this,"扫码失败",Toast.LENGTH_SHORT).show()
                return
            }

            // An empty string from the parser means no vehicle id could be read from the scanned
            // text.
            val parseVid : String = QrCodeParser.parseVehicleId(result)
            if (parseVid == "") {
                Toast.makeText(this,"二维码格式不正确",Toast.LENGTH_SHORT).show()
                return
            }
            reportillegala_vid_et.setText(parseVid)
        } else if (PictureConfig.CHOOSE_REQUEST == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // 图片选择结果回调，取压缩后的图片路径
                val selectList = PictureSelector.obtainMultipleResult(data)
                val uppicLayout = findViewById<RelativeLayout>(R.id.reportillegala_uppic_rl)
                // Shows the compressed image as the upload area's background as a preview, before
                // the upload has finished.
                uppicLayout.background = Drawable.createFromPath(selectList[0].compressPath)
                // Takes the text after the last slash, so a path ending in /image/abc.png gives
                // abc.png.
                val names = selectList[0].compressPath.split("/")
                val fileName = names[names.size - 1]
                uploadImage(fileName, File(selectList[0].compressPath))
            }
        }
    }

    private fun uploadImage(fileName:String ,file: File) {
        // The response is a list, and only its first element's id is kept; a null body or null
        // data leaves fileResourceId as it was, so the commit check still fails.
        ApiClient().uploadImage("",fileName,file,object : JsonCallback<HttpResult<MutableList<UpLoadImgBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<MutableList<UpLoadImgBean>>>?) {
                super.onSuccess(response)

                if (response?.body() != null) {
                    if (response.body().data != null) {
                        this@ReportIllegalActivity.fileResourceId = response.body().data[0].file_resource_id
                    }
                }
            }
        })
    }

    /**
     * Reads and writes the activity's chooseItemList directly, so selection state lives outside
     * the adapter.
     */
    private val mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_reportillegala_rv) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.apply {
                setText(R.id.item_reportillegala_itemtitle_tv,item)
                // Compares layoutPosition with the positions stored by toggleItem, which come from
                // the click callback.
                if (chooseItemList.contains(layoutPosition)) {
                    setTextColor(R.id.item_reportillegala_itemtitle_tv,resources.getColor(R.color.white))
                    setBackgroundResource(R.id.item_reportillegala_itemtitle_tv,R.drawable.shape_reportillegala_choose)
                } else {
                    setTextColor(R.id.item_reportillegala_itemtitle_tv,resources.getColor(R.color.black))
                    setBackgroundResource(R.id.item_reportillegala_itemtitle_tv,R.drawable.shape_reportillegala_normal)
                }
            }
        }

        fun toggleItem(pos : Int) {
            if (chooseItemList.contains(pos)) {
                chooseItemList.remove(pos)
            } else {
                chooseItemList.add(pos)
            }

            // Redraws every row so that convert re-reads chooseItemList and recolours both the
            // newly selected and the deselected item.
            notifyDataSetChanged()
        }

    }

    //提交违章
    private fun submitReport(channel : Int , vid : String, reportType : String,fileResourceId: String,remark: String) {
        ApiClient().reportIllegal("",channel,vid,reportType,fileResourceId,remark,object : JsonCallback<HttpResult<Any>>(this) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)

                if (response?.body() != null) {
                    // The screen closes only when a body arrives; the toast uses the activity as
                    // context right after finish is called.
                    this@ReportIllegalActivity.finish()
                    Toast.makeText(this@ReportIllegalActivity,"感谢你的上报",Toast.LENGTH_SHORT).show()
                }
            }
        })

    }


}
