/*
 * Lets the user browse the external storage root and its subfolders in a list, open files, and
 * rename, share, delete, zip and unzip entries. The current folder is held in currentFile.
 * loadFileModels reads that folder, filters its entries, sorts them with sortModels under
 * orderByType and pushes the result into fileAdapter, after which updateEmptyView shows or hides
 * the empty hint. Entering a folder pushes the clicked row onto rvPositionList, and navigateUp
 * pops it to restore the scroll position. Delete, zip and unzip run on plain worker threads and
 * hand their results back to the UI thread through runOnUiThread or mHandler, while a choice mode
 * toggled by tv_home_check drives the bulk zip and delete actions.
 */
package com.torteren.move.banjia.activity

import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torteren.move.banjia.R
import com.torteren.move.banjia.base.BaseActivity
import com.torteren.move.banjia.adapter.HomeFileAdapter
import com.torteren.move.banjia.entity.HomeFileModel
import com.torteren.move.banjia.utils.FileOpener
import com.torteren.move.banjia.util.FileUtils
import com.torteren.move.banjia.utils.ZipUtils
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedList
import java.util.Locale

//文件管理
class AllFileActivity : BaseActivity() {
    /**
     * Top of the browsable tree. navigateUp stops here, and the header shows this path instead of
     * the back prompt when the current folder equals it. All comparisons with it are plain string
     * equality on absolute paths.
     */
    private val rootPath: String = Environment.getExternalStorageDirectory().absolutePath

    // 当前目录File
    private lateinit var currentFile: File
    /**
     * Created in setupRecycler. Every list refresh replaces its data through setList, and the bulk
     * actions read the checked rows back from it.
     */
    private lateinit var fileAdapter: HomeFileAdapter

    //  文件及文件夹的修改日期格式
    private val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    // 默认为文件名升序
    private var orderByType = 1

    //  返回上一级，自动调整滚动位置
    private val rvPositionList = LinkedList<Int>()

    /**
     * Receives the zip result from the worker thread started in startCompressOnLaunch, with
     * msg.obj carrying the Boolean returned by ZipUtils.zip. The Handler is built on the thread
     * that constructs the activity, so the callback runs on the UI thread and may reload the list
     * and touch views. On success the current folder is reread so the new archive appears.
     * Returning false lets the Handler's own handleMessage run too, which a plain Handler leaves
     * empty.
     */
    private val mHandler: Handler = Handler(Handler.Callback { msg ->
        val result = msg.obj as Boolean
        var msgStr: String? = null
        if (result) {
            val models = loadFileModels()
            //刷新文件列表
            fileAdapter.setList(models)
            msgStr = "压缩成功！"
        } else {
            msgStr = "压缩失败！"
        }
        Toast.makeText(context, msgStr, Toast.LENGTH_LONG).show()
        //隐藏压缩中的框
        hideLoading()
        false
    })

    //  是否选择模式
    private var isChoiceMode = false
    //  用于选择模式下的一些数据保存
    // 存放 选中的文件或文件夹
    private val selectItems: MutableList<HomeFileModel> = ArrayList()


    override fun getLayoutId(): Int {
        return R.layout.activity_all_file
    }

    /**
     * Sets the header to the root path and then builds the list. setupRecycler must run here
     * because currentFile and fileAdapter are lateinit and every later handler reads them.
     */
    override fun initView() {
        initWindow()
        loadBanner(findViewById<FrameLayout>(R.id.all_file_activity_ad_layout))

        val pathTV = findViewById<TextView>(R.id.tv_home_folder)
        pathTV.text = rootPath
        setupRecycler()
    }



