/*
 * Shows a user's nickname, gender, age and self-introduction as one step of an author application,
 * and lets each field be edited only while its audit flag in userAuditBean is 0. initData fetches
 * those flags, and onLazyInitView separately loads the profile into userInfoBean and fills the
 * labels. Each edit dialog sends user_info_update with only its own field set and the rest null.
 * On success the handler sets that flag to 1 and calls setSBView(false) to restyle the next
 * button. The button itself checks the flags in a fixed order and asks the host activity to
 * advance only when none is 0.
 */
package com.mitara.pro.activity.mine.apply.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.mivalio.common.widget.super_view.SuperButton
import com.mivalio.progect.base.BaseFragment
import com.mitara.pro.R
import com.mitara.pro.activity.mine.apply.ApplyAuthorActivity
import com.mitara.pro.bean.UserAuditBean
import com.mitara.pro.bean.UserInfoBean
import com.mitara.pro.dialog.DialogEditGender
import com.mitara.pro.dialog.DialogEditIntro
import com.mitara.pro.dialog.DialogEditProfile
import com.mitara.pro.dialog.DialogPickerTime
import com.mitara.pro.presenter.UserInfoPresenter
import com.mitara.pro.utils.BirthdayToAgeUtil
import com.mitara.pro.utils.GlideUtils
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_applay_author_info.*

class ApplyAuthorInfoFragment : BaseFragment<UserInfoPresenter>() {

