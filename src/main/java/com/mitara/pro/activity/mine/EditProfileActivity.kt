/*
 * Loads the current user's profile and audit flags, shows avatar, nickname, gender, age and intro,
 * and lets each of them be edited. initData starts two requests with no set order: the audit query
 * fills userAuditBean, and the user-center query fills userInfoBean and the views. Each edit row's
 * throttled click handler first checks userAuditBean. A flag of 1 blocks the edit with a toast;
 * otherwise a dialog collects a value and user_info_update sends only that field, with nulls in
 * the other slots. On success the matching flag is set to 1 locally, so the next tap is blocked
 * without a new query. Avatar edits go through EditAvatarActivity with request code 201.
 */
package com.mitara.pro.activity.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.mivalio.progect.base.BaseActivity
import com.mitara.pro.R
import com.mitara.pro.activity.mine.anchor.AnchorVideoListActivity
import com.mitara.pro.bean.UserAuditBean
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.dialog.DialogEditGender
import com.mitara.pro.dialog.DialogEditIntro
import com.mitara.pro.dialog.DialogEditProfile
import com.mitara.pro.dialog.DialogPickerTime
import com.mitara.pro.enums.UserMediaResourceEnum
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.utils.BirthdayToAgeUtil
import com.mitara.pro.utils.GlideUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.activity_edit_profile.*
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

/**
 * 编辑用户信息
 */
class EditProfileActivity : BaseActivity<UserInfoPresenter>() {

    /**
     * Profile as loaded by query_user_center, and null until that succeeds. It is the baseline for
     * the no-change checks and for rolling back the gender and age labels. After a successful edit
     * only nickname and intro are written back into it, so sex and birthDate keep their loaded
     * values.
     */
    var userInfoBean: UserInfoBean? = null

    /**
     * Per-field audit flags, where 1 means a submitted change is pending. They are set locally
     * after each successful update and by onActivityResult.
     */
    var userAuditBean: UserAuditBean? = null

    override fun createPresenter(): UserInfoPresenter = UserInfoPresenter()

    override fun initView() {

    }

    /**
     * The two queries run independently, so either callback may arrive first. The click handlers
     * read both fields only when tapped.
     */
    override fun initData() {
        presenter.query_audit_status(object : SimpleCallBack<UserAuditBean>() {
            override fun onSuccess(t: UserAuditBean?) {
                userAuditBean = t
            }

            // A failure shows its message. userAuditBean then stays null, and the avatar,
            // nickname, gender, age and intro rows stay inert for the life of this screen.
            override fun onError(e: ApiException?) {
                ToastUtils.showShort(e?.message)
            }
        })
        presenter.query_user_center(object : ProgressDialogCallBack<UserInfoBean>(mProgressDialog, false, false) {
            override fun onError(e: ApiException?) {
                super.onError(e)
            }

            override fun onSuccess(userBean: UserInfoBean?) {
                userInfoBean = userBean
                userInfoBean?.let {
                    GlideUtils.getInstance().loadImages(this@EditProfileActivity, iv_avatar, it.avatar, R.mipmap.ic_default_avatar)
                    tv_nickname.text = it.nickname ?: ""
                    setGender(it.sex)
                    // A null or empty birthDate gives empty text and never reaches BirthdayToAge.
                    // The age-edit rollback uses the same rule.
                    tv_age.text = if (!TextUtils.isEmpty(it.birthDate)) BirthdayToAgeUtil.BirthdayToAge(it.birthDate) else ""
                    tv_desc.text = it.intro ?: ""
                    // Only userType 2 makes layout_author visible. Any other value leaves its
                    // visibility as the layout defines it.
                    if (it.userType == 2){
                        findViewById<LinearLayout>(R.id.layout_author).visibility = View.VISIBLE
                    }
                }
            }
        })

    }

    override fun onRetryBtnClick() {

    }

    override fun setTitle() {
        title_name.text = getString(R.string.eidt_profile)
    }

