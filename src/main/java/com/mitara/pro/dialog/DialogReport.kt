/*
 * Shows a bottom dialog where the user ticks report reasons and/or types text, then submits a
 * report about targetUserId through ReportPresenter. The reasons come from a string-array
 * resource, each wrapped in a ReportBean whose check flag flips when its row is tapped. On submit,
 * the checked texts and the typed text are combined into one content string and sent with the live
 * report type. Success shows a toast and dismisses; an error shows the message and leaves the
 * dialog open. mProgressDialog is handed to the request callback for the duration of the request.
 */
package com.mitara.pro.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.mivalio.common.widget.super_view.SuperButton
import com.mitara.pro.R
import com.mitara.pro.adapter.ReportAdapter
import com.mitara.pro.bean.ReportBean
import com.mitara.pro.enums.ReportEnum
import com.mitara.pro.helper.RecyclerViewHelper
import com.mitara.pro.presenter.ReportPresenter
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.subsciber.IProgressDialog

class DialogReport(context: Context, var targetUserId: Long, var mProgressDialog: IProgressDialog): BaseDialog(context, R.style.MyDialog) {
    private val reportPresenter: ReportPresenter by lazy { ReportPresenter() }

    init {
        initView(context)
    }

    private fun initView(context: Context){
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_call_report, null));
        val mList = arrayListOf<ReportBean>()
        val stringArray = this.context.resources.getStringArray(R.array.report_menu)
        stringArray.forEachIndexed { i, str ->
            mList.add(ReportBean(str))
        }

        val adapter = ReportAdapter(mList, null)
        RecyclerViewHelper.initRecyclerViewG(this.context, findViewById<RecyclerView>(R.id.mRecyclerView), adapter, 2)

        // Flips the flag on the shared ReportBean in place and refreshes only that row, so mList
        // always holds the current choices read at submit time.
        adapter.setOnItemClickListener{ adapter, view, i ->
            with(mList[i]){
                check = !check
                adapter.notifyItemChanged(i)
            }
        }
        findViewById<SuperButton>(R.id.tv_report).setOnClickListener {
            val checkedData = mList.filter { it.check }   //过滤选中项
            val checkedList = checkedData.toList()

            val contentEditText = findViewById<EditText>(R.id.et_content)
            val content = contentEditText.text.toString()
            // All spaces are removed, not only those at the ends, so "a b c" counts as three
            // characters. Nothing typed and nothing checked stops with a prompt toast.
            val trimContent = content.trim().replace(" ", "")
            if(TextUtils.isEmpty(trimContent) && checkedList.isEmpty()){
                ToastUtils.showLong("请选择或输入举报内容")
                return@setOnClickListener
            }

            // Each checked text gets a trailing comma, so reasons A and B with no typed text give
            // "A,B,", and with typed text T give "A,B,T".
            val buffer = StringBuffer()
            if(checkedList.isNotEmpty()){
                for (checkedBean in checkedList) {
                    buffer.append(checkedBean.text + ",")  //将选中的选项拼接起来
                }
            }
            if(!TextUtils.isEmpty(trimContent)){
                // Any typed text must reach 10 characters after space removal, even when reasons
                // are checked; nine characters are rejected and nothing is sent.
                if(trimContent.length < 10){
                    ToastUtils.showShort("需多余10个汉字")
                    return@setOnClickListener
                }
                buffer.append(trimContent)  //将输入框中的内容拼接起来
            }
            add_report(ReportEnum.REPORT_LIVE.code, buffer.toString(), targetUserId)
        }
        initWindowBottomTransparent();
    }

    /**
     * onError runs the base handling first and then toasts the message, keeping the dialog open
     * for another try; only onSuccess dismisses it.
     */
    private fun add_report(reportType: Int, content: String, objectId: Long){
        reportPresenter.add_report(reportType, content, objectId, null, object: ProgressDialogCallBack<Any>(mProgressDialog, false, false){
            override fun onError(e: ApiException?) {
                super.onError(e)
                ToastUtils.showShort(e?.message.toString())
            }

            override fun onSuccess(response: Any?) {
                ToastUtils.showShort("举报成功")
                this@DialogReport.dismiss()
            }
        })
    }

}