    // Audit flags from query_audit_status. While this is still null, no edit dialog opens because
    // null == 0 is false, and the next button ignores taps.
    private var userAuditBean: UserAuditBean? = null
    // Profile from onLazyInitView. It supplies each dialog's initial value and the values put back
    // on the labels when an update fails.
    private var userInfoBean: UserInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_applay_author_info
    }

    override fun getArgument() {
    }

    companion object {

        /**
         * 创建
         */
        fun newInstance() = ApplyAuthorInfoFragment()
    }

    // On success the flags are stored and setSBView(true) runs, so a user whose four flags are
    // already nonzero is moved to the next step without tapping.
    private fun query_audit_status() {
        presenter.query_audit_status(object : SimpleCallBack<UserAuditBean>() {

            override fun onError(e: ApiException?) {
                // The toast is posted through the host activity; if the fragment is detached,
                // activity is null and nothing is shown.
                this@ApplyAuthorInfoFragment.activity?.runOnUiThread {
                    ToastUtils.showShort(e?.message)
                }
            }

            override fun onSuccess(t: UserAuditBean?) {
                userAuditBean = t
                setSBView(true)
            }
        })
    }

    override fun initView() {
        // The avatar row is hidden, although onLazyInitView still loads an image into iv_avatar.
        rel_avatar.visibility = View.GONE
    }

    override fun initData() {
        query_audit_status()
    }

    override fun initListener() {
        // throttleFirst passes only the first click in each one-second window, so a quick double
        // tap opens a single dialog.
        addDisposable(RxView.clicks(rel_nickname).throttleFirst(1, TimeUnit.SECONDS).subscribe {

            if (userAuditBean?.auditNickname == 0) {
                DialogEditProfile(_mActivity,
                    userInfoBean?.nickname,
                    getString(R.string.input_nickname),
                    object : DialogEditProfile.DialogEditProfileCallBack {
                        override fun onProfileCallBack(nickname: String?) {
                            presenter.user_info_update(nickname, null, null, null, null, object : SimpleCallBack<Any>() {
                                override fun onError(e: ApiException?) {
                                    ToastUtils.showShort(e?.message)
                                }

                                override fun onSuccess(t: Any?) {
                                    // Setting the flag to 1 locks this row, because later clicks
                                    // fail the == 0 check. setSBView(false) re-evaluates the
                                    // button without auto-advancing.
                                    userAuditBean?.auditNickname = 1
                                    tv_nickname.text = nickname
                                    setSBView(false)
                                }
                            })
                        }

                    })

            }
        })

        addDisposable(RxView.clicks(rel_gender).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (userAuditBean?.auditGender == 0) {
                DialogEditGender(_mActivity,
                    userInfoBean?.sex,
                    object : DialogEditGender.DialogEditGenderCallBack {
                        override fun onEditGenderCallBack(gender: Int?) {
                            // The label changes before the request is made; a failed update puts the
                            // loaded gender back.
                            setGender(gender)
                            presenter.user_info_update(null, null, null, gender, null, object : SimpleCallBack<Any>() {
                                override fun onError(e: ApiException?) {
                                    // If the profile never loaded, userInfoBean is null and the
                                    // gender label is cleared.
                                    setGender(userInfoBean?.sex)
                                    ToastUtils.showShort(e?.message)
                                }

                                override fun onSuccess(t: Any?) {
                                    userAuditBean?.auditGender = 1
                                    setSBView(false)
                                }
                            })

                        }

                    })
            }
        })

        addDisposable(RxView.clicks(rel_age).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (userAuditBean?.auditBirthday == 0) {
                DialogPickerTime(_mActivity, true, object : DialogPickerTime.DialogPickerTimeCallBack {
                    override fun onPickerTimeCallBack(birthDate: String) {
                        // The age text is set from the picked date before the update; a failed
                        // update puts the loaded age back.
                        tv_age.text = BirthdayToAgeUtil.BirthdayToAge(birthDate)
                        presenter.user_info_update(
                            null,
                            null,
                            String(birthDate.toByteArray(StandardCharsets.UTF_8)),
                            null, null, object : SimpleCallBack<Any>() {
                                override fun onError(e: ApiException?) {
                                    // The age is recomputed from the loaded birth date, or left
                                    // empty if there is none.
                                    tv_age.text = if (!TextUtils.isEmpty(userInfoBean?.birthDate)) BirthdayToAgeUtil.BirthdayToAge(userInfoBean?.birthDate) else ""
                                    ToastUtils.showShort(e?.message)
                                }

                                override fun onSuccess(t: Any?) {
                                    userAuditBean?.auditBirthday = 1
                                    setSBView(false)
                                }
                            })

                    }

                })
            }
        })


        addDisposable(RxView.clicks(rel_desc).throttleFirst(1, TimeUnit.SECONDS).subscribe {

            if (userAuditBean?.auditIntro == 0) {
                DialogEditIntro(_mActivity, userInfoBean?.intro, object : DialogEditIntro.DialogEditSignCallBack {
                    override fun onEditSignCallBack(intro: String?) {
                        // When the loaded intro equals the entered text, no request is made and
                        // auditIntro stays 0, so this step needs a different intro. With no loaded
                        // profile, the request always goes out.
                        if (userInfoBean != null && userInfoBean?.intro == intro) return
                        presenter.user_info_update(null, null, null, null, intro, object : SimpleCallBack<Any>() {
                            override fun onError(e: ApiException?) {
                                ToastUtils.showShort(e?.message)
                            }

                            override fun onSuccess(t: Any?) {
                                userAuditBean?.auditIntro = 1
                                // Unlike gender and age, the intro label changes only after the
                                // server accepts the update, so nothing needs restoring on error.
                                tv_desc.text = intro
                                setSBView(false)
                            }
                        })
                    }

                })
            }
        })

        sb_next.setOnClickListener {
            // Taps before the audit status arrives are ignored.
            if (userAuditBean == null) return@setOnClickListener
            // Only the first pending field is reported. For example, with nickname and intro both
            // 0, only the nickname prompt shows. When none is pending, the host is cast to
            // ApplyAuthorActivity, and that cast throws if the fragment sits in any other
            // activity.
            when {
                userAuditBean?.auditNickname == 0 -> {
                    ToastUtils.showShort("请编辑昵称")
                }
                userAuditBean?.auditGender == 0 -> {
                    ToastUtils.showShort("请选择性别")
                }
                userAuditBean?.auditBirthday == 0 -> {
                    ToastUtils.showShort("请选择年龄")
                }
                userAuditBean?.auditIntro == 0 -> {
                    ToastUtils.showShort("请编辑自我介绍")
                }
                else -> {
                    (activity as ApplyAuthorActivity).setSteps()
                }
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // mProgressDialog is handed to the callback for the duration of the profile request.
        presenter.query_user_center(object : ProgressDialogCallBack<UserInfoBean>(mProgressDialog, true, true) {
            override fun onError(e: ApiException?) {
                super.onError(e)
            }

            override fun onSuccess(t: UserInfoBean?) {
                userInfoBean = t
                // A null profile leaves every label as it was, and userInfoBean stays null.
                t?.let {
                    this@ApplyAuthorInfoFragment.activity?.runOnUiThread {
                        GlideUtils.getInstance().loadImages(activity, iv_avatar, it.avatar, R.mipmap.ic_default_avatar)
                        tv_nickname.text = it.nickname ?: ""
                        setGender(it.sex)
                        tv_age.text = if (!TextUtils.isEmpty(it.birthDate)) BirthdayToAgeUtil.BirthdayToAge(it.birthDate) else ""
                        // Empty or null values become an empty label rather than being passed to
                        // the age helper or shown as text.
                        tv_desc.text = if (!TextUtils.isEmpty(it.intro)) it.intro else ""
                    }
                }
            }
        })

    }

    // The button is grey and disabled while any flag is 0. For example, flags 1,1,1,0 keep it
    // disabled. With all flags nonzero, autoNext true advances the host step and skips restyling,
    // while false switches the button to the gradient colors and enables it. A null userAuditBean
    // matches no == 0 test, so it takes the complete path.
    fun setSBView(autoNext: Boolean) {
        if (userAuditBean?.auditNickname == 0 || userAuditBean?.auditGender == 0 || userAuditBean?.auditBirthday == 0 || userAuditBean?.auditIntro == 0) {
            sb_next.setShapeGradientAngle(135).setShapeGradientStartColor(ColorUtils.getColor(R.color.gary_cc))
                .setShapeGradientEndColor(ColorUtils.getColor(R.color.gary_cc))
                .setUseShape()
            sb_next.isEnabled = false
            return
        }
        if (autoNext) {
            (activity as ApplyAuthorActivity).setSteps()
            return
        }
        sb_next.setShapeGradientAngle(135).setShapeGradientStartColor(ColorUtils.getColor(R.color.gradientStartColor))
            .setShapeGradientEndColor(ColorUtils.getColor(R.color.gradientEndColor))
            .setUseShape()
        sb_next.isEnabled = true
    }

    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenter()
    }

    fun setGender(gender: Int?) {
        // A value of 1 shows the boy string, any other non-null value shows the girl string, and
        // null shows an empty label.
        tv_gender.text = if (gender != null) {
            if (gender == 1) getString(R.string.boy) else getString(R.string.girl)
        } else {
            ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
