/*
 * Finds the module name of a continuation's class through reflection. It resolves Class.getModule,
 * Module.getDescriptor and ModuleDescriptor.name once and caches them in cachedMethods. When any
 * lookup fails, EMPTY_METHODS is cached, so later calls return null without retrying.
 */
package unnamed

import android.annotation.SuppressLint
import java.lang.reflect.Method

object ModuleNameResolver {
    class ModuleMethods(
        @JvmField val getModuleMethod: Method?,
        @JvmField val getDescriptorMethod: Method?,
        @JvmField val getNameMethod: Method?
    )

    @JvmField
    val EMPTY_METHODS = ModuleMethods(null, null, null)

    /**
     * Null until the first resolveMethods call; it is not synchronized, so concurrent first calls
     * may each resolve, and the last write wins.
     */
    @JvmField
    var cachedMethods: ModuleMethods? = null

    @SuppressLint("NewApi")
    fun getModuleName(continuation: BaseContinuation): String? {
        val methods = cachedMethods ?: resolveMethods(continuation)
        // An identity check against the failure marker short-circuits to null.
        if (methods === EMPTY_METHODS) return null
        val getModuleMethod = methods.getModuleMethod ?: return null
        // Each step returns null when its reflected call yields null, as getDescriptor does for an
        // unnamed module.
        val module = getModuleMethod.invoke(continuation.javaClass) ?: return null // Class.getModule()
        val getDescriptorMethod = methods.getDescriptorMethod ?: return null // Module.getDescriptor()
        val moduleDescriptor = getDescriptorMethod.invoke(module) ?: return null
        val getNameMethod = methods.getNameMethod ?: return null // ModuleDescriptor.name()
        return getNameMethod.invoke(moduleDescriptor) as? String
    }

    fun resolveMethods(continuation: BaseContinuation): ModuleMethods {
        return try {
            @SuppressLint("SoonBlockedPrivateApi")
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            val moduleClass = continuation.javaClass.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")
            val moduleDescritorClass = continuation.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val getNameMethod = moduleDescritorClass.getDeclaredMethod("name")
            ModuleMethods(getModuleMethod, getDescriptorMethod, getNameMethod).also { cachedMethods = it }
        } catch (e: Exception) {
            // Any reflection failure, such as a class missing on the platform, caches the empty
            // marker.
            EMPTY_METHODS.also { cachedMethods = it }
        }
    }
}
