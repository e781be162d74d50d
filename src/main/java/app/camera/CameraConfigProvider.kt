/*
 * Builds a camera configuration around a mutable options object whose setup depends on an integer
 * kind fixed at construction. The constructors decide which target class and target name get
 * written into options, and they throw if options already name a conflicting target class. After
 * construction, copyOptions can merge more entries in. The build methods and b() then wrap
 * q0_2.e(options) in three different result types, while a() exposes the raw options only for kind
 * 2.
 */
package app.camera

import I.B_2
import I.E_2
import I.z_2

import O.S0_2
import O.T0_2
import O.U_2
import O.V0_2
import O.V_2
import O.g_2
import O.m0
import O.n0_2
import O.q0_2

import U.l_2

import java.util.UUID

class CameraConfigProvider : E_2, S0_2 {
    @JvmField
    var kind: Int

    @JvmField
    val options: n0_2

    /**
     * For kind 0, and for any kind other than 1, the options from n0_2.p() are left as returned.
     */
    constructor(kind: Int) {
        this.kind = kind
        options = n0_2.p()
        // Kind 1 gets the same CameraX target setup as the options constructor.
        if (kind == 1) {
            applyCameraXTarget()
        }
    }

    constructor(options: n0_2, kind: Int) {
        this.kind = kind
        this.options = options
        // Kind 2 pins the target class to c0.d_2 and marks stream sharing; a different target
        // class already in options throws before anything is written.
        when (kind) {
            2 -> {
                val targetClassOption = l_2.N
                val targetClass = options.g(targetClassOption, null) as Class<*>?
                if (targetClass != null && targetClass != c0.d_2::class.java) {
                    throw IllegalArgumentException("Invalid target class configuration for $this: $targetClass")
                }
                options.v(T0_2.F, V0_2.STREAM_SHARING)
                options.v(targetClassOption, c0.d_2::class.java)
                val targetNameOption = l_2.M
                // A name is generated only when none is present, for example c0.d_2's canonical
                // name, then "-", then a random UUID, so a name supplied by the caller is kept.
                if (options.g(targetNameOption, null) == null) {
                    options.v(targetNameOption, c0.d_2::class.java.canonicalName + "-" + UUID.randomUUID())
                }
            }
            else -> applyCameraXTarget()
        }
    }

    /**
     * Same pattern as kind 2 but with z_2 and without the stream-sharing entry: throws on a
     * conflicting target class, otherwise sets z_2 and, when absent, a UUID-suffixed name.
     */
    private fun applyCameraXTarget() {
        val targetClassOption = l_2.N
        val targetClass = options.g(targetClassOption, null) as Class<*>?
        if (targetClass != null && targetClass != z_2::class.java) {
            throw IllegalArgumentException("Invalid target class configuration for $this: $targetClass")
        }
        options.v(targetClassOption, z_2::class.java)
        val targetNameOption = l_2.M
        if (options.g(targetNameOption, null) == null) {
            options.v(targetNameOption, z_2::class.java.canonicalName + "-" + UUID.randomUUID())
        }
    }

    /**
     * Only kind 2 returns its options; kind 0 and every other kind throw NullPointerException.
     */
    override fun a(): m0 {
        return when (kind) {
            0 -> throw NullPointerException()
            2 -> options
            else -> throw NullPointerException()
        }
    }

    override fun b(): T0_2 {
        return c0.e_2(q0_2.e(options))
    }

    fun buildCameraXConfig(): B_2 {
        return B_2(q0_2.e(options))
    }

    fun buildConfig(): y.a_2 {
        return y.a_2(q0_2.e(options))
    }

    /**
     * Every option in config is written into options together with the priority config holds for
     * it, not just its value.
     */
    fun copyOptions(config: V_2) {
        for (option in config.f()) {
            val typedOption = option as g_2<Any>
            val priority: U_2 = config.a(typedOption)
            val value = config.i(typedOption)
            options.s(typedOption, priority, value)
        }
    }
}