    /**
     * 返回上一级目录。
     * 处于选择模式时，先退出选择模式；
     * 当前已是根目录时返回 false。
     */
    fun navigateUp(): Boolean {

        // 处于选择模式时
        if (isChoiceMode) {
            // In choice mode, the back action only leaves choice mode and the folder stays
            // unchanged. Clicking the toggle button runs its listener in bindListeners, which
            // turns isChoiceMode off and hides the op bar.
            val chooseByMultipleBtn = findViewById<TextView>(R.id.tv_home_check)
            chooseByMultipleBtn.callOnClick()
            return true
        }

        // The parent is found by cutting at the last slash, so /storage/emulated/0/DCIM/Camera
        // gives /storage/emulated/0/DCIM. Returning false when the current path already equals
        // rootPath keeps navigation from climbing above it.
        val currentPath = currentFile.absolutePath
        if (currentPath != rootPath) {
            val parentPathEndIndex = currentPath.lastIndexOf("/")
            val parentFilePath = currentPath.substring(0, parentPathEndIndex)
            val txvPreviousFolder = findViewById<TextView>(R.id.tv_home_folder)
            // The header doubles as the back button (see bindListeners). It shows the plain root
            // path at the top level and a back prompt with the parent path everywhere else.
            if (parentFilePath == rootPath) {
                // 已回到根目录
                txvPreviousFolder.text = rootPath
            } else {
                txvPreviousFolder.text = "返回上一级\n$parentFilePath"
            }
            // currentFile must change before loadFileModels runs, because that method lists
            // whatever folder currentFile points to.
            currentFile = File(parentFilePath)
            // 目录有变化，刷新Recycler内容
            val models = loadFileModels()
            //刷新文件列表
            fileAdapter.setList(models)
            updateEmptyView()
            // 获取上一级目录的滚动位置
            if (rvPositionList.size > 0) {
                // 滚动回 进入子目录前点击的位置
                val recyclerView = findViewById<RecyclerView>(R.id.recycler_home)
                // rvPositionList works as a stack: onItemClick pushes the clicked row before
                // entering a folder, and this code pops the last entry. After entering A from row
                // 12 and then B from row 3, going up twice scrolls to row 3 and then to row 12.
                val lastRvPosition = rvPositionList.last
                // 设置移动
                recyclerView.scrollToPosition(lastRvPosition)
                // 删除最后的位置记录
                rvPositionList.removeLast()
            }
            return true
        }
        return false
    }

    /**
     * Points currentFile at rootPath first, because the adapter is built from loadFileModels,
     * which reads currentFile. Folder rows (flag 0) descend into the folder, other rows go to
     * openFile, and the row menu goes to showItemMenu.
     */
    private fun setupRecycler() {
        currentFile = File(rootPath)
        fileAdapter = HomeFileAdapter(loadFileModels())

        fileAdapter.setOnItemListener(object : HomeFileAdapter.OnItemListener {
            override fun onItemClick(model: HomeFileModel, position: Int) {
                // Flag 0 is the value createFileModel gives to folders, so any other flag means a
                // file.
                if (model.flag == 0) {
                    // 记录下点击的位置
                    rvPositionList.addLast(position)
                    // 文件夹 -> 刷新到 下一级
                    val pathTV = findViewById<TextView>(R.id.tv_home_folder)
                    // folderPath holds the entry's absolute path, so the header names the folder
                    // just entered while also acting as the back control.
                    pathTV.text = "返回上一级\n" + model.folderPath
                    //  下级目录路径更新
                    currentFile = model.file
                    // 刷新 文件列表
                    val models = loadFileModels()
                    fileAdapter.setList(models)
                    // 滑动到 顶部
                    if (fileAdapter.itemCount > 0) {
                        val recyclerView = findViewById<RecyclerView>(R.id.recycler_home)
                        // 设置移动
                        recyclerView.scrollToPosition(0)
                    }

                    // 更新 空目录提示
                    updateEmptyView()
                } else {
                    // 就地打开这个文件
                    openFile(model)
                }
            }


            override fun onItemMenu(model: HomeFileModel, position: Int) {
                // 显示 重命名、分享 和 删除选项
                showItemMenu(model, position)
            }
        })

        val layoutManager = LinearLayoutManager(mActivity)
        val rcvView = findViewById<RecyclerView>(R.id.recycler_home)
        rcvView.setLayoutManager(layoutManager)
        rcvView.setAdapter(fileAdapter)

        // 初始化 是否空文件目录的提示
        updateEmptyView()

        // 初始化 选项按钮点击监听
        bindListeners()
    }

