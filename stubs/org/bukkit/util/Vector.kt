// A stand-in of Paper's API for tests and the example: a mutable 3D vector.
package org.bukkit.util

class Vector(private var x: Double, private var y: Double, private var z: Double) : Cloneable {
    fun getX() = x
    fun getY() = y
    fun getZ() = z
    fun setY(y: Double) = apply { this.y = y }
    fun multiply(m: Double) = apply { x *= m; y *= m; z *= m }
    public override fun clone() = Vector(x, y, z)
}
