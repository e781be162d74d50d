/*
 * Bundles several unrelated callbacks into one class, picking the behaviour by kind and casting
 * owner and argument to whatever that kind expects. A kind that does not match the runtime types
 * of owner and argument fails with ClassCastException. h() takes a completer and hands it to
 * deferred work, or stores it, then returns a label. onMethodCall serves a method channel through
 * a ProbeServiceConnection. A "test" call queues a single job, arms a 25-second timeout and either
 * sends the job or binds the service. A "cancel" call forwards the id or fails pending work, and
 * "diagnostics" returns exit history text.
 */
package app.camera

import A0.n_2

import I.D_2
import I.G0_2
import I.w0_2
import I.x_2
import I.z_2

import J2.q_2
import J2.r_2

import K2.k_2
import K2.l_2
import K2.m_2

import O.G_2
import O.h0_2
import O.i0_2

import U.j

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.RemoteException
import android.os.SystemClock

import app.wisp.bridge.ApplicationExitInfoJson
import app.wisp.bridge.Job
import app.wisp.bridge.LogFileText
import app.wisp.bridge.ProbeServiceConnection

import com.quamelix.app.MainActivity
import com.quamelix.app.NodeProbeService

import h0.h_2
import h0.i_2

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Deferred

// [kind] selects which of the handled behaviours this instance performs.
class ProbeCheckHandler(
    @JvmField val owner: Any?,
    @JvmField val kind: Int,
    @JvmField val argument: Any?
) : i_2, h0_2, l_2 {

    /**
     * Fixes kind 5 so h() reads owner as Y.c_2 and argument as D_2; the next constructor does the
     * same with kind 7 for Z.e_2.
     */
    constructor(renderer: Y.c_2, resultListener: D_2) : this(renderer, 5, resultListener)

    constructor(renderer: Z.e_2, resultListener: D_2) : this(renderer, 7, resultListener)

    /**
     * Uses the same owner and argument types as kind 5. The format becomes YUV only when
     * request.c.a() is true and frameInfo.d is set. processor.l(processor.m) runs only when the
     * format differs from the stored one, so repeated frames with the same format skip it.
     */
    fun applyFrameSettings(frameInfo: I.l_2) {
        val camera = owner as Y.c_2
        val request = argument as G0_2
        var format = a0.f_2.DEFAULT
        if (request.c.a() && frameInfo.d) {
            format = a0.f_2.YUV
        }
        val processor = camera.a
        a0.i_2.d(processor.a, true)
        a0.i_2.c(processor.c)
        if (processor.l != format) {
            processor.l = format
            processor.l(processor.m)
        }
    }

    /**
     * Kind 2 casts owner to w0_2 and every other kind casts it to q_2; in both cases the
     * argument's d receives owner.
     */
    override fun d(source: i0_2) {
        when (kind) {
            2 -> {
                val observer = owner as w0_2
                val target = argument as h0_2
                target.d(observer)
            }
            else -> {
                val observer = owner as q_2
                val target = argument as h0_2
                target.d(observer)
            }
        }
    }

    override fun h(completer: h_2): Any? {
        return when (kind) {
            1 -> {
                val initializer = owner as z_2
                val context = argument as Context
                val executor = initializer.d
                // The start time is read before scheduling and passed to x_2 together with the
                // completer.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                executor.execute(
                    x_2(
                        initializer,
                        context,
                        executor,
                        1,
                        completer,
                        elapsedRealtime
                    )
                )
                "CameraX initInternal"
            }
            3 -> {
                val surfaceRequest = owner as G0_2
                // The caller holding resultHolder gets the completer to finish later; the label
                // embeds the request's hash code, e.g. "SurfaceRequest-surface-recreation(12345)".
                val resultHolder = argument as AtomicReference<h_2>
                resultHolder.set(completer)
                "SurfaceRequest-surface-recreation(${surfaceRequest.hashCode()})"
            }
            5 -> {
                val camera = owner as Y.c_2
                val resultListener = argument as D_2
                camera.b(
                    n_2(
                        camera,
                        resultListener,
                        completer
                    ),
                    G_2()
                )
                "Init GlRenderer"
            }
            7 -> {
                val renderer = owner as Z.e_2
                val resultListener = argument as D_2
                renderer.b(
                    n_2(
                        renderer,
                        resultListener,
                        completer
                    ),
                    G_2()
                )
                "Init GlRenderer"
            }
            else -> {
                // Any kind not listed, including 0, 2, 4 and 6, treats owner as a Deferred and
                // argument as the label, which may be null.
                val job = owner as Deferred<*>
                val tag = argument as String?
                val completionHandler = j(completer, 3, job)
                job.invokeOnCompletion(completionHandler)
                tag
            }
        }
    }

    // Handles the "test", "cancel" and "diagnostics" calls of the method channel.
    override fun onMethodCall(call: k_2, rawResult: m_2) {
        val connection = owner as ProbeServiceConnection
        val pending = connection.pending
        // Argument may be null here; only the diagnostics branch dereferences it, with !!, so a
        // null MainActivity throws there.
        val context = argument as MainActivity?
        val result = rawResult as r_2
        when (call.a) {
            "test" -> {
                val message = call.b as? Map<*, *>
                // A missing or non-string id or request becomes "", so a call without an id falls
                // into the blank-id refusal.
                val id = message?.get("id") as? String ?: ""
                val request = message?.get("request") as? String ?: ""
                val appContext = connection.context
                // A check is refused if the connection is disposed, the id is blank, the
                // request exceeds 65536 characters, or any check is still pending. Only one check
                // runs at a time, and the reply is the same in every case.
                if (connection.disposed ||
                    id.isBlank() ||
                    request.length > 65536 ||
                    pending.isNotEmpty()
                ) {
                    result.error("CHECK_UNAVAILABLE", "Check service unavailable", null)
                    return
                }
                // The job is stored under its id before sending or binding, and the timeout task
                // is posted for every accepted check.
                pending[id] = Job(id, request, result)
                connection.handler.postDelayed(connection.timeoutTask, 25000L)
                val serviceMessenger = connection.serviceMessenger
                // With a messenger the job is sent at once; without one and not yet bound, a bind
                // starts; if a bind is already under way, nothing more happens here.
                if (serviceMessenger != null) {
                    connection.send(pending.getValue(id))
                } else if (!connection.bound) {
                    try {
                        // A false return from bindService and a RuntimeException both end in
                        // failAll with CHECK_BIND_FAILED.
                        connection.bound = appContext.bindService(
                            Intent(appContext, NodeProbeService::class.java),
                            connection,
                            Context.BIND_AUTO_CREATE
                        )
                        if (!connection.bound) connection.failAll("CHECK_BIND_FAILED")
                    } catch (error: RuntimeException) {
                        connection.failAll("CHECK_BIND_FAILED")
                    }
                }
            }
            "cancel" -> {
                val id = call.b as? String ?: ""
                // An unknown id does nothing. With no messenger, every pending check fails with
                // CHECK_CANCELLED; otherwise a message with what = 2 and the id in its bundle is
                // sent, and a RemoteException falls back to the same failAll.
                if (pending.containsKey(id)) {
                    val serviceMessenger = connection.serviceMessenger
                    if (serviceMessenger == null) {
                        connection.failAll("CHECK_CANCELLED")
                    } else {
                        try {
                            serviceMessenger.send(Message.obtain(null, 2).apply {
                                data = Bundle().apply { putString("id", id) }
                            })
                        } catch (error: RemoteException) {
                            connection.failAll("CHECK_CANCELLED")
                        }
                    }
                }
                // Every cancel call reports success, whether or not the id was pending.
                result.success(null)
            }
            "diagnostics" -> {
                val appContext = context!!.applicationContext
                // Both log files are turned into text through LogFileText and joined with
                // newlines.
                val processExits = listOf("app-exits.log", "probe-exits.log")
                    .joinToString(
                        "\n",
                        transform = LogFileText(appContext)
                    )
                // Exit reasons can only be queried from Android 11 (API 30). Up to 30 records for
                // this package are requested, with pid 0 covering all its processes, and each
                // record is formatted by ApplicationExitInfoJson. Any exception yields an empty
                // string.
                val systemExits = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        val activityManager =
                            appContext.getSystemService(
                                Context.ACTIVITY_SERVICE
                            ) as ActivityManager
                        activityManager
                            .getHistoricalProcessExitReasons(appContext.packageName, 0, 30)
                            .joinToString("\n", transform = ApplicationExitInfoJson())
                    } catch (_: Exception) {
                        ""
                    }
                } else {
                    "System exit history requires Android 11 or newer."
                }
                // The reply is cut to 100000 characters; for instance, 120000 characters of
                // combined logs return only the first 100000.
                result.success(listOf(processExits, systemExits).joinToString("\n").take(100000))
            }
            else -> result.notImplemented()
        }
    }
}
