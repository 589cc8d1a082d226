package com.aldenor.orpheodroidutils

object ClassUtils {
    /**
     * A new instance of the named class, made by its constructor without arguments; null when the
     * class can't be made.
     */
    fun newInstanceFromClassName(className: String?): Any? = try {
        // A null name gives null, as does a missing class or one with no usable no-argument
        // constructor.
        Class.forName(className ?: return null).getDeclaredConstructor().newInstance()
    } catch (e: ReflectiveOperationException) {
        null
    }
}
