package br.com.telvazo.otto.ui.home

import android.content.Context
import android.content.Intent

import org.jetbrains.anko.intentFor

fun Context.createHomeIntent(): Intent =
        intentFor<HomeActivity>().apply {
            // CLEAR_TASK only takes effect with NEW_TASK; together they leave Home as the task's
            // only activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
