/*
 * Helpers for profile screens: one paints an online-status button, the other opens ProfileActivity
 * for a user.
 */
package com.mitara.pro.activity.profile

import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.mivalio.common.widget.super_view.SuperButton
import com.mitara.pro.R

object ProfileUtils {

	/**
	 * 设置当前状态
	 */
	fun setOnline(status: Int, sb_online: SuperButton) {
		// Statuses 1, 2 and 3 get their own label and color; any other value, such as 0, gets the
		// fourth, offline style.
		when (status) {
			1 -> {
				sb_online.setText("空闲")
				sb_online.setShapeSolidColor(ColorUtils.getColor(R.color.online_1)).setUseShape()
			}
			2 -> {
				sb_online.setText("忙碌")
				sb_online.setShapeSolidColor(ColorUtils.getColor(R.color.online_2)).setUseShape()
			}
			3 -> {
				sb_online.setText("勿扰")
				sb_online.setShapeSolidColor(ColorUtils.getColor(R.color.online_3)).setUseShape()
			}
			else -> {
				sb_online.setText("离线")
				sb_online.setShapeSolidColor(ColorUtils.getColor(R.color.online_4)).setUseShape()
			}
		}
	}

	fun startActivity(userId: Long) {
		val bundle = Bundle()
		// Same extra key that GratuityListActivity reads its user id from.
		bundle.putLong("targetUserId", userId)
		ActivityUtils.startActivity(bundle, ProfileActivity::class.java)
	}
}