    override fun initListener() {
        title_left_view.setOnClickListener { finish() }
        addDisposable(RxView.clicks(rel_video)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { })
        addDisposable(RxView.clicks(rel_photo)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {  })
        // throttleFirst passes the first tap and drops any further taps for one second. This keeps
        // a double tap from launching the editor or a dialog twice.
        addDisposable(RxView.clicks(rel_avatar)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    userAuditBean?.let {
                        // Both branches launch EditAvatarActivity with request code 201 and the
                        // loaded avatar URL. They differ only in the auditAvatar extra, which is 1
                        // while an avatar change is pending and 0 otherwise.
                        if (it.auditAvatar == 1){

                            val bundle = Bundle()
                            bundle.putInt("auditAvatar", 1)
                            bundle.putString("avatar", userInfoBean?.avatar)
                            ActivityUtils.startActivityForResult(bundle,this,
                                EditAvatarActivity::class.java,201)
                        }else{
                            val bundle = Bundle()
                            bundle.putInt("auditAvatar", 0)
                            bundle.putString("avatar", userInfoBean?.avatar)
                            ActivityUtils.startActivityForResult(bundle,this,
                                EditAvatarActivity::class.java,201)
                        }
                    }
                },)
        addDisposable(RxView.clicks(rel_nickname)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    userAuditBean?.let {

                        // While a nickname change is pending, a toast is shown and no dialog
                        // opens.
                        if (it.auditNickname == 1){
                            ToastUtils.showLong("你修改的昵称已提交审核，请耐心等待")
                        }else{
                            val name = userInfoBean?.nickname
                            DialogEditProfile(this@EditProfileActivity, name, getString(R.string.input_nickname),
                                object : DialogEditProfile.DialogEditProfileCallBack {
                                    override fun onProfileCallBack(nickname: String?) {
                                        // If the dialog returns the loaded nickname unchanged,
                                        // nothing is sent. When userInfoBean is null the request
                                        // is always made.
                                        if (userInfoBean != null && userInfoBean!!.nickname == nickname) {
                                            return
                                        }
                                        // The first argument carries the nickname, and the four
                                        // other slots are null.
                                        presenter.user_info_update(nickname, null, null, null, null, object : SimpleCallBack<Any>() {
                                            override fun onError(e: ApiException?) {
                                                ToastUtils.showShort(e?.message)
                                            }

                                            override fun onSuccess(t: Any?) {
                                                // Marking the nickname as pending makes the next tap
                                                // on this row show the pending toast. Only the
                                                // cached bean gets the new nickname; tv_nickname
                                                // keeps its loaded text.
                                                userAuditBean?.let {
                                                    it.auditNickname = 1
                                                }

                                                userInfoBean?.let {
                                                    it.nickname = nickname
                                                }
                                                // runOnUiThread posts the toast to the main thread,
                                                // whatever thread delivers onSuccess.
                                                runOnUiThread{ ToastUtils.showShort("你修改的头像、昵称已提交审核，请耐心等待")}
                                            }
                                        })
                                    }
                                })
                        }
                    }
                })
        addDisposable(RxView.clicks(rel_gender)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    userAuditBean?.let {
                        // While a gender change is pending, the gender_tips toast is shown instead
                        // of the dialog.
                        if (it.auditGender == 1){
                            ToastUtils.showLong(getString(R.string.gender_tips))
                        }else{
                            // The dialog is opened with the loaded sex, which may be null.
                            DialogEditGender(this@EditProfileActivity, userInfoBean?.sex, object : DialogEditGender.DialogEditGenderCallBack {
                                override fun onEditGenderCallBack(gender: Int?) {
                                    // The label changes before the server answers. onError puts
                                    // the loaded gender back and shows a toast.
                                    setGender(gender)

                                    // Gender goes in the fourth argument slot, and the other slots
                                    // are null.
                                    presenter.user_info_update(null, null, null, gender, null, object : SimpleCallBack<Any>() {
                                        override fun onError(e: ApiException?) {
                                            // userInfoBean.sex is never changed after a successful
                                            // gender edit, so a failure always restores the gender
                                            // from the initial load.
                                            setGender(userInfoBean?.sex)
                                            ToastUtils.showShort(e?.message)
                                        }

                                        override fun onSuccess(t: Any?) {
                                            // Sets the pending gender flag so later taps show
                                            // gender_tips. userInfoBean.sex keeps its old value.
                                            userAuditBean?.let {
                                                it.auditGender = 1
                                            }
                                        }
                                    })
                                }
                            })
                        }
                    }
                })
        addDisposable(RxView.clicks(rel_age)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    userAuditBean?.let {
                        // While a birthday change is pending, the age_tips toast is shown instead
                        // of the picker.
                        if (it.auditBirthday == 1){
                            ToastUtils.showLong(getString(R.string.age_tips))
                        }else{
                            DialogPickerTime(this@EditProfileActivity, true, object : DialogPickerTime.DialogPickerTimeCallBack {
                                override fun onPickerTimeCallBack(birthDate: String) {
                                    // The age text is likewise updated before the request
                                    // completes, and put back if it fails.
                                    tv_age.text = BirthdayToAgeUtil.BirthdayToAge(birthDate)
                                    // The birth date is sent in the third argument slot. Encoding
                                    // it to UTF-8 bytes and decoding it with UTF-8 gives back the
                                    // same text.
                                    presenter.user_info_update(null, null, String(birthDate.toByteArray(StandardCharsets.UTF_8), charset("UTF-8")), null, null, object : SimpleCallBack<Any>() {
                                        override fun onError(e: ApiException?) {
                                            // The rollback recomputes the age from the loaded
                                            // birthDate, which is empty when that value is null or
                                            // empty, and ignores the date that was just picked.
                                            tv_age.text = if (!TextUtils.isEmpty(userInfoBean?.birthDate)) BirthdayToAgeUtil.BirthdayToAge(userInfoBean?.birthDate) else ""
                                            ToastUtils.showShort(e?.message)
                                        }

                                        override fun onSuccess(t: Any?) {
                                            userAuditBean?.let {
                                                // Only the audit flag changes here, and
                                                // userInfoBean.birthDate keeps its loaded value.
                                                it.auditBirthday = 1

                                            }
                                        }
                                    })
                                }
                            })
                        }
                    }

                })
        addDisposable(RxView.clicks(rel_desc)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    userAuditBean?.let {
                        // While an intro change is pending, a toast is shown and the edit dialog
                        // stays closed.
                        if (it.auditIntro == 1){
                            ToastUtils.showLong("你修改的自我介绍已提交审核，请耐心等待")
                        }else{
                            val intro = userInfoBean?.intro
                            DialogEditIntro(this@EditProfileActivity, intro, object : DialogEditIntro.DialogEditSignCallBack {
                                override fun onEditSignCallBack(intro: String?) {
                                    // An unchanged intro sends nothing. If userInfoBean is null,
                                    // the comparison is skipped and the request is sent.
                                    if (userInfoBean != null && userInfoBean!!.intro == intro) {
                                        return
                                    }
                                    // The intro goes in the fifth argument slot, and all other
                                    // slots are null.
                                    presenter.user_info_update(null, null, null, null, intro, object : SimpleCallBack<Any>() {
                                        override fun onError(e: ApiException?) {
                                            ToastUtils.showShort(e?.message)
                                        }

                                        override fun onSuccess(t: Any?) {
                                            // Sets the pending intro flag and caches the new
                                            // intro. tv_desc still shows the text it was given in
                                            // initData.
                                            userAuditBean?.let {
                                                it.auditIntro = 1
                                            }
                                            userInfoBean?.let {
                                                it.intro = intro
                                            }
                                            runOnUiThread{ ToastUtils.showShort("你修改的自我介绍已提交审核，请耐心等待")}
                                        }
                                    })
                                }
                            })
                        }
                    }

                })

        // The video and photo rows open the same AnchorVideoListActivity, each with a different
        // modeType extra: VIDEO_SHOW for this row and PHOTO_SHOW for the next.
        rel_video.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("modeType",UserMediaResourceEnum.VIDEO_SHOW.code)
            ActivityUtils.startActivity(bundle,AnchorVideoListActivity::class.java)
        }

        rel_photo.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("modeType",UserMediaResourceEnum.PHOTO_SHOW.code)
            ActivityUtils.startActivity(bundle,AnchorVideoListActivity::class.java)
        }
    }

    override fun useLoadSir(): Boolean = false

    /**
     * Maps 1 to the boy string and any other non-null value, such as 0 or 2, to the girl string.
     * Null gives empty text. The load, the optimistic update and the rollback all use this
     * mapping.
     */
    fun setGender(gender: Int?) {
        tv_gender.text = if (gender != null) if (gender == 1) getString(R.string.boy) else getString(R.string.girl) else ""
    }

    override fun getLayoutId(): Int = R.layout.activity_edit_profile

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The avatar is marked pending only when both the request code and the result code are
        // 201. Any other result, for example 0 from a cancel, leaves the flag unchanged. If the
        // audit query never succeeded, nothing is set, and the shown avatar image is not reloaded
        // here.
        if (requestCode == 201 && resultCode == 201){
            userAuditBean?.auditAvatar = 1
        }
    }
}