    /**
     * Shows a full-width popup for one row. The detail and rename items go to a
     * PopupMenuClickListener that opens the rename dialogs. The share and delete items go to the
     * local opClickListener, which shadows the property of the same name and acts only on this
     * row's model.
     */
    private fun showItemMenu(model: HomeFileModel, position: Int) {
        val menuView = LayoutInflater.from(mActivity)
            .inflate(R.layout.popup_home_item_op, null)
        val menuPopup = PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val popupMenuClickListener = PopupMenuClickListener(
            model, menuView, position, menuPopup
        )
        val opClickListener: View.OnClickListener =
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The clicked view is matched by identity against the popup's own children, so
                    // these ids must exist in popup_home_item_op.
                    if (v === menuView.findViewById<View>(R.id.popup_item_op_share)) {
                        val file = model.file
                        FileUtils.shareFile(
                            mActivity,
                            file.absolutePath
                        )
                    } else if (v === menuView.findViewById<View>(R.id.popup_item_op_del)) {
                        // 删除
                        showDeleteConfirm(object : QMUIDialogAction.ActionListener {
                            // Confirmed delete of a single entry. A file goes through deleteFile
                            // and a folder through deleteFolder, whose confirm text says the
                            // folder's contents are included.
                            override fun onClick(dialog: QMUIDialog, index: Int) {
                                dialog.dismiss()
                                // Deletion runs off the UI thread; the result goes back to it.
                                Thread {
                                    val delResult = if (model.file.isFile) {
                                        FileUtils.deleteFile(model.file.absolutePath)
                                    } else {
                                        FileUtils.deleteFolder(model.file.absolutePath)
                                    }
                                    // The adapter and views are touched only here on the UI
                                    // thread. On success only this model is removed from the
                                    // adapter, and the folder is not reread.
                                    runOnUiThread {
                                        var msgStr: String? = null
                                        if (delResult) {
                                            msgStr = "删除成功！"
                                            //  adapter中移除对应数据，刷新列表
                                            fileAdapter.remove(model)
                                            //  check 空目录
                                            updateEmptyView()
                                        } else {
                                            msgStr = "删除失败！"
                                        }
                                        Toast.makeText(mActivity, msgStr, Toast.LENGTH_LONG)
                                            .show()
                                    }
                                }.start()
                            }
                        })
                    }
                    // Runs after either branch, so for delete the menu closes as soon as the
                    // confirm dialog appears. The dialog's listener keeps working on the captured
                    // model.
                    menuPopup.dismiss()
                }
            }
        menuView.findViewById<View>(R.id.popup_item_op_detail)
            .setOnClickListener(popupMenuClickListener)
        menuView.findViewById<View>(R.id.popup_item_op_rename)
            .setOnClickListener(popupMenuClickListener)
        menuView.findViewById<View>(R.id.popup_item_op_share).setOnClickListener(
            opClickListener
        )
        menuView.findViewById<View>(R.id.popup_item_op_del).setOnClickListener(
            opClickListener
        )
        val homeRcv = findViewById<RecyclerView>(R.id.recycler_home)
        menuPopup.showAtLocation(
            homeRcv,
            Gravity.CENTER, 0, 0
        )
    }

    /**
     * Override of a BaseActivity hook that zips the entries the zip branch of opClickListener
     * copied into selectItems. The work is posted to progress_container, so it starts only after
     * that view has been laid out.
     */
    override fun startCompressOnLaunch() {
        super.startCompressOnLaunch()
        // 开始压缩
        val progressContainer = findViewById<RelativeLayout>(R.id.progress_container)
        progressContainer.post {
            //打开压缩中的框
            showLoading("正在压缩")
            // A worker thread builds the file list from selectItems and writes a new archive,
            // named by FileUtils.createFileName plus .zip. It then reports the Boolean result
            // through mHandler.
            Thread {
                val listFiles: MutableList<File> = ArrayList()
                for (model in selectItems) {
                    listFiles.add(model.file)
                }
                // 在当前 目录下创建zip文件
                val toFileName = FileUtils.createFileName() + ".zip"
                // currentFile is read when the thread runs, so the archive lands in whichever
                // folder is current at that moment.
                val result = ZipUtils.zip(
                    listFiles, File(currentFile.absolutePath + "/" + toFileName)
                )
                // message.what is set to 10, but the handler callback reads only obj.
                val message: Message = mHandler.obtainMessage()
                message.obj = result
                message.what = 10
                mHandler.sendMessage(message)
            }.start()
            // 关闭选择模式，隐藏选项按钮界面
            val chooseByMultipleBtn = findViewById<TextView>(R.id.tv_home_check)
            // The toggle flips isChoiceMode, so this line expects choice mode to be open. It runs
            // right after the thread starts without waiting for the result, and the thread works
            // from selectItems rather than from the adapter's check state.
            chooseByMultipleBtn.callOnClick()
        }
    }


    /**
     * Does nothing when the file no longer exists on disk. Flag 1 asks before unzipping, flags 2
     * to 9 each go to one FileOpener method, and any other value goes to openOther. Flag 0 never
     * reaches this method because onItemClick handles folders itself.
     */
    private fun openFile(model: HomeFileModel) {
        if (model.file.exists()) {
            // 文件存在
            when (model.getFlag()) {
                1 ->                    //  对ZIP作特殊处理
                    showUnzipDialog(model)
                2 -> FileOpener.openApk(
                    mActivity,
                    model.getFile()
                )
                3 -> FileOpener.openArchive(
                    mActivity,
                    model.getFile()
                )
                4 -> FileOpener.openData(
                    mActivity,
                    model.getFile()
                )
                5 -> FileOpener.openHtml(
                    mActivity,
                    model.getFile()
                )
                6 -> FileOpener.openImage(
                    mActivity,
                    model.getFile()
                )
                7 -> FileOpener.openGif(
                    mActivity,
                    model.getFile()
                )
                8 -> FileOpener.openRtf(
                    mActivity,
                    model.getFile()
                )
                9 -> FileOpener.openSqlite(
                    mActivity,
                    model.getFile()
                )
                else ->                     //  其他后缀文件，统一处理
                    FileOpener.openOther(mActivity, model.getFile())
            }
        }
    }

    /**
     * Wires the header controls once, from setupRecycler. The sort button opens the sort popup,
     * the folder header goes up one level, and the back icon closes the activity.
     */
    private fun bindListeners() {
        // 排序：
        // 名字排序（升序）（默认）
        // 文件类型
        // 时间
        val customSort = findViewById<RelativeLayout>(R.id.file_sort_btn)
        customSort.setOnClickListener { showSortPopup() }

        // 返回上一级
        val backBtn = findViewById<TextView>(R.id.tv_home_folder)
        backBtn.setOnClickListener { navigateUp() }

        // 返回按钮
        val returnBtn = findViewById<ImageView>(R.id.img_back_namager)
        returnBtn.setOnClickListener { finish() }

        // 开启/关闭选择模式
        val chooseByMultipleBtn = findViewById<TextView>(R.id.tv_home_check)
        // Toggle for choice mode. It flips isChoiceMode, swaps the label between select and
        // cancel, shows or hides the ll_home_file_op bar and switches the adapter's check boxes.
        // Other code closes choice mode by calling callOnClick on this button, and this is the
        // only place that assigns isChoiceMode, so the flag, the label and the bar stay in step.
        chooseByMultipleBtn.setOnClickListener {
            val choiceMode: Boolean
            val clickText: String
            val llChoiceOp = findViewById<LinearLayout>(R.id.ll_home_file_op)
            if (isChoiceMode) {
                choiceMode = false
                clickText = "选择"
                llChoiceOp.visibility = View.GONE

            } else {
                choiceMode = true
                clickText = "取消"
                llChoiceOp.visibility = View.VISIBLE

            }
            chooseByMultipleBtn.text = clickText
            // 设置是否 显示CheckBox
            fileAdapter.setCheckMode(choiceMode)
            isChoiceMode = choiceMode
        }

        // Both bar buttons share the property opClickListener, which tells them apart by view
        // identity.
        val compressBtn = findViewById<ImageView>(R.id.mtv_zip)
        val deleteBtn = findViewById<ImageView>(R.id.mtv_delete)
        // 压缩
        compressBtn.setOnClickListener(opClickListener)

        // 删除
        deleteBtn.setOnClickListener(opClickListener)
    }

    /**
     * Bulk action for the zip and delete buttons, working on fileAdapter.getCheckedModels(). An
     * empty selection stops with a toast before either branch runs.
     */
    private val opClickListener: View.OnClickListener =
        object : View.OnClickListener {
            override fun onClick(v: View) {
                val list = fileAdapter.getCheckedModels()
                if (list.size == 0) {
                    Toast.makeText(
                        mActivity,
                        "您还未选择文件或文件夹！",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                // The zip branch only records the selection in selectItems and calls
                // refreshCheckState. The archive itself is written in startCompressOnLaunch, which
                // reads selectItems.
                if (v === findViewById<View>(R.id.mtv_zip)) {
                    // 压缩
                    selectItems.clear()
                    selectItems.addAll(list)
                    refreshCheckState()
                } else if (v === findViewById<View>(R.id.mtv_delete)) {
                    // 删除
                    showDeleteConfirm(object : QMUIDialogAction.ActionListener {
                        // list was captured when the button was clicked, so the dialog deletes
                        // exactly the entries that were checked at that time.
                        override fun onClick(dialog: QMUIDialog, index: Int) {
                            dialog.dismiss()
                            // Deletion runs off the UI thread so that the loading box shows; the
                            // list updates and the result go back to the UI thread.
                            showLoading("正在删除..."
                            )
                            Thread {
                                // Starts as true so that a run with no failures reports success.
                                // Deletion stops at the first failure: with three checked entries
                                // where the second fails, the first is removed from the list, the
                                // third is never tried, and the failure toast is shown.
                                var delResult = true
                                for (model in list) {
                                    if (model.file.isFile) {
                                        delResult = FileUtils.deleteFile(model.file.absolutePath)
                                    } else {
                                        delResult = FileUtils.deleteFolder(model.file.absolutePath)
                                    }
                                    if (!delResult) {
                                        break
                                    }

                                    // Each entry that deletes successfully is removed from the
                                    // adapter on the UI thread as soon as it is gone from disk.
                                    runOnUiThread {
                                        //  adapter中移除对应数据，刷新列表
                                        fileAdapter.remove(model)
                                        //  check 空目录
                                        updateEmptyView()
                                    }
                                }
                                // Choice mode is closed only after every entry has been deleted.
                                // After a failure it stays open.
                                runOnUiThread {
                                    var msgStr: String? = null
                                    if (delResult) {
                                        msgStr = "删除成功！"
                                        //  关闭选择模式
                                        val checkBtn: View =
                                            findViewById(R.id.tv_home_check)
                                        checkBtn.callOnClick()
                                    } else {
                                        msgStr = "删除失败（部分或全部）！"
                                    }
                                    Toast.makeText(mActivity, msgStr, Toast.LENGTH_LONG)
                                        .show()
                                    // 隐藏进度框
                                    hideLoading()
                                }
                            }.start()

                        }
                    })
                }
            }
        }

    /**
     * Handles the detail and rename items of a row popup. The file name is split at its last dot
     * into a trunk and an extension: report.final.pdf gives report.final and pdf, while README, or
     * a name whose only dot is at index 0, keeps the whole name as the trunk with an empty
     * extension. The detail item edits the trunk, the rename item edits the extension, and the
     * popup closes after either one.
     */
    inner class PopupMenuClickListener(model: HomeFileModel, menuView: View, position: Int, reNamePopup: PopupWindow) :
        View.OnClickListener {
        private val model: HomeFileModel
        private val menuView: View
        /**
         * The row index that fileAdapter.setData writes the renamed model back to.
         */
        private val position: Int
        private val reNamePopup: PopupWindow
        override fun onClick(v: View) {
            val fileName: String = model.fileName
            val extIndex = fileName.lastIndexOf(".")
            var ext = ""
            var nameTrunk: String?
            if (extIndex > 0) {
                ext = fileName.substring(extIndex + 1)
                nameTrunk = fileName.substring(0, extIndex)
            } else {
                nameTrunk = model.fileName
            }
            if (v === menuView.findViewById<View>(R.id.popup_item_op_detail)) {
                // 重命名（前缀）
                showInputDialog(
                    "修改文件名",
                    "请输入文件名",
                    nameTrunk,
                    BaseNameRenameCallback(nameTrunk, ext)
                )
            } else if (v === menuView.findViewById<View>(R.id.popup_item_op_rename)) {
                // 重命名（后缀）
                // 如果是文件夹，则没有后缀，提示
                val file = model.file
                // Folders get a toast instead of a dialog, because the extension editor is offered
                // only for files.
                if (!file.isFile) {
                    Toast.makeText(
                        mActivity,
                        "文件夹无后缀可修改！",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // 文件
                    showInputDialog(
                        "修改文件后缀(后缀修改可能导致文件不可用！)",
                        "请输入文件后缀",
                        ext,
                        ExtensionRenameCallback(ext, nameTrunk)
                    )
                }
            }
            // Dismisses the popup for both items. The input dialogs keep their own references to
            // the captured model and position.
            reNamePopup.dismiss()
        }

        init {
            this.model = model
            this.menuView = menuView
            this.position = position
            this.reNamePopup = reNamePopup
        }

        /**
         * Renames the trunk and keeps the extension.
         */
        inner class BaseNameRenameCallback(
            private val nameTrunk: String?,
            private val ext: String?
        ) : InputCallback {
            override fun onInputConfirmed(dialog: QMUIDialog, text: String) {
                // An unchanged name returns early and leaves the dialog open.
                if (text == nameTrunk) {
                    Toast.makeText(
                        mActivity,
                        "没任何做修改！",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                // 无后缀时不追加 "."
                val newFileName: String = if (ext.isNullOrEmpty()) text else "$text.$ext"
                val oldFileSource: String = model.file.getAbsolutePath()
                // The new name stays in the same parent folder. For example, notes.txt renamed to
                // plan becomes plan.txt, and a folder Music renamed to Songs stays Songs because
                // its extension is empty.
                val newFileDest: String = model.file.parent!! + "/" + newFileName
                //  执行重命名操作
                val newFile = FileUtils.renameFile(oldFileSource, newFileDest)
                var msgStr: String? = null
                // renameFile returns the new File or null. On null, nothing in the model or the
                // adapter changes.
                if (newFile != null) {
                    // 重命名成功
                    // 刷新 adapter数据
                    msgStr = "修改成功！"
                    // The model is updated in place and written back at its old position. The
                    // whole adapter list is then re-sorted, because a new name can move the row
                    // under name order, and the row is found again by getItemPosition and scrolled
                    // into view.
                    model.fileName = newFileName
                    model.setFile(newFile)
                    // 刷新当前 index 项
                    fileAdapter.setData(position, model)
                    val models: MutableList<HomeFileModel> = fileAdapter.data
                    sortModels(models)
                    fileAdapter.setList(models)
                    //  定位显示 更改的项
                    val scrollPos = fileAdapter.getItemPosition(model)
                    // getItemPosition gives a negative value when the model is not found, and in
                    // that case no scroll happens.
                    if (scrollPos >= 0) {
                        // 定位到项
                        val recyclerView: RecyclerView = findViewById(R.id.recycler_home)
                        recyclerView.scrollToPosition(scrollPos)
                    }
                } else {
                    msgStr = "修改失败！"
                }
                Toast.makeText(mActivity, msgStr, Toast.LENGTH_LONG)
                    .show()
                dialog.dismiss()
            }

        }

        /**
         * Replaces the extension and keeps the trunk, and is reached only for files. The dot is
         * added unconditionally: notes.txt with md becomes notes.md, and README with txt becomes
         * README.txt.
         */
        inner class ExtensionRenameCallback(
            private val ext: String?,
            private val nameTrunk: String?
        ) : InputCallback {
            override fun onInputConfirmed(dialog: QMUIDialog, text: String) {
                // Entering the current extension unchanged returns early and leaves the dialog
                // open.
                if (text == ext) {
                    Toast.makeText(
                        mActivity,
                        "没任何做修改！",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                val newFileName: String = "$nameTrunk.$text"
                val oldFileSource: String = model.file.getAbsolutePath()
                val newFileDest: String = model.file.parent!! + "/" + newFileName
                //  执行重命名操作
                val newFile = FileUtils.renameFile(oldFileSource, newFileDest)
                var msgStr: String? = null
                if (newFile != null) {
                    // 重命名成功
                    // 刷新 adapter数据
                    msgStr = "修改成功！"
                    // Same refresh as the trunk rename: update the model, re-sort the adapter data
                    // and scroll to the row's new position.
                    model.fileName = newFileName
                    model.setFile(newFile)
                    // 刷新当前 index 项
                    fileAdapter.setData(position, model)
                    val models: MutableList<HomeFileModel> = fileAdapter.data
                    sortModels(models)
                    fileAdapter.setList(models)
                    //  定位显示 更改的项
                    val scrollPos = fileAdapter.getItemPosition(model)
                    if (scrollPos >= 0) {
                        // 定位到项
                        val recyclerView: RecyclerView = findViewById(R.id.recycler_home)
                        recyclerView.scrollToPosition(scrollPos)
                    }
                } else {
                    msgStr = "修改失败！"
                }
                Toast.makeText(mActivity, msgStr, Toast.LENGTH_LONG)
                    .show()
                dialog.dismiss()
            }

        }

    }

    /**
     * Sorts the list in place and returns the same list, ascending in every order. orderByType 2
     * compares flag numbers, and 3 compares the yyyy-MM-dd strings from createFileModel, which
     * order by day because the fields are fixed width with the largest unit first; entries from
     * the same day compare equal. Any other value compares names case-insensitively under the
     * default locale.
     */
    private fun sortModels(models: MutableList<HomeFileModel>): MutableList<HomeFileModel> {
        Collections.sort(
            models,
            object : Comparator<HomeFileModel> {
                override fun compare(o1: HomeFileModel, o2: HomeFileModel): Int {
                    val sortResult = if (orderByType == 2) {
                        // 按类型排序
                        o1.flag.compareTo(o2.flag)
                    } else if (orderByType == 3) {
                        // 按修改日期排序
                        o1.time.compareTo(o2.time)
                    } else {
                        // 默认按文件名排序
                        o1.fileName.toLowerCase(Locale.getDefault())
                            .compareTo(o2.fileName.toLowerCase(Locale.getDefault()))
                    }
                    // The result is clamped to -1, 0 or 1. Collections.sort is stable, so equal
                    // entries keep their previous relative order.
                    return if (sortResult > 0) {
                        1
                    } else if (sortResult < 0) {
                        -1
                    } else {
                        0
                    }
                }
            })
        return models
    }

    /**
     * Shared by both rename flows. The dialog is prefilled with text, and the confirm action
     * passes non-empty input to inputCallback, which decides whether to dismiss. Empty input shows
     * the hint as a toast and leaves the dialog open.
     */
    private fun showInputDialog(
        title: String?, hintText: String, text: String?,
        inputCallback: InputCallback
    ) {
        val etInputBuilder = QMUIDialog.EditTextDialogBuilder(mActivity)
        etInputBuilder.setTitle(title)
        etInputBuilder.setPlaceholder(hintText)
        etInputBuilder.setDefaultText(text)
        etInputBuilder.addAction("取消", RenameCancelListener)
        etInputBuilder.addAction("确定", object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                val nameET = etInputBuilder.editText
                val text: String = nameET.getText().toString()
                if (!TextUtils.isEmpty(text)) {
                    // 执行重命名
                    inputCallback.onInputConfirmed(dialog, text)
                } else {
                    Toast.makeText(mActivity, hintText, Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
        etInputBuilder.show()
    }

    /**
     * Sort chooser anchored under file_manager_custom_sort, shifted 20dp left and 10dp down. The
     * radio button matching orderByType is checked before the listener is attached, so the
     * preselection does not fire it.
     */
    private fun showSortPopup() {
        val sortView = LayoutInflater.from(mActivity)
            .inflate(R.layout.popup_home_sort, null)
        val sortPopup = PopupWindow(
            sortView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        when (orderByType) {
            1 -> sortView.findViewById<RadioGroup>(R.id.rg_sort_order).check(
                R.id.rb_sort_name
            )
            2 -> sortView.findViewById<RadioGroup>(R.id.rg_sort_order).check(
                R.id.rb_sort_type
            )
            3 -> sortView.findViewById<RadioGroup>(R.id.rg_sort_order).check(
                R.id.rb_sort_time
            )
        }
        sortView.findViewById<RadioGroup>(R.id.rg_sort_order)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    // These values match sortModels: 1 is name, 2 is type and 3 is date. Any
                    // choice closes the popup and re-sorts the adapter's current data without
                    // rereading the folder.
                    R.id.rb_sort_name -> {
                        orderByType = 1
                    }
                    R.id.rb_sort_time -> {
                        orderByType = 3
                    }
                    R.id.rb_sort_type -> {
                        orderByType = 2
                    }
                }
                sortPopup.dismiss()
                // 重排 排序
                val models: MutableList<HomeFileModel> = fileAdapter.data
                sortModels(models)
                fileAdapter.setList(models)
                // 自动定位到顶部
                if (fileAdapter.itemCount > 0) {
                    val rcv = findViewById<RecyclerView>(R.id.recycler_home)
                    rcv.scrollToPosition(0)
                }
            }
        // 点击空白处可消失
        sortPopup.showAsDropDown(
            findViewById<View>(R.id.file_manager_custom_sort),
            -QMUIDisplayHelper.dp2px(mActivity, 20),
            QMUIDisplayHelper.dp2px(mActivity, 10)
        )
    }
    /**
     * Shows the empty hint when the adapter has no rows. It must be called after each setList or
     * remove for the hint to stay accurate.
     */
    private fun updateEmptyView() {
        val txvNotify = findViewById<TextView>(R.id.tv_home_empty)
        txvNotify.visibility =
            if (fileAdapter.getItemCount() == 0) View.VISIBLE else View.GONE
    }
    /**
     * 获取  当前文件目录的 文件File[]
     *
     * @return 若目标文件为空目录，则返回 size为0的list
     */
    private fun loadFileModels(): MutableList<HomeFileModel> {
        // Only the direct children of a directory are listed. A missing currentFile, a plain file,
        // or a null result from list() (for example, when the folder cannot be read) each give an
        // empty list.
        val models: MutableList<HomeFileModel> = ArrayList()
        if (!currentFile.exists()) {
            return models
        }
        if (currentFile.isDirectory) {
            // 文件夹
            val filesNames = currentFile.list() ?: return models
            for (fileName in filesNames) {
                // Names starting with a dot and the exact, case-sensitive name Android are left
                // out. For example, .thumbnails and Android are skipped, but android is shown.
                if (fileName.startsWith(".")
                    || "Android".equals(fileName, ignoreCase = false)
                ) {
                    //隐藏文件 || 部分系统文件
                    continue
                }
                val subFile = File(
                    currentFile.absolutePath
                            + "/" + fileName
                )
                // An entry that disappeared between list() and this check is skipped.
                if (subFile.exists()) {
                    models.add(createFileModel(fileName, subFile))
                }
            }
        }
        //  对搜集到的文件集合排序
        sortModels(models)
        return models
    }
    /**
     * Fills one row model. time is the day of last modification as yyyy-MM-dd, which sortModels
     * compares as text. Files get their flag and icon from setFlagAndIcon, and folders get flag 0,
     * the folder icon and an item count.
     */
    private fun createFileModel(fileName: String, subFile: File): HomeFileModel {
        val model = HomeFileModel()
        model.fileName = fileName
        model.setFile(subFile)
        model.folderPath = model.file.absolutePath
        // 修改日期
        model.time = sdf.format(model.file.lastModified())
        if (model.file.isFile) {
            //文件
            model.setFlagAndIcon()
        } else {
            // 文件夹
            val subPathList = model.file.list()
            // The count is the raw size of list(), hidden entries included, so a folder with three
            // files and a .nomedia shows 4项. An unreadable folder shows 0项.
            model.count =
                subPathList?.let { "${it.size}项" } ?: "0项"
            model.setFlag(0)
            model.setIcon(R.mipmap.ic_file_folder)
        }
        return model
    }

    /**
     * Each dialog's cancel action only dismisses the dialog. These listeners hold no state, so one
     * object serves every dialog of its kind.
     */
    private object UnzipCancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object DeleteCancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    private object RenameCancelListener : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, index: Int) {
            dialog.dismiss()
        }
    }

    interface InputCallback {
        fun onInputConfirmed(dialog: QMUIDialog, text: String)
    }

    /**
     * Asks before extracting. On confirmation, the archive is extracted on a worker thread into a
     * sibling folder named after the archive without its extension.
     */
    private fun showUnzipDialog(model: HomeFileModel) {
        val dialogBuilder = QMUIDialog.MessageDialogBuilder(mActivity)
        dialogBuilder.setMessage("是否需要解压此文件？")
        dialogBuilder.addAction("否", UnzipCancelListener)
        dialogBuilder.addAction("是", object : QMUIDialogAction.ActionListener {
            override fun onClick(dialog: QMUIDialog, index: Int) {
                dialog.dismiss()

                // 解压数据，并弹出进度条
                val index: Int = model.fileName.lastIndexOf(".")
                // Splits the name at the last dot, so photos.zip gives the folder name photos and
                // the extension .zip. The check is case-sensitive, so photos.ZIP is refused with a
                // toast.
                val unzipFolderName: String = model.fileName.substring(0, index)
                val ext: String = model.fileName.substring(index)
                if (ext != ".zip") {
                    Toast.makeText(
                        mActivity,
                        "暂不支持此类型解压！",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                //打开解压中的框
                showLoading("正在解压..."
                )
                // The target folder sits next to the archive, so photos.zip in /DCIM extracts into
                // /DCIM/photos.
                val unzipToFolder =
                    model.file.parent!! + "/" + unzipFolderName
                Thread {
                    val unzipResult = ZipUtils.unzip(
                        model.file, unzipToFolder
                    )
                    // 解压结束，执行回调
                    runOnUiThread(Runnable {
                        var msgStr: String? = null
                        // The folder is reread whether or not extraction succeeded, so the list
                        // shows the current state of the disk either way.
                        if (unzipResult) {
                            msgStr = "解压成功！"
                        } else {
                            msgStr = "解压失败"
                        }
                        Toast.makeText(
                            mActivity,
                            msgStr,
                            Toast.LENGTH_LONG
                        ).show()
                        // 刷新 List
                        fileAdapter.setList(loadFileModels())
                        // 隐藏进度条
                        hideLoading()
                    })
                }.start()
            }
        })
        dialogBuilder.show()
    }

    /**
     * Shared by single and bulk delete. Cancel only dismisses the dialog, and confirmListener must
     * dismiss it itself, which both callers do as their first step.
     */
    private fun showDeleteConfirm(confirmListener: QMUIDialogAction.ActionListener) {
        //  只弹确定删除，其他取消
        val dialogBuilder = QMUIDialog.MessageDialogBuilder(mActivity)
        dialogBuilder.setMessage("确定删除选中文件或文件夹（包含文件夹里的内容）吗？")
        dialogBuilder.addAction("取消", DeleteCancelListener)
        dialogBuilder.addAction("确定", confirmListener)
        dialogBuilder.show()
    }

}
